/*
 * Runs the video editing screen. On creation it finds the video path, either from saved state or
 * from the launching intent's ClipData, data Uri or "extra_file_path" extra, and it seeds the
 * shared VideoEditDataManager. It then hands the clip list to the center fragment and sets up the
 * preview filter and the exit dialog. A back press goes through interceptBackPress, which lets the
 * navigator or the magic panel consume it and shows the exit dialog when hasEdits finds a change;
 * otherwise the editors are released and result 102 is returned. Touch events go to the
 * interceptor that matches the visible panel, surface size changes are pushed to the overlay
 * fragments, and onDestroy clears the shared singletons.
 */
package com.video.master.function.edit;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.user.PrineRelManager;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.av.play.RuptChildClickRelativeLayout;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.TipDialog;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.artfilter.ArtFilterManager;
import com.video.master.function.edit.BitmapCache;
import com.video.master.function.edit.collage.CollageManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.fragment.VideoEditCenterFragment;
import com.video.master.function.edit.fragment.center.VideoScaleController;
import com.video.master.function.edit.glitch.GlitchManager;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.edit.music.AudioEditInfo;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.sticker.TextTimeManager;
import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.home.HomeStatistics;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.joke.model.JokeRepository;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.function.shot.ShootStats;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.GPUEmptyFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.ui.AudioFlags;
import com.video.master.utils.FormatUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import app.filter.manager.FilterManager;
import app.launch.LaunchConfig;
import app.prefs.AbTestStore;
import app.stats.StatReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses the fragment manager built in createNavigator as its navigator and listens for preview
 * surface size changes so it can lay the overlays out again.
 */
