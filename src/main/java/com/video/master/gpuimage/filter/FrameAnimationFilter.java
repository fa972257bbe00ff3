/*
 * Frame-by-frame image animation: each item holds an image path that must become a GL texture,
 * stored as its layer, before it is drawn. loadFrameTexture looks for a texture in this order: the
 * static path-hash cache, a bitmap already on the item, the shared BitmapCache, and otherwise a
 * decode queued on a shared pool, whose bitmap a later call uploads. Binding an item records its
 * index as currentIndex, and skipped items just ahead of it are loaded early. While
 * VideoEncoder.sEnabled is set, the cache and async decoding are bypassed and frames are decoded
 * synchronously.
 */
package com.video.master.gpuimage.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.SparseIntArray;

import com.video.master.av.encode.VideoEncoder;
import com.video.master.function.edit.BitmapCache;
import com.video.master.function.edit.keytheme.frame.BitmapLoader;
import com.video.master.gpuimage.BitmapPool;
import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.util.GlUtils;
import com.video.master.utils.logging.DebugLog;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 帧动画滤镜
 */
public class FrameAnimationFilter extends AnimatedRectFilter {

    /**
     * Returns a BlendLayerFilter with recycling on, so outside encoding, bitmaps are handed to
     * BitmapPool once uploaded.
     */
    public static FrameAnimationFilter create() {
        FrameAnimationFilter filter = new BlendLayerFilter();
        filter.setRecycleBitmaps(true);
        return filter;
    }

    /**
     * Texture ids keyed by path hashCode and shared by every instance. A missing key reads as 0,
     * which the callers treat as no texture.
     */
    protected static SparseIntArray textureIdCache = new SparseIntArray();

    private static final Executor decodeExecutor;

    protected volatile int currentIndex = 0;

