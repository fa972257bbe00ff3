/*
 * Builds square preview thumbnails for filters and keeps them as JPEG files on storage.
 * createBitmaps draws five source drawables into five template bitmaps of the thumbnail size. Each
 * thumbnail is made by running a filter's preview filter over the template for its filter type and
 * saving the result under a per-type folder. loadFilterThumb serves one filter and reports through
 * FilterCacheListener. cacheAllFilters walks five filter lists and counts finished thumbnails
 * against the total taken in the constructor, releasing the templates once that count is reached.
 * The templates and fileStates are shared between the calling thread and pool tasks, and
 * releaseBitmaps and the template step of loadFilterThumb's task lock the instance.
 */
package app.filter.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import app.filter.manager.FilterBean;
import app.filter.manager.FilterManager;

import com.video.master.application.AppManager;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.utils.BitmapUtils;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import app.prefs.AbTestStore;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FilterBitmapCache {
    private Context context;
    private int thumbWidth;
    private int thumbHeight;
    private Bitmap womanBitmap;
    private Bitmap manBitmap;
    private Bitmap colorBitmap;
    private Bitmap sceneryBitmap;
    private Bitmap movieBitmap;
    /**
     * Maps a thumbnail path to false while its render is queued or running and to true once it is
     * available; non-local filters are keyed by their icon path.
     */
    private HashMap<String, Boolean> fileStates;
    private Rect thumbRect;
    private Paint paint;
    /**
     * Filter count from FilterManager.getAllFilters at construction; when doneCount, raised by
     * saveFilterThumb, equals it, the templates are released.
     */
    private int totalCount;
    private int doneCount;

    public FilterBitmapCache(Context context) {
        this.context = context;
        fileStates = new HashMap<>();

        // Thumbnails are square: the height is 64 dp converted to pixels and the width copies it,
        // so a result of 128 gives a 128 by 128 thumbRect, the draw target in createBitmaps.
        thumbHeight = DensityUtils.dpToPx(this.context, 64.0f);
        thumbWidth = thumbHeight;
        thumbRect = new Rect(0, 0, thumbWidth, thumbHeight);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        totalCount = FilterManager.getAllFilters().size();
        doneCount = 0;
    }

    /**
     * Calls onBitmapReady at once when the file exists or was requested before; otherwise it
     * queues a pool task that renders and saves the file, then calls onBitmapSaved from that
     * worker thread. The type argument only picks the folder, with any value other than 0 to 3
     * falling to movie_01, while the template comes from the filter's own type.
     */
    public void loadFilterThumb(int type, final FilterBean filter, final FilterCacheListener listener) {
        // Non-local filters get no rendered file; their icon path is reported as ready right away.
        if (!filter.isLocal()) {
            fileStates.put(filter.getIconPath(), true);
            listener.onBitmapReady(filter.getIconPath());
            return;
        }

        String baseDir = StorageUtils.getFilterThumbDir();
        final String folderName;
        if (type == 0) {
            folderName = baseDir + File.separator + "woman_01";
        } else if (type == 1) {
            folderName = baseDir + File.separator + "man_01";
        } else if (type == 2) {
            folderName = baseDir + File.separator + "color_01";
        } else if (type == 3) {
            folderName = baseDir + File.separator + "scenery_01";
        } else {
            folderName = baseDir + File.separator + "movie_01";
        }

        final String fileName = folderName + File.separator + filter.getFilterId() + ".jpg";
        DebugLog.log("filter_dev", "fileName: " + fileName);
        // Any path already in fileStates, true or false, is reported ready, so repeated calls for
        // one filter queue at most one render until releaseBitmaps empties the map.
        if (FileUtils.fileExists(fileName) || fileStates.get(fileName) != null) {
            fileStates.put(fileName, true);
            listener.onBitmapReady(fileName);
            return;
        }

        // Marking the path false before queuing is what lets the check above see a pending render.
        fileStates.put(fileName, false);
        // Builds missing templates and the type folder on the caller's thread before the task is
        // queued.
        prepareDirectories(folderName);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The preview filter is built outside the lock; only the template rebuild and use
                // below must not overlap releaseBitmaps.
                BaseFilter gpuFilter = FilterManager.createPreviewFilterOf(context, filter);
                Bitmap target;
                synchronized (FilterBitmapCache.this) {
                    // Templates may have been released since the task was queued, so they are
                    // rebuilt if needed while no release can run.
                    prepareDirectories(folderName);
                    target = applyToTemplate(filter, gpuFilter);
                }

                // Writing and recycling run after the lock is left; target is the bitmap returned
                // by applyToTemplate.
                BitmapUtils.saveBitmap(target, fileName);
                target.recycle();
                listener.onBitmapSaved(fileName);
                fileStates.put(fileName, true);
            }
        });
    }

    /** Draws the filter over the template bitmap of the filter's own type. */
    private Bitmap applyToTemplate(FilterBean filter, BaseFilter gpuFilter) {
        // Types 0 to 3 choose the woman, man, color and scenery templates; any other value, such
        // as 4 or -1, falls through to the movie template.
        if (filter.getFilterType() == 0) {
            return GPUImage.applyFilter(womanBitmap, gpuFilter);
        } else if (filter.getFilterType() == 1) {
            return GPUImage.applyFilter(manBitmap, gpuFilter);
        } else if (filter.getFilterType() == 2) {
            return GPUImage.applyFilter(colorBitmap, gpuFilter);
        } else if (filter.getFilterType() == 3) {
            return GPUImage.applyFilter(sceneryBitmap, gpuFilter);
        }
        return GPUImage.applyFilter(movieBitmap, gpuFilter);
    }

    /**
     * Locked on the instance, so it cannot run while loadFilterThumb's task is inside its
     * synchronized block. Each template is recycled and nulled, which makes the next
     * prepareDirectories call rebuild all five.
     */
    public synchronized void releaseBitmaps() {
        fileStates.clear();
        // After this call the map is empty, and loadFilterThumb can still be called.
        fileStates = new HashMap<>();
        if (womanBitmap != null) {
            womanBitmap.recycle();
            womanBitmap = null;
        }
        if (manBitmap != null) {
            manBitmap.recycle();
            manBitmap = null;
        }
        if (colorBitmap != null) {
            colorBitmap.recycle();
            colorBitmap = null;
        }
        if (sceneryBitmap != null) {
            sceneryBitmap.recycle();
            sceneryBitmap = null;
        }
        if (movieBitmap != null) {
            movieBitmap.recycle();
            movieBitmap = null;
        }
    }

    /**
     * If any one of the five templates is null or recycled, all five are rebuilt. The folders are
     * then made with mkdir, which creates only the last path level, so it succeeds only when the
     * parent already exists.
     */
    private void prepareDirectories(String folderName) {
        if (womanBitmap == null || colorBitmap == null || manBitmap == null || sceneryBitmap == null || movieBitmap == null
                || womanBitmap.isRecycled() || colorBitmap.isRecycled() || manBitmap.isRecycled() || sceneryBitmap.isRecycled() || movieBitmap.isRecycled()) {
            createBitmaps();
        }

        if (!new File(StorageUtils.ROOT_DIR).exists()) {
            new File(StorageUtils.ROOT_DIR).mkdir();
        }
        if (!new File(folderName).exists()) {
            new File(folderName).mkdir();
        }
    }

    /**
     * Queues a thumbnail for every non-null filter in the five category lists, writing into the
     * same per-type folders that loadFilterThumb reads. When the need_to_save_filter_bitmap
     * preference is set, each category's folderName folder is deleted first, and the flag is
     * cleared once everything is queued, not when the tasks finish.
     */
    public void cacheAllFilters() {
        String baseDir = StorageUtils.getFilterThumbDir();
        List<FilterBean> filterBeans;
        String folderName;
        String oldFolderName;
        AbTestStore prefStore = AppManager.getInstance().getPrefStore();
        boolean needToSaveFilterBitmap = prefStore.getBoolean("need_to_save_filter_bitmap", false);
        int folderCount = 5;
        for (int i = 0; i < folderCount; i++) {
            if (i == 0) {
                filterBeans = FilterManager.getClassicFilters();
                oldFolderName = baseDir + File.separator + "woman_01";
                folderName = baseDir + File.separator + "people";
            } else if (i == 1) {
                filterBeans = FilterManager.getCleanFilters();
                oldFolderName = baseDir + File.separator + "man_01";
                folderName = baseDir + File.separator + "people";
            } else if (i == 2) {
                filterBeans = FilterManager.getColoredFilters();
                oldFolderName = baseDir + File.separator + "color_01";
                folderName = baseDir + File.separator + "art";
            } else if (i == 3) {
                filterBeans = FilterManager.getCinemaFilters();
                oldFolderName = baseDir + File.separator + "scenery_01";
                folderName = baseDir + File.separator + "view";
            } else {
                filterBeans = FilterManager.getFilmFilters();
                oldFolderName = baseDir + File.separator + "movie_01";
                folderName = baseDir + File.separator + "movie";
            }
            if (needToSaveFilterBitmap) {
                FileUtils.deleteRecursively(folderName);
                DebugLog.log("filter_dev", "delete file: " + oldFolderName);
            }

            // mkdirs also creates missing parents, unlike the mkdir calls in prepareDirectories.
            File folder = new File(oldFolderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            int beanCount = filterBeans.size();
            for (int j = 0; j < beanCount; j++) {
                FilterBean filterBean = filterBeans.get(j);
                // Null entries are skipped and never add to doneCount.
                if (filterBean == null) {
                    continue;
                }

                saveFilterThumb(filterBean, oldFolderName);
            }
        }

        if (needToSaveFilterBitmap) {
            prefStore.setBoolean("need_to_save_filter_bitmap", false);
        }
    }

    /**
     * Counts the filter as done at once when its file already exists, otherwise after the pool
     * task has saved it; whichever increment makes doneCount equal totalCount calls
     * releaseBitmaps. With totalCount 40 and 38 files present, the second of the two renders to
     * finish does the release. Unlike loadFilterThumb, it does not use fileStates.
     */
    private void saveFilterThumb(final FilterBean filter, String baseDir) {
        if (filter == null) {
            return;
        }

        final String fileName = baseDir + File.separator + filter.getFilterId() + ".jpg";
        if (!FileUtils.fileExists(fileName)) {
            prepareDirectories(baseDir);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    BaseFilter gpuFilter = FilterManager.createPreviewFilterOf(context, filter);
                    Bitmap target = applyToTemplate(filter, gpuFilter);
                    DebugLog.log("filter_dev", "save file name: " + fileName);
                    BitmapUtils.saveBitmap(target, fileName);
                    target.recycle();
                    doneCount++;
                    // All thumbnails handled, template bitmaps are no longer needed
                    if (totalCount == doneCount) {
                        releaseBitmaps();
                    }
                }
            });
        } else {
            doneCount++;
            if (totalCount == doneCount) {
                releaseBitmaps();
            }
        }
    }

    /**
     * Rebuilds all five templates as new ARGB_8888 bitmaps of thumbnail size, replacing whatever
     * the fields held.
     */
    public void createBitmaps() {
        Bitmap source;
        Bitmap target;
        int typeCount = 5;
        for (int i = 0; i < typeCount; i++) {
            if (i == 0) {
                source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vq);
                womanBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                target = womanBitmap;
            } else if (i == 1) {
                source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vo);
                manBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                target = manBitmap;
            } else if (i == 2) {
                source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vn);
                colorBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                target = colorBitmap;
            } else if (i == 3) {
                source = BitmapFactory.decodeResource(context.getResources(), R.drawable.vp);
                sceneryBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                target = sceneryBitmap;
            } else {
                source = BitmapFactory.decodeResource(context.getResources(), R.drawable.a4y);
                movieBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                target = movieBitmap;
            }

            Rect sourceRect = new Rect(0, 0, source.getWidth(), source.getHeight());
            // The source region given to drawBitmap is whatever fitToRatio leaves in sourceRect;
            // drawBitmap then scales that region to fill thumbRect.
            BitmapUtils.fitToRatio(sourceRect, 1.0f);
            Canvas canvas = new Canvas(target);
            canvas.drawBitmap(source, sourceRect, thumbRect, paint);
        }
    }

    /**
     * onBitmapReady runs on the caller's thread for paths that exist or are pending; onBitmapSaved
     * runs on a pool thread after a render is written.
     */
    public interface FilterCacheListener {
        void onBitmapReady(String fileName);

        void onBitmapSaved(String fileName);
    }
}