public class VideoEditActivity extends BaseFragmentActivity<VideoEditFragmentManager> implements
    VideoScaleController.OnSurfaceSizeChangedListener {
   /**
    * Set by bindViews after setContentView, so it stays null when onCreate finishes early.
    */
   private RuptChildClickRelativeLayout childClickLayout;

    public RuptChildClickRelativeLayout getChildClickLayout() {
        return childClickLayout;
    }

    private void bindViews() {
        childClickLayout = findViewById(R.id.b5);
    }

    private static final String TAG = "Video_Edit";

    /**
     * Returns without doing anything when activity is null. A filter of -1 means no pre-selected
     * filter, so the "pre_select_filter" extra is left out and onCreate reads the default of -1.
     * The intent carries no data Uri or ClipData, so resolveIntentPath falls back to
     * "extra_file_path"; the result comes back under requestCode.
     */
    public static void start(Activity activity, String path, String action, int requestCode, int filter, String entrance, Bundle bundle) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.setAction(action);
        if (filter != -1) {
            intent.putExtra("pre_select_filter", filter);
            DebugLog.verbose(TAG, "put pre select filter: " + filter);
        }
        intent.putExtra("entrance", entrance);
        intent.putExtra("extra_file_path", path);
        if (bundle != null) {
            intent.putExtra("extra_bundle", bundle);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Paths of the clips as they were opened. They are stored with setBackupPaths and passed back
     * to initWithPaths when the user confirms the exit. resolveIntentPath fills them for external
     * opens; otherwise onCreate copies them from clipList while the list is still empty.
     */
    private List<String> filePaths = new ArrayList<>();

    /**
     * Reports the extension, formatted size, first clip's duration and parent folder of the opened
     * file. The extension is the text after the last dot, so "/sdcard/a.b.mp4" splits into three
     * parts and gives "mp4". Needs filePath set and clipList non-empty, which finishWithError
     * checks before calling it.
     */
    private void reportExportInfo() {
        File fileOfVideo = new File(filePath);
        long fileSize = FileUtils.getFileSize(fileOfVideo);
        long duration = clipList.get(0).getMediaInfo().getDuration();
        String dirPath = FileUtils.getParentPath(filePath);
        String containerType = "";
        String[] videoMsg = filePath.split("\\.");
        if (videoMsg.length > 0) {
            containerType = videoMsg[videoMsg.length - 1];
        }
        ShootStats.reportGalleryOpenError(containerType, FormatUtils.formatFileSize(fileSize).toString(), duration, dirPath);
    }

    /**
     * Decides whether leaving needs the confirmation dialog, and returns true on the first change
     * it finds. The checks are: text, emoji and collage counts, visible magic views, a chosen
     * one-key theme, any clip whose trimmed span differs from duration times 1000, a scale type
     * other than NONE, and visible player content.
     */
    private boolean hasEdits() {
        if (editPresenter.getFragmentSwitcher().getTextFragment().getTextCount() != 0) {
            return true;
        }

        if (editPresenter.getFragmentSwitcher().getEmojiFragment().getStickerCount() != 0) {
            return true;
        }

        if (editPresenter.getFragmentSwitcher().getCollageFragment().getStickerCount2() != 0) {
            return true;
        }

        if (MagicViewManager.getInstance().countVisibleViews() != 0) {
            return true;
        }

        if (OneKeyThemeDataManager.getInstance().getSelection().getThemeId() != -1) {
            return true;
        }

        for (EditMediaItem item : clipList) {
            // An untrimmed clip must have end minus start equal to duration * 1000; for example, a
            // duration of 5000 needs a span of 5,000,000.
            if (item.getTrimInfo().getEndTime() - item.getTrimInfo().getStartTime() != item.getMediaInfo().getDuration() * 1000L) {
                return true;
            }
        }

        if (editPresenter.getPlayerFragment().getScaleController().getScaleType() != GPUImageScaleType.NONE) {
            return true;
        }

        if (getNavigator().getPlayerFragment().hasVisibleContent()) {
            return true;
        }

        // Entrances "16", "17" and "18" always count as edited. Of the other entrances, only "2"
        // is flagged here, and only when the first clip's art index has moved from 0 (no
        // pre-selection) or from preSelectFilter. For example, preSelectFilter 3 with art index 5
        // gives true on entrance "2" but false on entrance "1".
        if (!"16".equals(entrance) && !"17".equals(entrance) && !"18".equals(entrance)) {
            EditMediaItem item = clipList.get(0);
            int curId = item.getFilters().getArtIndex();
            if (((preSelectFilter == -1 && curId != 0) || (preSelectFilter != -1 && curId != preSelectFilter))
                && "2".equals(entrance)) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Resets the shared singletons and player state that carry edits across screens. Called after
     * a plain back press and after the exit dialog is confirmed.
     */
    private void releaseEditors() {
        AudioFlags.logEnabled = false;
        TextTimelineManager.getInstance().clear();
        TextTimeManager.getInstance().clear();
        CollageManager.getInstance().reset();
        WowFunctionManager.clearAll();
        getNavigator().getTopFragment().getPlayerFragment().getMusicEditList().reset();
        editPresenter.getPlayerFragment().resetPlaybackState();

        VideoEditDataManager.getInstance().cleanSplitData();
    }

    /**
     * Returns true when the press was consumed: by the navigator, by hiding the magic panel, or by
     * showing the exit dialog while pausing playback. Only when nothing was edited does it report
     * the back with code "1" and return false, so that onBackPressed can finish.
     */
    private boolean interceptBackPress() {
        if (getNavigator().isBackHandled()) {
            return true;
        }

        if (editPresenter.getPanelHandler().getMagicViewFragment().tryHideMagicPanel()) {
            return true;
        }

        if (hasEdits()) {
            exitDialog.show();
            getNavigator().getPlayerFragment().pausePlayerAndTimer();
            return true;
        } else {
            EditEventReporter.reportEditBack(entrance, "1");
        }

        return false;
    }

    /**
     * Theme music path, set from the launch bundle by readThemeMusic or by setMusicPath; null when
     * neither has run.
     */
    private String musicPath = null;

    /**
     * Finds the video path and sets entrance from the intent's ClipData, its data Uri, or the
     * "extra_file_path" extra. Returns null on failure. The Uri branches also seed
     * VideoEditDataManager and filePaths with the single path; start()'s callers seed it themselves.
     */
    private String resolveIntentPath() {
        final Intent intent = getIntent();
        if (intent == null) {
            FirebaseCrashlytics.getInstance().log("视频列表打开视频失败, intent 为空！！！");
            return null;
        }

        final Uri data = intent.getData();
        // ClipData is checked before the data Uri, and only its first item is used. A "file" Uri
        // is used as a path directly, a "content" Uri is queried for its DATA column, and any
        // other scheme returns null. A null Uri, a null cursor or a failed query falls through to
        // the data Uri checks below.
        if (intent.getClipData() != null && intent.getClipData().getItemCount() != 0) {
            // external intent
            if (intent.getAction().contains("VIEW")) {
                entrance = "3";
            } else if (intent.getAction().contains("SEND")) {
                entrance = "4";
            }
            final Uri uri = intent.getClipData().getItemAt(0).getUri();
            if (uri != null) {
                if(uri.getScheme().equals("file")) {
                    entrance = "4";
                    String videoPath = new File(uri.getPath()).getAbsolutePath();
                    List<String> list = new ArrayList<>();
                    list.add(videoPath);
                    VideoEditDataManager.getInstance().initWithPaths(list);
                    filePaths = list;
                    return videoPath;
                } else if (uri.getScheme().equals("content")) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Calling loadInBackground directly runs the query on the current thread.
                    Cursor actualImageCursor = new CursorLoader(this, uri, proj, null, null, null).loadInBackground();
                    if (actualImageCursor != null ) {
                        try {
                            int actualImageColumnIndex = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // An empty cursor makes getString throw; the catch records the
                            // cursor's column names, and the finally block still closes the
                            // cursor.
                            actualImageCursor.moveToFirst();
                            entrance = "4";
                            String dataPath = actualImageCursor.getString(actualImageColumnIndex);
                            List<String> list = new ArrayList<>();
                            list.add(dataPath);
                            VideoEditDataManager.getInstance().initWithPaths(list);
                            filePaths = list;
                            return dataPath;
                        } catch (Exception e) {
                            StringBuilder sb = new StringBuilder();
                            for (String c : actualImageCursor.getColumnNames()) {
                                sb.append(c + ", ");
                            }
                            FirebaseCrashlytics.getInstance().recordException(new Exception("外部导入视频失败, 没有_data列（1）,actualImageCursor.getColumnNames() = " + sb.toString() + ", Exception = " + e.toString()));
                        } finally {
                            actualImageCursor.close();
                        }
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log("外部导入视频失败, clipData.getScheme() ！= content ！！！");
                    return null;
                }
            }
        }
        // Without a data Uri path, the path comes from the "extra_file_path" extra, as set by
        // start(), and the entrance keeps whatever value it already has.
        if (data == null || TextUtils.isEmpty(data.getPath())) {
            return intent.getStringExtra("extra_file_path");
        }

        CursorLoader cursorLoader;

        if (intent.getAction().contains("VIEW")) {
            entrance = "3";
        } else if (intent.getAction().contains("SEND")) {
            entrance = "4";
        }

        // A Uri whose path contains "media" is looked up through its DATA column. Any other Uri is
        // converted with FileUtils.getPathFromUri on API 19 and above, or its raw path is used
        // below that, and it is tagged as entrance "3".
        if (data.getPath().contains("media")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursorLoader = new CursorLoader(this, data, proj, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("外部导入视频失败, 没有_data列（2）！！！");
                return null;
            }
            // A null cursor is logged and returns null; a failed column lookup or read returns
            // null without logging. The cursor is closed in both cases.
            cursor = cursorLoader.loadInBackground();
            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    entrance = "4";
                    String dataPath = cursor.getString(column_index);
                    List<String> list = new ArrayList<>();
                    list.add(dataPath);
                    VideoEditDataManager.getInstance().initWithPaths(list);
                    filePaths = list;
                    return dataPath;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    cursor.close();
                }
            } else {
                FirebaseCrashlytics.getInstance().log("外部导入视频失败，空表！！！");
                return null;
            }
        } else {
            entrance = "3";
            String path;
            if (Build.VERSION.SDK_INT >= 19) {
                path = FileUtils.getPathFromUri(this, data);
            } else {
                path = data.getPath();
            }
            List<String> list = new ArrayList<>();
            list.add(path);
            VideoEditDataManager.getInstance().initWithPaths(list);
            filePaths = list;
            return path;
        }
    }

    /**
     * Keeps the manager in editPresenter as well as returning it to the base class.
     */
    @Override
    protected VideoEditFragmentManager createNavigator() {
        editPresenter = new VideoEditFragmentManager(this);
        return editPresenter;
    }

    /**
     * Interface for intercepting touch events.
     **/
    public interface TouchInterceptor {
        /**
         * Handles the touch event.
         *
         * @param motionEvent The {@link MotionEvent}.
         * @return {@code true} if the event was consumed.
         */
        boolean handleTouchEvent(MotionEvent motionEvent);
    }

    /**
     * Interface for receiving dispatched touch events.
     */
    public interface TouchDispatcher {
        /**
         * Handles the touch event.
         *
         * @param motionEvent The {@link MotionEvent}.
         */
        void dispatchTouchEvent(MotionEvent motionEvent);
    }

    /**
     * Set only in createNavigator; every panel, player and fragment-switcher lookup in this class
     * goes through it.
     */
    private VideoEditFragmentManager editPresenter;

    /**
     * Entrance code, taken from the intent or saved state, and replaced by resolveIntentPath for
     * external opens. It is compared against literal codes for stats and exit behaviour.
     */
    private String entrance;

    public String getEntrance() {
        return entrance;
    }

    /**
     * Maps the entrance to a reporting code. "1", "3" and "4" pass through unchanged; "-1" and "2"
     * both give "2"; "12" gives "5", "8" gives "6", "9" gives "7", "10" gives "8" and "11" gives
     * "9". Null, empty and every other value give "".
     */
    public String getEntranceCode() {
        if (TextUtils.isEmpty(entrance)) {
            return "";
        }
        if (entrance.equals("1")) {
            return "1";
        }
        if (entrance.equals("-1") || entrance.equals("2")) {
            return "2";
        }
        if (entrance.equals("3")) {
            return "3";
        }
        if (entrance.equals("4")) {
            return "4";
        }
        if (entrance.equals("12")) {
            return "5";
        }
        if (entrance.equals("8")) {
            return "6";
        }
        if (entrance.equals("9")) {
            return "7";
        }
        if (entrance.equals("10")) {
            return "8";
        }
        if (entrance.equals("11")) {
            return "9";
        }
        return "";
    }

    /**
     * Preview surface width.
     */
    private int previewWidth = 0;

    /**
     * Preview surface height.
     */
    private int previewHeight = 0;
    /**
     * Player container size, refreshed together with the preview size in onSurfaceSizeChanged and
     * passed to the overlay fragments for rescaling.
     */
    private int sceneWidth = 0;
    private int sceneHeight = 0;

    /**
     * Optional interceptors installed by the panels. onTouchEvent asks the top one first and then
     * the one tied to the first visible panel it finds; unset ones are skipped.
     */
    private TouchInterceptor toolTouchListener;
    private TouchInterceptor topTouchListener;
    private TouchInterceptor bottomTouchListener;
    private TouchInterceptor dialogTouchListener;
    private TouchInterceptor mainTouchListener;
    private TouchInterceptor filterTouchListener;
    private TouchDispatcher touchDispatcher;

    private VideoThemeItemBean themeBean;

    /**
     * Caches "extra_theme_bean" from the launch bundle in themeBean. When there is no bundle it
     * returns null and leaves the field unchanged.
     */
    public VideoThemeItemBean readThemeBean() {
        if (getIntent().getBundleExtra("extra_bundle") != null) {
            themeBean = getIntent().getBundleExtra("extra_bundle").getParcelable("extra_theme_bean");
            return themeBean;
        }
        return null;
    }

    /**
     * Returns the bundle's "theme_music", or "" when there is no bundle. A non-empty value is also
     * stored in musicPath and registered as an AudioEditInfo that starts at 0 and has the smaller
     * of the music and video durations; for example, 30000 and 12000 give 12000. filePath must be
     * set first, which is why onCreate calls this after resolveIntentPath.
     */
    public String readThemeMusic() {
        Bundle bundle = getIntent().getBundleExtra("extra_bundle");
        String musicPath = "";
        if (bundle != null) {
            musicPath = bundle.getString("theme_music");
            if (!TextUtils.isEmpty(musicPath)) {
                this.musicPath = musicPath;
                int musicDuration = MediaUtil.getDuration(musicPath);
                int videoDuration = MediaUtil.getDurationMs(filePath);
                VideoEditDataManager.getInstance().setAudioEditInfo(new AudioEditInfo(this.musicPath, 0, videoDuration < musicDuration ? videoDuration : musicDuration));
            }
        }
        return musicPath;
    }

    public String getMusicPath() {
        return musicPath;
    }

    /**
     * Center fragment from the layout; it receives the clip list and passes preview changes to its
     * player fragment.
     */
    private VideoEditCenterFragment centerFragment;
    /**
     * Edit items held by VideoEditDataManager. onCreate finishes when the list is empty, so later
     * code reads element 0 directly.
     */
    private List<EditMediaItem> clipList;

    /**
     * Shows the message and finishes. For entrance "2" it first reports file info when filePath
     * and clipList are already set.
     */
    public void finishWithError(int id) {
        // Reporting needs filePath and a non-empty clipList, so an early failure only shows the
        // toast and finishes.
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
        if (entrance != null && entrance.equals("2") && !TextUtils.isEmpty(filePath)
            && clipList != null && !clipList.isEmpty()) {
            reportExportInfo();
        }
        finish();
    }


    /**
     * -1 means no pre-selected filter. onCreate first fills it from saved state or from
     * FilterManager's selected index, then replaces it with the intent's "pre_select_filter"
     * extra, which defaults to -1.
     */
    private int preSelectFilter = -1;

    public int getPreSelectFilter() {
        return preSelectFilter;
    }

    public void setTouchDispatcher(TouchDispatcher touchDispatcher) {
        this.touchDispatcher = touchDispatcher;
    }

    /**
     * Sets main panel touch interceptor.
     *
     * @param mainTouchListener The {@link VideoEditActivity.TouchInterceptor}.
     */
    public void setMainTouchListener(TouchInterceptor mainTouchListener) {
        this.mainTouchListener = mainTouchListener;
    }

    @Override
    public void onBackPressed() {
        // Editors are released and edit time is reported only when nothing consumed the press.
        // Result 102 is set before super finishes the activity so that the caller receives it.
        if (!interceptBackPress()) {
            releaseEditors();
            EditEventReporter.reportActiveEditTime(FormatUtils.formatDecimal(accumulateEditTime() / 1000f, 2));
            setResult(102, getIntent());
            super.onBackPressed();
        }
    }

    private TipDialog exitDialog;


    /**
     * Accumulate the time spent on editing in ms.
     */
    private long resumeTimeMillis = 0;
    /**
     * Running total that accumulateEditTime adds each span to.
     */
    private long totalEditMillis = 0;

    /**
     * Adds the time since the last onResume to the total and returns it in ms. Callers divide by
     * 1000 for the report; for example, 83456 ms is passed to formatDecimal as 83.456 with 2
     * digits.
     */
    public long accumulateEditTime() {
        totalEditMillis += (System.currentTimeMillis() - resumeTimeMillis);
        return totalEditMillis;
    }

    /**
     * -1 until onCreate. Then it holds the tracker status when the tracker is ready, -100 when it
     * is not, or the bundle's "gui_user_from" for entrance "6".
     */
    private int userFrom = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        // On restore, the top back-stack entry is popped, and the path, theme, filter and entrance
        // come from saved state. A missing path ends the activity with result 601.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate();

            filePath = savedInstanceState.getString("extra_file_path");
            themeBean = savedInstanceState.getParcelable("extra_theme_bean");
            savedInstanceState.getInt("extra_clip_size", 1);
            preSelectFilter = savedInstanceState.getInt("extra_pre_filter");
            entrance = savedInstanceState.getString("extra_filter_entrance", "");
            MusicDataManager.getInstance().clearSelectedStates();
            if (filePath == null) {
                setResult(601);
                finish();
                return;
            }
        } else {
            // On a fresh launch the entrance is read before resolveIntentPath, which may overwrite
            // it. readThemeMusic runs after the path is found because it reads the video's
            // duration.
            entrance = getIntent().getStringExtra("entrance");
            if (PrineRelManager.INSTANCE.isTrackerReady()) {
                userFrom = PrineRelManager.INSTANCE.getTrackerStatus();
            } else {
                userFrom = -100;
            }
            filePath = resolveIntentPath();
            if ("3".equals(entrance)) {
                HomeStatistics.reportActiveOpenApp(3);
            } else if ("4".equals(entrance)) {
                HomeStatistics.reportActiveOpenApp(4);
            }
            themeBean = readThemeBean();

            musicPath = readThemeMusic();
            preSelectFilter = FilterManager.getSelectedIndex();
            DebugLog.verbose(TAG, "pre select filter: " + preSelectFilter);

            // Entrance "6" is not reported as an open; instead userFrom is read from the launch
            // bundle, which must be present.
            if (!TextUtils.isEmpty(entrance) && ! "6".equals(entrance)) {
                EditEventReporter.reportEditOpened(entrance, userFrom);
            } else if (!TextUtils.isEmpty(entrance) && "6".equals(entrance)) {
                userFrom = getIntent().getBundleExtra("extra_bundle").getInt("gui_user_from");
            }
            // Sets "key_vip_page_should_show" to 1 when it is 0 and leaves any other value as it
            // is.
            AbTestStore prefStore = AppManager.getInstance().getPrefStore();
            int hasConfig = prefStore.getInt("key_vip_page_should_show", 0);
            if (hasConfig == 0) {
                prefStore.setInt("key_vip_page_should_show", 1);
            }
        }

        // A null path and an empty path both finish with the open-failed message.
        if (TextUtils.isEmpty(filePath)) {
            finishWithError(R.string.video_edit_open_failed_outside);
            return;
        }

        setContentView(R.layout.a8);

        bindViews();

        centerFragment = (VideoEditCenterFragment) getSupportFragmentManager().findFragmentById(R.id.b3);

        // The clip list comes from VideoEditDataManager, seeded either by resolveIntentPath or by
        // whoever launched this screen. When filePaths is still empty it is rebuilt from the
        // clips' paths before being saved as the backup paths.
        clipList = VideoEditDataManager.getInstance().getEditItems();
        if (filePaths.size() == 0) {
            for (int i = 0; i < clipList.size(); i ++) {
                filePaths.add(clipList.get(i).getMediaInfo().getPath());
            }
        }
        VideoEditDataManager.getInstance().setBackupPaths(filePaths);
        if (ListUtils.isEmpty(clipList)) {
            finishWithError(R.string.video_edit_open_failed_outside);
            return;
        }
        centerFragment.setTracks(clipList);

        exitDialog = new TipDialog(this, true);
        exitDialog.setTextGravity(Gravity.CENTER);
        exitDialog.setMessage(R.string.give_up_edit_dialog_title);
        exitDialog.setTextRes(R.string.give_up_edit_dialog_desc);
        exitDialog.setCancelText(R.string.cancel);
        exitDialog.setConfirmText(R.string.exit);
        // Confirming the exit restores the manager to the original paths and reports the back with
        // code "2". For entrances "16" to "18" it returns to HomeFunction2Activity with CLEAR_TOP.
        // It then sets result 102, finishes, and restores the pre-selected filter: a plain filter
        // when VideoEditFilterFragment.filterType is 1, an art filter when it is 2.
        exitDialog.setButtonCallback(new ButtonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                VideoEditDataManager.getInstance().initWithPaths(filePaths);
                filePaths.clear();
                // event report
                EditEventReporter.reportEditBack(entrance, "2");
                EditEventReporter.reportActiveEditTime(FormatUtils.formatDecimal(accumulateEditTime() / 1000f, 2));
                if ("16".equals(entrance) || "17".equals(entrance) || "18".equals(entrance)) {
                    Intent intent = new Intent(VideoEditActivity.this, HomeFunction2Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                setResult(102, getIntent());
                finish();
                if (preSelectFilter != -1) {
                    // restore the pre-selected filter
                    int type = VideoEditFilterFragment.filterType;
                    switch (type) {
                        case 1:
                            FilterManager.selectFilter(preSelectFilter);
                            break;
                        case 2:
                            FilterManager.selectArtFilter(preSelectFilter);
                            break;
                        default:
                            break;
                    }
                }
                releaseEditors();
            }

            @Override
            public void onBack() {
                EditEventReporter.reportEditBack(entrance, "3");
            }

            @Override
            public void onCancel() {
                EditEventReporter.reportEditBack(entrance, "3");
            }
        });

        preSelectFilter = getIntent().getIntExtra("pre_select_filter", -1);
        if (preSelectFilter != -1) {
            clipList.get(0).getFilters().setArtIndex(preSelectFilter);
        }

        // With no theme (null, or id 0) a pre-selected filter is applied at strength 0; every
        // other case gives the player a group holding one empty filter.
        if (themeBean == null || themeBean.getId() == 0) {
            if (preSelectFilter != -1) {
                editPresenter.getPlayerFragment().getFilterController().tryApplyFilter(preSelectFilter);
                editPresenter.getPlayerFragment().getFilterController().setFilterStrength(0);
            } else {
                FilterGroup group = new FilterGroup();
                group.addFilter(new GPUEmptyFilter());
                editPresenter.getPlayerFragment().getGpuImage().setFilter(group);
            }
        } else {
            FilterGroup group = new FilterGroup();
            group.addFilter(new GPUEmptyFilter());
            editPresenter.getPlayerFragment().getGpuImage().setFilter(group);
        }

        // Entrances "16", "17" and "18" each report a resource name read from the launch bundle.
        // For "16", an id that JokeRepository cannot find returns before anything is reported.
        if ("16".equals(entrance)) {
            int resId = getIntent().getBundleExtra("extra_bundle").getInt("key_bundle_resource_id");
            FaceJokeListData data = JokeRepository.getInstance().findByResourceId(resId);
            if (data == null) {
                return;
            }
            String faceJokeId = FaceJokeResources.getFaceJokeName(data.getResourceId());
            StatReporter.report("a000_funny_edit_sub", faceJokeId, "1");
        } else if ("17".equals(entrance)) {
            int resId = getIntent().getBundleExtra("extra_bundle").getInt("intent_res_id");
            String magicId = MagicConfig.getThemeName(resId);
            StatReporter.report("a000_funny_edit_sub", magicId, "2");
        } else if ("18".equals(entrance)) {
            String magicId = getIntent().getBundleExtra("extra_bundle").getString("key_video_edit_resource_name");
            StatReporter.report("a000_funny_edit_sub", magicId, "3");
        }
    }

    private String filePath;

    public void setFilePath(String path) {
        filePath = path;
    }

    @Override
    protected void onDestroy() {
        // A failure in super.onDestroy is caught so that the EventBus registration, caches and
        // managers below are still cleared.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBusHelper.unregister(this);
        VideoEditBitmapManager.Instance.clear();
        BitmapCache.getInstance().clear();
        WowFunctionManager.clearAll();
        MagicViewManager.getInstance().release();
        MagicViewManager.getInstance().reset();

        VideoEditDataManager.getInstance().clearFrameCache();
        VideoEditDataManager.getInstance().resetAudioEditInfo();
        MusicDataManager.getInstance().clearSelectedStates();
        FunctionUsingManager.getInstance().stopActiveTracking();

        GlitchManager.instance.reset();
        ArtFilterManager.getInstance().reset();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LaunchConfig launchConfig) {
        finishWithError(R.string.video_edit_open_failed_outside);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the editing span that accumulateEditTime measures.
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first matching interceptor handles the event, and its result is returned. The
        // top listener falls through when it returns false. When the sticker panel is visible,
        // mainTouchListener is asked ahead of filterTouchListener.
        if (topTouchListener != null && topTouchListener.handleTouchEvent(event)) {
            return true;
        }

        if (mainTouchListener != null &&(editPresenter.getPanelHandler().getStickerFragment().isVisible()
            || editPresenter.getPanelHandler().getCollageTimePanelFragment().isVisible())) {
            return mainTouchListener.handleTouchEvent(event);
        }

        if (filterTouchListener != null && (editPresenter.getPanelHandler().getStickerFragment().isVisible()
            || editPresenter.getPanelHandler().getStickerDetailFragment().isVisible())) {
            return filterTouchListener.handleTouchEvent(event);
        }

        if (toolTouchListener != null && (editPresenter.getPanelHandler().getTextFragment().isVisible()
            || editPresenter.getPanelHandler().getTextDetailFragment().isVisible())) {
            return toolTouchListener.handleTouchEvent(event);
        }

        if (bottomTouchListener != null && editPresenter.getPanelHandler().getMagicViewFragment().isVisible()) {
            return bottomTouchListener.handleTouchEvent(event);
        }

        if (dialogTouchListener != null && (editPresenter.getProgressFragment().isProgressVisible()
            || editPresenter.getPanelHandler().getGlitchFragment().isVisible())) {
            return dialogTouchListener.handleTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The dispatcher only observes the event; dispatch always continues through super.
        if (touchDispatcher != null) {
            touchDispatcher.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets filter panel touch interceptor.
     *
     * @param filterTouchListener The {@link VideoEditActivity.TouchInterceptor}.
     */
    public void setFilterTouchListener(TouchInterceptor filterTouchListener) {
        this.filterTouchListener = filterTouchListener;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        // Stores the new preview size and reads the container size, then pushes both to the text,
        // emoji, collage and gif fragments. Each fragment is rescaled against both sizes before
        // setSurfaceSize records the new surface. The magic views and the center player are
        // updated last.
        previewWidth = width;
        previewHeight = height;

        sceneWidth = editPresenter.getPlayerFragment().getContainerWidth();
        sceneHeight = editPresenter.getPlayerFragment().getContainerHeight();

        editPresenter.getFragmentSwitcher().getTextFragment().rescaleWidgets(previewWidth, previewHeight, sceneWidth, sceneHeight);

        editPresenter.getFragmentSwitcher().getEmojiFragment().rescaleWidgets(previewWidth, previewHeight, sceneWidth, sceneHeight);

        editPresenter.getFragmentSwitcher().getCollageFragment().rescaleWidgets(previewWidth, previewHeight, sceneWidth, sceneHeight);

        editPresenter.getFragmentSwitcher().getTextFragment().setSurfaceSize(width, height);
        editPresenter.getFragmentSwitcher().getEmojiFragment().setSurfaceSize(width, height);
        editPresenter.getFragmentSwitcher().getCollageFragment().setSurfaceSize(width, height);
        editPresenter.getFragmentSwitcher().getGifFragment().setSurfaceAndScreenSize(previewWidth, previewHeight, sceneWidth, sceneHeight);
        MagicViewManager.getInstance().layoutViews(width, height);

        centerFragment.getPlayerFragment().onPreviewChanged(previewWidth, previewHeight);
    }

    public void setToolTouchListener(TouchInterceptor toolTouchListener) {
        this.toolTouchListener = toolTouchListener;
    }

    public void setDialogTouchListener(TouchInterceptor dialogTouchListener) {
        this.dialogTouchListener = dialogTouchListener;
    }

    public void setBottomTouchListener(TouchInterceptor bottomTouchListener) {
        this.bottomTouchListener = bottomTouchListener;
    }

    public void setTopTouchListener(TouchInterceptor topTouchListener) {
        this.topTouchListener = topTouchListener;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }
}
