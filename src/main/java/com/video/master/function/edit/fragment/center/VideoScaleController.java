/*
 * Chooses how the edit preview is scaled and cropped, and sizes the GL surface to match. The
 * preview scale type and crop ratio start from VideoEditDataManager's merge params, and changes
 * are written back there through setScaleAndRatio. refreshScale then pushes the image size and
 * scale type to the fragment's GPUImage and lays the surface out on the UI thread. scaleType keeps
 * the type saved before a switch to NONE or chosen by applyPresetRatio. applyPresetRatio picks a
 * starting scale and ratio from the clips' aspect ratios.
 */
package com.video.master.function.edit.fragment.center;

import android.opengl.GLSurfaceView;
import android.util.Pair;
import android.view.ViewGroup;

import com.video.master.av.edit.VideoCropRatio;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.BitmapCache;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.ListUtils;
import com.video.master.utils.logging.DebugLog;

import java.util.List;

public class VideoScaleController {

    private final VideoEditPlayerFragment fragment;
    /**
     * Receives the final surface width and height after each layout; the fragment sets the edit
     * activity here.
     */
    private OnSurfaceSizeChangedListener listener;
    private VideoCropRatio cropRatio;
    /**
     * Holds the preview type saved before switching to NONE, or the one chosen on
     * applyPresetRatio's default path.
     */
    private GPUImageScaleType scaleType;
    private GPUImageScaleType previewScaleType;

    public interface OnSurfaceSizeChangedListener {
        void onSurfaceSizeChanged(int width, int height);
    }

    public VideoScaleController(VideoEditPlayerFragment fragment, List<EditMediaItem> items) {
        this.fragment = fragment;
        // Both scale fields start equal to the merge params' crop type.
        previewScaleType = scaleType = VideoEditDataManager.getInstance().getMergeParams().cropType;
        cropRatio = VideoEditDataManager.getInstance().getMergeParams().cropRatio;
    }

    /**
     * No-op when already NONE. Otherwise saves the current type to scaleType, switches the preview
     * to NONE and gives the data manager FIT with CUSTOM; refreshScale's NONE branch then reads
     * the crop type back from the merge params.
     */
    private void resetToNoneScale() {
        if (previewScaleType == GPUImageScaleType.NONE) {
                return;
        }
        scaleType = previewScaleType;
        previewScaleType = GPUImageScaleType.NONE;
        VideoEditDataManager.getInstance().setScaleAndRatio(GPUImageScaleType.FIT, VideoCropRatio.CUSTOM);
        refreshScale();
    }

    private GPUImage getEditPlayer() {
        return this.fragment.getGpuImage();
    }

    private int getContainerHeight() {
        return this.fragment.getContainerHeight();
    }

    private int getContainerWidth() {
        return this.fragment.getContainerWidth();
    }

    private GLSurfaceView getSurfaceView() {
        return this.fragment.getGlSurfaceView();
    }

    private void applyFitScale(VideoCropRatio ratio) {
        // Returns early when FIT with this ratio is already active, so repeat choices do not
        // re-layout.
        if (previewScaleType == GPUImageScaleType.FIT && cropRatio == ratio) {
            return;
        }
        previewScaleType = GPUImageScaleType.FIT;
        cropRatio = ratio;
        VideoEditDataManager.getInstance().setScaleAndRatio(previewScaleType, cropRatio);
        refreshScale();
    }

    private void applyFullScale(VideoCropRatio ratio) {
        // Returns early when FULL with this ratio is already active.
        if (previewScaleType == GPUImageScaleType.FULL && cropRatio == ratio) {
            return;
        }
        previewScaleType = GPUImageScaleType.FULL;
        cropRatio = ratio;
        VideoEditDataManager.getInstance().setScaleAndRatio(previewScaleType, cropRatio);
        refreshScale();
    }