    static {
        int processorCount = Runtime.getRuntime().availableProcessors();

        // Processors minus one, clamped to 2..4: 8 cores give min(7,4)=4, and 2 cores give
        // max(2,1)=2.
        int corePoolSize = Math.max(2, Math.min(processorCount - 1, 4));
        // Up to 128 decodes wait here. Past that, the pool grows toward processors*2+1 threads,
        // and beyond that execute throws, which loadFrameTexture catches.
        BlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue<>(128);

        ThreadFactory sThreadFactory = new ThreadFactory() {
            private final AtomicInteger threadCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
            }
        };
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize,
                processorCount * 2 + 1, 30, TimeUnit.SECONDS, linkedBlockingQueue, sThreadFactory);
        // Core threads also exit after 30 idle seconds, so an idle pool keeps no threads.
        executor.allowCoreThreadTimeOut(true);
        decodeExecutor = executor;
    }


    /**
     * Submitted to decodeExecutor as a Runnable, so run executes on a pool thread and off the GL
     * thread.
     */
    public static class BitmapDecodeThread extends Thread{

        /**
         * Paths with a decode queued or running, shared by every filter; loadFrameTexture skips
         * any path found here.
         */
        private static Set<String> pendingDecodes = Collections.synchronizedSet(new HashSet<String>());
        private WeakReference<GLImageView> frameRef;
        private WeakReference<FrameAnimationFilter> filterRef;

        BitmapDecodeThread(WeakReference<GLImageView> frame, WeakReference<FrameAnimationFilter> filterRef) {
            frameRef = frame;
            this.filterRef = filterRef;
        }

        /**
         * Outside encoding, a recycling filter decodes with decodeBitmapInBitmap at the item's
         * texture size; otherwise it does a full RGB decode. On success the bitmap is set on the
         * item and its path leaves the set, so the next loadFrameTexture uploads it. If the frame,
         * the filter or the bitmap is gone, the whole set is cleared so no path stays blocked.
         */
        @Override
        public void run() {
            Bitmap bitmap = null;
            if(frameRef.get() != null) {
                GLImageView item = frameRef.get();
                if (!item.hasImage())
                    return;
                if(filterRef.get() != null && filterRef.get().recycleBitmaps && !VideoEncoder.sEnabled)
                    bitmap = BitmapLoader.decodeBitmapInBitmap(item.getPath(),item.getTextureWidth(), item.getTextureHeight());
                else
                    bitmap = BitmapLoader.decodeBitmapRgb(item.getPath());
                if (DebugLog.enabled)
                    DebugLog.verbose("FrameAnim", "Running Decode:" + item.getPath());
            }
            if(frameRef.get() != null && bitmap != null && filterRef.get() != null){
                GLImageView item = frameRef.get();
                item.setBitmap(new WeakReference<>(bitmap).get());
                if(bitmap.hashCode() !=  bitmap.hashCode()) {
                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                }
                pendingDecodes.remove(item.getPath());
            } else {
                pendingDecodes.clear();
            }
        }
    }

    /**
     * Returns early for items with no image, items whose layer is already positive, and items with
     * a decode in flight.
     */
    private void loadFrameTexture(GLImageView frame, int index){

        if(!frame.hasImage())
            return;

        if(frame.getLayer() != -1 && frame.getLayer() > 0)
            return;

        if(BitmapDecodeThread.pendingDecodes.contains(frame.getPath()))
            return;

        // -1 means no cached id. During encoding the cache is never read, so each frame gets a
        // fresh texture.
        int textureId = -1;
        if(!VideoEncoder.sEnabled)
            textureId = textureIdCache.get(frame.getPath().hashCode());

        if(textureId > 0){
            frame.setLayer(textureId);
        } else if (frame.getBitmap() != null && !frame.getBitmap().isRecycled()){
            textureId = GlUtils.loadMipmapTexture(frame.getPath(),frame.getBitmap(), -1, false);
            frame.setLayer(textureId);
            if(recycleBitmaps && !VideoEncoder.sEnabled) {
                BitmapPool.recycle(frame.getBitmap());
                frame.setBitmap(null);
            }
            if(!VideoEncoder.sEnabled) {
                if (DebugLog.enabled)
                    DebugLog.verbose("FrameAnim","Use Bitmap to generate textureId:"+textureId);
                textureIdCache.put(frame.getPath().hashCode(), textureId);
            }
        } else if(BitmapCache.getInstance().get(frame.getPath()) == null){
            if(!VideoEncoder.sEnabled) {
                if(!BitmapDecodeThread.pendingDecodes.contains(frame.getPath())) {
                    BitmapDecodeThread.pendingDecodes.add(frame.getPath());
                    BitmapDecodeThread thread = new BitmapDecodeThread(
                            new WeakReference<>(frame),
                            new WeakReference<>(this)
                    );
                    try {
                        decodeExecutor.execute(thread);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else {
                Bitmap bitmap = BitmapLoader.decodeBitmapRgb(frame.getPath());
                if(bitmap != null) {
                    frame.setLayer(GlUtils.loadMipmapTexture(frame.getPath(), bitmap, -1, false));
                    bitmap.recycle();
                }
            }
        } else {
            // On a BitmapCache hit the bitmap is uploaded but not recycled, because the cache
            // still holds it.
            Bitmap bitmap = BitmapCache.getInstance().get(frame.getPath());
            textureId = GlUtils.loadMipmapTexture(frame.getPath(),bitmap,-1,false);
            if(!VideoEncoder.sEnabled) {
                if (DebugLog.enabled)
                    DebugLog.verbose("FrameAnim","Use Cache Bitmap to generate textureId:"+textureId);
                textureIdCache.put(frame.getPath().hashCode(), textureId);
            }
            frame.setLayer(textureId);
        }
    }

    protected void onFrameReady(GLImageView item, int index, boolean asyncReady){

    }

    /**
     * Deletes every cached texture and empties the cache. The GL context that created the textures
     * must be current.
     */
    public static void clearTextureCache(){
        for (int i = 0; i < textureIdCache.size(); i++){
            GLES20.glDeleteTextures(1, new int[]{textureIdCache.get(textureIdCache.keyAt(i))}, 0);
        }
        textureIdCache.clear();
    }

    @Override
    protected void onSkipItem(GLImageView item, int index, long time) {
        super.onSkipItem(item, index, time);

        // Look-ahead example: index 7 with currentIndex 5 gives 2, which is within 0..4, so the
        // item is loaded early if it has no texture. Items behind the current one, or five or more
        // ahead, are left alone.
        if(!VideoEncoder.sEnabled && index - currentIndex < 5 && index - currentIndex >= 0 && (item.getLayer() == -1 || item.getLayer() <= 0)){ // 只准备邻近的Item
            loadFrameTexture(item, index);
        }
        onFrameReady(item, index, !VideoEncoder.sEnabled);
    }

    /**
     * Only the first item is loaded in advance so the opening frame is ready. Every item then
     * takes its vertices from its position and size.
     */
    @Override
    protected void updateItem(GLImageView item) {
        int index = items.indexOf(item);
        if(index == 0 && !VideoEncoder.sEnabled)
            if(item.getLayer() == -1 || item.getLayer() <= 0) { // 提前准备第一帧
                loadFrameTexture(item, index);
            }
        updateVertices(item, item.getPosX(), item.getPosY(), item.getWidth(), item.getHeight());
    }

    @Override
    protected void onItemDrawn(GLImageView item, long time) {
        super.onItemDrawn(item, time);
    }

    /**
     * Marks the item as current and makes sure it has a texture before the parent draws it. A
     * frame still decoding has no layer on this pass.
     */
    @Override
    protected void onItemBind(GLImageView item, long time) {
        currentIndex = items.indexOf(item);
        loadFrameTexture(item, currentIndex);
        super.onItemBind(item, time);
    }

    protected boolean recycleBitmaps = false;

    /**
     * Resets the frame's matrices, applies its animation at this time while callbacks are enabled,
     * uploads the matrix, then refills vertexBuffer from the start.
     */
    @Override
    protected void fillVertexBuffer(GLImageView frame, long time) {
        Animation2 animation = frame.getAnimation();
        frame.resetMatrices();
        if(animation != null && callbackEnabled)
            animation.applyAt(time, frame);
        GLES20.glUniformMatrix4fv(animationMatrixLocation, 1, false,frame.getMatrix(), 0);
        vertexBuffer.clear();
        vertexBuffer.put(frame.getVertexCoords());
    }

    private boolean callbackEnabled = true;
    private boolean preGenerate = false;

    public void setPreGenerate(boolean preGenerate) {
        this.preGenerate = preGenerate;
    }

    public void setRecycleBitmaps(boolean recycleBitmaps) {
        this.recycleBitmaps = recycleBitmaps;
    }

    /**
     * Outside encoding only the output texture and program are deleted, so the static frame
     * textures stay for other instances. During encoding the parent teardown runs.
     */
    @Override
    public void onDestroy() {
        if(!VideoEncoder.sEnabled) {
            int[] textures = new int[1];
            textures[0] = outputTexture;
            GLES20.glDeleteTextures(1, textures, 0);
            outputTexture = -1;
            GLES20.glDeleteProgram(getProgram());
            program = GLES20.GL_NONE;
        } else {
            super.onDestroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // With preGenerate and no encoding, every image frame gets a texture now: from the cache,
        // else from BitmapCache, else from a decode. A decoded bitmap goes to BitmapPool when
        // recycling is on, but one owned by BitmapCache is kept. A frame that fails to decode gets
        // layer 0.
        if(preGenerate && !VideoEncoder.sEnabled){
            for (GLImageView item : getItems()) {
                if(!item.hasImage())
                    continue;
                Bitmap bitmap = null;
                int layer = textureIdCache.get(item.getPath().hashCode());
                if(layer <= 0) {
                    bitmap = BitmapCache.getInstance().get(item.getPath());
                    if (bitmap == null) {
                        if (recycleBitmaps)
                            bitmap = BitmapLoader.decodeBitmapInBitmap(item.getPath(), item.getTextureWidth(), item.getTextureHeight());
                        else {
                            bitmap = BitmapLoader.decodeBitmapRgb(item.getPath());
                        }
                    }
                    if (bitmap != null) {
                        layer = GlUtils.loadMipmapTexture(item.getPath(), bitmap, -1, false);
                        DebugLog.verbose("FrameAnim", "PreGenerate textureId:" + layer);
                        textureIdCache.put(item.getPath().hashCode(),layer);
                        if (recycleBitmaps && bitmap != BitmapCache.getInstance().get(item.getPath())) {
                            BitmapPool.recycle(bitmap);
                        }
                    }
                }
                item.setLayer(layer);
            }
        }
    }
}
