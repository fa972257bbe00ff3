/*
 * Reads an animation package directory into an AnimFrameSet and keeps the last successful result
 * in a single static cache keyed by the directory path. parseConfig reads the JSON config,
 * loadFrames decodes one bitmap per item (introduce images first) plus an optional background, and
 * reloadCachedBitmaps later swaps the leading introduce bitmaps for the regular item images. Most
 * failures post an EditShareThemeEvent or EditShareTimeEvent through EventBusHelper and return
 * null, leaving the cache untouched. clearCache recycles the cached bitmaps and empties the cache.
 */
package com.video.master.function.edit.animbackground;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.download.VideoThemeManager;
import com.video.master.function.edit.resolution.EditShareThemeEvent;
import com.video.master.function.edit.resolution.EditShareTimeEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimFrameLoader {
    /**
     * Receives the share of total progress that each decoded frame adds, not a running total.
     */
    public static interface ProgressListener {
        public abstract void onProgress(float progress);
    }

    /**
     * Path and frame set of the last successful loadFrames call; both are set together and cleared
     * together.
     */
    private static String cachedPath;
    private static AnimFrameSet cachedFrames;

    // path:动画包路径 introduce:是否读取introduce图 onlyThumbnail:为true时不发送错误事件
    public static AnimBgConfig parseConfig(String path, boolean introduce, boolean onlyThumbnail) {
        File file = new File(path);

        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }
        File configFile = null;
        // Takes the first file whose name contains json; if none matches, configFile stays null
        // and the FileReader constructor throws, which the generic catch below turns into a theme
        // event and a null result.
        for (File f : files) {
            if (f.getName().contains("json")) {
                configFile = f;
                break;
            }
        }
        StringBuffer sb = new StringBuffer();
        String line;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(configFile));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            if (!onlyThumbnail) {
                EventBusHelper.post(new EditShareThemeEvent(VideoThemeManager.getInstance().getSelectedTheme()));
            }
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }catch (Exception e) {
            if (!onlyThumbnail) {
                EventBusHelper.post(new EditShareThemeEvent(VideoThemeManager.getInstance().getSelectedTheme()));
            }
            e.printStackTrace();
            return null;
        }


        List<String> items = new ArrayList();
        List<String> introduceItems = new ArrayList();
        List<Integer> durations = new ArrayList();

        int x;
        int y;
        int width;
        int height;
        boolean isOneTime;
        String background;
        String scaleType;
        // The keys itemList, durations, x, y, width, height, isOneTime, background and scaleType
        // are required, and any missing or mistyped key throws JSONException; introduce is
        // optional and read only when requested.
        try {
            JSONObject jsonObject = new JSONObject(sb.toString());
            JSONArray ja = jsonObject.getJSONArray("itemList");
            for (int i=0;i<ja.length();i++) {
                String name = ja.getString(i);
                items.add(name);
            }
            if (introduce) {
                JSONArray introduces = jsonObject.optJSONArray("introduce");
                if (introduces != null) {
                    for (int i=0;i<introduces.length();i++) {
                        String introduceItem = introduces.getString(i);
                        introduceItems.add(introduceItem);
                    }
                }
            }
            JSONArray jad = jsonObject.getJSONArray("durations");
            for (int i=0;i < jad.length();i++) {
                Integer duration = jad.getInt(i);
                durations.add(duration);
            }

            x = jsonObject.getInt("x");
            y = jsonObject.getInt("y");
            width = jsonObject.getInt("width");
            height = jsonObject.getInt("height");
            isOneTime = jsonObject.getBoolean("isOneTime");
            background = jsonObject.getString("background");
            scaleType = jsonObject.getString("scaleType");
        } catch (JSONException e) {
            e.printStackTrace();
            if (!onlyThumbnail) {
                EventBusHelper.post(new EditShareTimeEvent(VideoThemeManager.getInstance().getSelectedTheme().getId()));
            }
            return null;
        }

        AnimBgConfig config = new AnimBgConfig();
        config.setItems(items);
        config.setDurations(durations);
        config.setX(x);
        config.setY(y);
        config.setWidth(width);
        config.setHeight(height);
        config.setOneTime(isOneTime);
        config.setBackground(background);
        config.setScaleType(scaleType);
        config.setIntroduce(introduceItems);

        return config;
    }

    // 获取缓存的动画包
    static AnimFrameSet getCachedFrames() {
        if (cachedFrames != null)
            return cachedFrames;
        return null;
    }

    // path动画包路径  introduce预加载开关  onlyThumbnail:为true时不发送错误事件 listener 加载进度
    public static AnimFrameSet loadFrames(String path, boolean introduce, boolean onlyThumbnail, ProgressListener listener) {
        // 缓存的动画包路径 和将要加载的一致，则返回以缓存的动画包资源
        if (path.equals(cachedPath)) {
            // A cache hit skips parsing, so the introduce flag and listener are ignored and no
            // progress is reported.
            return cachedFrames;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // No downsampling; decoded bitmaps are mutable.
        options.inSampleSize = 1;
        options.inMutable = true;

        ArrayList<AnimBackgroundItem> dItems = new ArrayList();
        AnimBgConfig config = parseConfig(path, introduce, onlyThumbnail);

        if (config == null) {
            return null;
        }
        // 动画包 包含的图片集合
        ArrayList<String> items = (ArrayList) config.getItems();
        // 动画包 图片集中每个item对应的展示时长
        ArrayList<Integer> durations = (ArrayList) config.getDurations();
        // 预加载图
        ArrayList<String> introduceItems = (ArrayList) config.getIntroduce();
        int count = items.size();
        // durations must have at least as many entries as items, since each frame reads its
        // duration by the same index.
        for (int index=0;index < items.size();index++) {
            Bitmap bitmap;
            // 前几帧有introduce图时使用introduce图
            if (index < introduceItems.size()) {
                // For example, with items a, b, c and introduce i1, frame 0 shows i1.png while
                // frames 1 and 2 show b.png and c.png.
                bitmap = BitmapFactory.decodeFile(path + File.separator + (String) introduceItems.get(index) + ".png", options);
            }else {
                // 其余帧使用普通图
                bitmap = BitmapFactory.decodeFile(path + File.separator + (String) items.get(index) + ".png", options);
            }
            // One undecodable image aborts the whole load with a theme event and null, and nothing
            // is cached.
            if (bitmap == null) {
                EventBusHelper.post(new EditShareThemeEvent(VideoThemeManager.getInstance().getSelectedTheme()));
                return null;
            }
            // The local bitmap still holds a strong reference, so get() returns it here.
            SoftReference softBitmap = new SoftReference(bitmap);

            Bitmap frameBitmap;
            if ((frameBitmap = (Bitmap) softBitmap.get()) != null) {
                BitmapDrawable drawable = new BitmapDrawable(WowApplication.getApp().getResources(), frameBitmap);

                AnimBackgroundItem item = new AnimBackgroundItem();
                item.setDrawable(drawable);
                // 根据Item的顺序该bitmap图的播放时长
                item.setDuration(durations.get(index).intValue());
                // 每张bitmap图对应的路径
                item.setPath(path + File.separator + (String) items.get(index) + ".png");

                dItems.add(item);
            }

            if (listener != null) {
                // Each frame adds 1/count, so a listener summing the calls reaches 1.0 after the
                // last frame.
                listener.onProgress(1.0F / count);
            }
        }

        AnimFrameSet frames = new AnimFrameSet(dItems);

        // The background is optional; when one is named, failing to decode it also aborts the
        // load.
        if (!TextUtils.isEmpty(config.getBackground())) {
            Bitmap bitmap = BitmapFactory.decodeFile(path + File.separator + config.getBackground() + ".png", options);
            if (bitmap == null) {
                EventBusHelper.post(new EditShareThemeEvent(VideoThemeManager.getInstance().getSelectedTheme()));
                return null;
            }
            frames.setBgBitmap(bitmap);
        }

        frames.setScaleTypeName(config.getScaleType());
        // Records how many leading frames came from introduce images, for use by
        // reloadCachedBitmaps and getIntroduceDuration.
        frames.setFrameCount(introduceItems.size());

        // 暂存动画资源
        cachedFrames = frames;
        // Both fields are written only after every image has decoded, so a failed load keeps the
        // previous cache.
        cachedPath = path;

        return frames;
    }

    static void clearCache() {
        if (cachedFrames != null) {
            // Each frame bitmap not yet recycled is recycled and its drawable dropped, and the set
            // itself is then forgotten.
            for (AnimBackgroundItem frame : cachedFrames.getFrames()) {
                BitmapDrawable d = (BitmapDrawable) frame.getDrawable();
                if (!d.getBitmap().isRecycled()) {
                    d.getBitmap().recycle();
                    frame.setDrawable(null);
                }
            }
            cachedFrames = null;
            cachedPath = null;
        }
    }

    /**
     * Decodes the first frameCount frames again from their stored item paths and recycles the
     * introduce bitmaps they replace: with items a, b, c and introduce i1, frame 0 switches from
     * i1.png to a.png. Returns the same cached set, or null when nothing is cached or a decode
     * fails.
     */
    static synchronized AnimFrameSet reloadCachedBitmaps() {
        if (cachedFrames != null) {
            ArrayList<AnimBackgroundItem> dItems = cachedFrames.getFrames();
            for (int index=0;index < cachedFrames.getFrameCount();index++) {
                AnimBackgroundItem item = (AnimBackgroundItem) dItems.get(index);
                // Decoded with default options, unlike in loadFrames.
                Bitmap bitmap = BitmapFactory.decodeFile(item.getPath());
                if (bitmap == null) {
                    EventBusHelper.post(new EditShareThemeEvent(VideoThemeManager.getInstance().getSelectedTheme()));
                    return null;
                }
                SoftReference softBitmap = new SoftReference(bitmap);

                Bitmap frameBitmap;
                if ((frameBitmap = (Bitmap) softBitmap.get()) == null) {
                    continue;
                }

                // The old bitmap is recycled only after the new one has decoded, so a failure
                // leaves the frame's drawable intact.
                if (!item.getBitmap().isRecycled()) {
                    item.getBitmap().recycle();
                }
                item.setDrawable(null);
                BitmapDrawable drawable = new BitmapDrawable(WowApplication.getApp().getResources(), frameBitmap);
                item.setDrawable(drawable);
                dItems.set(index, item);
            }
            cachedFrames.setFrames(dItems);
            return cachedFrames;
        }
        return null;
    }
}