    /**
     * Fits the surface inside the container at the merge params' crop ratio. A container wider
     * than the ratio fills its height with width = ratio × height; otherwise it fills its width
     * with height = width / ratio. Example: 1200×800 (1.5) with ratio 0.75 gives 600×800;
     * 1080×1920 (0.5625) with ratio 1.0 gives 1080×1080.
     */
    private void layoutSurface() {
        ViewGroup.LayoutParams vLayoutParam = getSurfaceView().getLayoutParams();
        int containerWidth = getContainerWidth();
        int containerHeight = getContainerHeight();
        float videoRation = VideoEditDataManager.getInstance().getMergeParams().cropRatio.getRatio();

        float containerRation = 1.0f*containerWidth/containerHeight;
        if (containerRation > videoRation) {//容器的高度不足，需要裁切宽度
            int width = (int) (videoRation*containerHeight);
            vLayoutParam.width = width;
            vLayoutParam.height = containerHeight;
            // Odd sizes drop by one so both dimensions stay even, e.g. 601 becomes 600.
            if (vLayoutParam.width %2 == 1) {
                vLayoutParam.width = width - 1;
            }
            getSurfaceView().setLayoutParams(vLayoutParam);
        } else {//容器的宽度不足，需要裁切高度
            vLayoutParam.width = containerWidth;
            int height = (int)(containerWidth/videoRation);
            vLayoutParam.height = height;
            if (vLayoutParam.height %2 == 1) {
                vLayoutParam.height = height - 1;
            }
            getSurfaceView().setLayoutParams(vLayoutParam);
        }

        // Called with the final, evened values set on the layout params.
        if (listener != null) {
            listener.onSurfaceSizeChanged(vLayoutParam.width,vLayoutParam.height);
        }

    }

    public VideoCropRatio getCropRatio() {
        return this.cropRatio;
    }


    public GPUImageScaleType getPreviewScaleType() {
        return this.previewScaleType;
    }


    public GPUImageScaleType getScaleType() {
        return this.scaleType;
    }

    public void setListener(OnSurfaceSizeChangedListener listener) {
        this.listener = listener;
    }

    public void applyScaleSetting(Pair<GPUImageScaleType, VideoCropRatio> scaleSetting) {
        // The ratio is ignored for NONE, and any other type does nothing.
        switch (scaleSetting.first) {
            case NONE: resetToNoneScale(); break;
            case FULL:applyFullScale(scaleSetting.second);break;
            case FIT:applyFitScale(scaleSetting.second);break;
            default: break;
        }
    }

    public void refreshScale() {
        int none = previewScaleType == GPUImageScaleType.NONE?1:0;
        int fix = previewScaleType == GPUImageScaleType.FIT?1:0;

        ViewGroup.LayoutParams params = getSurfaceView().getLayoutParams();
        // The surface is set to 0×0 first; if the current clip index is not valid the method
        // returns here and leaves it at 0×0.
        params.width = 0;
        params.height = 0;
        getSurfaceView().setLayoutParams(params);

        int position = this.fragment.getCurrentClipIndex();
        if (!ListUtils.isValidIndex(VideoEditDataManager.getInstance().getEditItems(),position)) {
            return;
        }
        // Size comes from the clip at the fragment's current index.
        final int w = VideoEditDataManager.getInstance().getEditItems().get(position).getMediaInfo().getWidth();
        final int h = VideoEditDataManager.getInstance().getEditItems().get(position).getMediaInfo().getHeight();
        if (fix != 0 && VideoEditDataManager.getInstance().getEditItems().get(position).getMediaInfo() instanceof ImageInfo) {//图片适应模式不适应，直接做scale为0，即不进行scale
            getEditPlayer().setImageSize(0,0);
        } else {
            // Every case except an image in FIT mode passes the clip's media width and height.
            getEditPlayer().setImageSize(w, h);
        }
        // NONE uses the merge params' crop type with true; FIT and FULL pass the preview type with
        // false.
        if (none != 0) {
            getEditPlayer().setScaleType(VideoEditDataManager.getInstance().getMergeParams().cropType, true);
        } else {
            getEditPlayer().setScaleType(previewScaleType, false);
        }
        // Layout is skipped without an activity; runOnUiThread runs it at once on the UI thread or
        // posts it from any other thread.
        if (this.fragment.getEditActivity() != null) {
            this.fragment.getEditActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutSurface();
                }
            });
        }
    }

    /**
     * Returns true when it changed the preview type or ratio, without calling refreshScale. A to
     * that is neither -1 nor in the first code group sets FIT with MUSICALLY for the second group
     * or INS_RECT for any other value, returning false if that state is already set. A to of -1 or
     * a first-group code clears the bitmap cache, then picks a default from the clips unless from
     * is -1 or a first-group code or the preview is NONE.
     */
    public boolean applyPresetRatio(int from, int to) {
        if (to != -1) {
            switch (to) {
                case 31852:
                case 31853:
                case 31854:
                case 31855:
                case 31856:
                case 31857:
                    break;
                default:
                    switch (to) {
                        case 31870:
                        case 31871:
                        case 31872:
                        case 31873:
                            if (previewScaleType != GPUImageScaleType.FIT || cropRatio != VideoCropRatio.MUSICALLY) {
                                previewScaleType = GPUImageScaleType.FIT;
                                cropRatio = VideoCropRatio.MUSICALLY;
                                VideoEditDataManager.getInstance().setScaleAndRatio(previewScaleType, cropRatio);
                                return true;
                            }
                            break;
                        default:
                            if (previewScaleType != GPUImageScaleType.FIT || cropRatio != VideoCropRatio.INS_RECT) {
                                previewScaleType = GPUImageScaleType.FIT;
                                cropRatio = VideoCropRatio.INS_RECT;
                                VideoEditDataManager.getInstance().setScaleAndRatio(previewScaleType, cropRatio);
                                return true;
                            }
                    }
                    return false;
            }
        }
        BitmapCache.Companion.getInstance().clear();
        if (from == -1 || from == 31856 || from == 31854 || from == 31853 || from == 31857 || from == 31855 || from == 31852) {
            return false;
        }
        if (previewScaleType == GPUImageScaleType.NONE) {
            return false;
        }
        List<EditMediaItem> resList = VideoEditDataManager.getInstance().getEditItems();
        int h = 0;
        int square = 1;//都相同
        int sq = 0;
        for (EditMediaItem item : resList) {
            // h is set by any clip taller than wide (corrected height/width above 1) and sq by any
            // other, so square is 1 only while one kind has been seen; a 1080×1920 clip plus a
            // 1920×1080 clip ends with square 0. A 1:1 clip counts with the wide ones.
            float v = item.getMediaInfo().getCorrectedHeight() * 1.0f / item.getMediaInfo().getCorrectedWidth();
            if (v > 1.0f) {
                h = 1;
            } else {
                sq = 1;
            }
            square = (h == 0 || sq == 0) ? 1 : 0;
        }
        // One clip gives NONE with CUSTOM; several of one orientation give FIT with CUSTOM; mixed
        // orientations give FIT with INS_RECT.
        if (resList.size() == 1) {
            previewScaleType = GPUImageScaleType.NONE;
            cropRatio =  VideoCropRatio.CUSTOM;
            DebugLog.info("Video_Edit", "设置初始画幅调整为：只有一个素材，采用NONE形式，原始大小");
            VideoEditDataManager.getInstance().setScaleAndRatio(previewScaleType, VideoCropRatio.CUSTOM);
        } else if (square != 0) {
            previewScaleType = GPUImageScaleType.FIT;
            cropRatio = VideoCropRatio.CUSTOM;
            DebugLog.info("Video_Edit", "设置初始画幅调整为：素材相同比例，采用fit形式，原始大小");
            VideoEditDataManager.getInstance().setScaleAndRatio(previewScaleType, VideoCropRatio.CUSTOM);
        } else {
            previewScaleType = GPUImageScaleType.FIT;
            cropRatio = VideoCropRatio.INS_RECT;
            DebugLog.info("Video_Edit", "设置初始画幅调整为：素材存在不同比例，采用fit形式，1:1大小");
            VideoEditDataManager.getInstance().setScaleAndRatio(previewScaleType, VideoCropRatio.INS_RECT);
        }
        // scaleType is updated only on this default path; the preset-code paths above leave it
        // unchanged.
        this.scaleType = previewScaleType;
        return true;
    }
}
