/*
 * Runs a camera preview screen that takes a still photo and hands it on, with cameraMode choosing
 * the path. In mode 21 the photo is compressed and scanned for faces, and at most the three
 * largest are kept before moving on; in any other mode the photo opens the crop page for the
 * current joke resource. A CameraController built over the GLSurfaceView talks back through a
 * CameraRouter bound to this fragment, while the shot button and progress bar report recording
 * segments through their listeners. Theme and filter choices arrive as EventBus events, some on a
 * background thread, and they update currentTheme, currentFilter and the static FilterManager
 * selection that onResume checks again. Lifecycle order matters: onCreateView binds views, then
 * initial state, then listeners; onStart starts the preview and joins the bus, onStop undoes both,
 * and onDestroy releases the camera and receiver.
 */
package com.video.master.function.shot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import app.stats.StatReporter;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.camera.CameraConfig;
import com.video.master.camera.CameraController;
import com.video.master.camera.CameraRouter;
import com.video.master.camera.NamedMode;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.face.FaceFeatureFlags;
import com.video.master.function.edit.animbackground.AnimBgImageView;
import com.video.master.function.edit.collage.CollageManager;
import com.video.master.function.edit.download.VideoThemeManager;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.preview.PlaybackTimer;
import com.video.master.function.edit.resolution.EditShareIndexEvent;
import com.video.master.function.edit.resolution.EditShareThemeEvent;
import com.video.master.function.edit.resolution.EditShareThemeSelectEvent;
import com.video.master.function.edit.resolution.EditShareTimeEvent;
import com.video.master.function.edit.sticker.TextTimeManager;
import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.function.edit.text.view.LoadingOverlay;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.edit.theme.fragment.VideoThemeFragment;
import com.video.master.function.home.SelfPoseActivity;
import com.video.master.function.home.permission.PermissionRequester;
import com.video.master.function.joke.crop.FaceJokeCropActivity;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.joke.model.JokeRepository;
import com.video.master.function.magicvideo.tensorflow.FaceDetectThread;
import com.video.master.function.shot.event.SelectionState;
import com.video.master.function.shot.event.PathHolder;
import com.video.master.function.shot.event.ToggleState;
import com.video.master.function.shot.event.VisibilityState;
import com.video.master.function.shot.view.ShotButton;
import com.video.master.function.shot.view.ShotProgressBar;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.gpuimage.filter.older.FilterSelectedEvent;
import com.video.master.gpuimage.filter.older.OldFilterManager;
import com.video.master.statistics.inner.StatBuilder;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.ImageCompressor;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import app.filter.manager.FilterBean;
import app.filter.manager.FilterManager;
import app.permission.PermissionChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as click handler for its buttons, as the ShootCallback reached through the CameraRouter
 * created in bindViews, and as the controller's CameraListener for preview size changes.
 */
public class SelfPoseCameraFragment extends BaseFragment
        implements View.OnClickListener, ShootCallback, CameraController.CameraListener {
    private ShotButton shotButton;                // 拍摄按钮 0
    private ImageView switchButton;               // 前后置切换按钮 1
    private ImageView albumButton;                // 相册入口 2
    private ImageView backButton;                 // 返回按钮 3
    private ImageView flashButton;                // 闪光灯 5
    private TextView filterNameText;        // 滤镜名称 6
    private boolean recordFinished;         // 录制完毕
    /**
     * Created in initCameraState; acquired when a clip starts, restarted when a clip stops, and
     * released in onPause.
     */
    private PlaybackTimer shotHelper;
    /**
     * Its requestPermission(1, albumButton) result gates openAlbum; a false return leaves the
     * click with no further effect.
     */
    private PermissionRequester albumHelper; // 相册帮助类
    /**
     * Registered in initCameraState and unregistered in onDestroy, so the two calls must stay
     * paired.
     */
    private ScreenOnReceiver screenReceiver; // 亮屏监听
    private SelfPoseActivity activity;            // 活动
    /**
     * Starts at -1 and is compared with the current theme id before the timed-shot report is sent.
     */
    private int themeItemId = -1;           // 主题id
    /**
     * Must be set through setCameraMode before onCreateView, because the layout, the controller's
     * mode, the stats events and the photo handling are all chosen from it; 21 takes the
     * face-detection path and any other value takes the crop path.
     */
    private int cameraMode = 0;

    private GLSurfaceView previewView;
    private CameraController cameraController;
    private CameraPreViewLayout previewLayout;

    /**
     * Kept across recreation under the "key_current_joke_resource_id" key, passed to the album for
     * non-21 modes, and used to look up the resource that openCropPage needs.
     */
    private int jokeResourceId;
    private ViewGroup rootView;
    private AnimBgImageView animBackground;         // 贴图
    private ImageView closeHintView;                // 关闭提示按钮
    private TextView tipText;
    /**
     * markResumeUnset sets it to 0 and the next onResume moves 0 to 1; the initial -1 is left as
     * it is.
     */
    private int resumeState = -1;
    private ShotProgressBar progressBar;            // 进度条
    /**
     * Passed to startRecording; it is true only when the controller's segment count has changed
     * since the first clip of the session began.
     */
    private boolean restartPending = false;
    private boolean captureLocked = false;
    /**
     * Cleared right after the push-shoot report and in onPause, so that report goes out at most
     * once per session.
     */
    private boolean themeTimedShot = false;
    /**
     * Despite its name, it holds the controller's segment count taken when the first clip starts;
     * later clips compare the live count against it.
     */
    private int savedFilterIndex;
    /**
     * Null, or a theme with id 0, means no theme is active; the field is written on the EventBus
     * background thread and read on the main thread.
     */
    private VideoThemeItemBean currentTheme;
    /**
     * Built from the theme's cfg.json in onThemeItemSelectedEvent; onResume adds it back when
     * FilterManager has no user filters.
     */
    private FilterBean currentFilter;

    @Override
    public void hideLoading() {

    }

    @Override
    public void showTimeCountdown() {

    }

    @Override
    public void resetShootState() {

    }

    @Override
    public boolean isCountingDown() {
        return true;
    }

    @Override
    public void setFlashEnabled(boolean enabled) {

    }

    @Override
    public void releaseCamera() {

    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void setGridVisible(boolean visible) {

    }

    @Override
    public void showRecordTip() {

    }

    @Override
    public void openGallery() {

    }

    @Override
    public void restartCamera() {

    }

    @Override
    public void cancelRecording() {

    }

    @Override
    public void setFilterIndex(int index) {

    }

    @Override
    public void hideFilterPanel() {

    }

    @Override
    public boolean isCapturing() {
        return false;
    }

    @Override
    public void setShootEnabled(boolean enabled) {

    }

    @Override
    public boolean isThemeLoaded() {
        return false;
    }

    @Override
    public boolean isFlashOn() {
        return captureLocked;
    }

    /**
     * Stops any queued sticker-animation work once a shot completes.
     */
    @Override
    public void onShootComplete() {
        animBackground.cancelPendingTasks();
    }

    @Override
    public void updateProgress() {

    }

    @Override
    public void startRecording() {

    }

    @Override
    public boolean isPreviewing() {
        return false;
    }

    @Override
    public void finishPreview() {

    }

    @Override
    public Location getLocation() {
        return null;
    }

    @Override
    public void setZoomLevel(float level) {

    }

    @Override
    public boolean isFrontCamera() {
        return false;
    }

    @Override
    public Handler getUiHandler() {
        return null;
    }

    /**
     * Returns the application context rather than the activity, falling back to the app singleton
     * before initCameraState has set activity; resource and toast lookups in this class go through
     * it.
     */
    @Override
    public Context getContext() {
        return activity != null ? activity.getApplication() : WowApplication.getApp();
    }

    /**
     * Inner class so it can reach cameraController; on each screen-on broadcast it re-runs the
     * controller's surface-created handling with a null argument.
     */
    public class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            cameraController.surfaceCreated(null);
        }
    }

    // 首次进入开关
    private volatile boolean initialHide = true;
    /**
     * Holds the enabled value from the previous setBeautyEnabled call, so only a true-to-false
     * change schedules a new report.
     */
    private volatile boolean lastHidden = false;

    /**
     * 初始化
     */
    private void initCameraState() {

        // The host must be a SelfPoseActivity, or this cast throws; this has to run after
        // bindViews because setFilterLabel below calls cameraController and the last step touches
        // shotButton.
        this.activity = (SelfPoseActivity) getActivity();
        this.shotHelper = new PlaybackTimer(activity);
        this.albumHelper = new PermissionRequester(activity);

        // Drops any theme filters left from earlier and starts from the Original filter; passing
        // manual false applies the filter without showing its name.
        FilterManager.clearUserFilters();
        FilterManager.selectOriginal();
        setFilterLabel(FilterManager.getSelectedIndex(), false);

        screenReceiver = new ScreenOnReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Paired with unregisterReceiver in onDestroy; a second registration without that call
        // would leak the receiver.
        activity.registerReceiver(screenReceiver, filter);

        shotButton.setSendProgressDelay((short) 500);
    }

    /**
     * 绑定View
     */
    private void bindViews(Bundle savedInstanceState) {
        // Builds the router first and binds it to this fragment, so callbacks that the controller
        // sends through the router reach this fragment's ShootCallback methods; the saved state
        // and the GLSurfaceView are handed to the controller.
        previewLayout = rootView.findViewById(R.id.a5h);
        previewView = rootView.findViewById(R.id.a5g);
        CameraRouter cameraRouter = new CameraRouter();
        cameraRouter.bindController(this);
        cameraController = new CameraController(cameraRouter, savedInstanceState, previewView, 1);
        cameraController.setCameraListener(this);
        cameraController.setPreviewMode(1);
        // cameraMode has to be set before this point, since the controller gets it only here.
        cameraController.setCameraMode(cameraMode);

        progressBar = rootView.findViewById(R.id.a5i);
        shotButton = rootView.findViewById(R.id.a59);
        shotButton.setSkipPermissionCheck(true);                            // 拍摄模块去除申请权限
        switchButton = rootView.findViewById(R.id.f9);
        albumButton = rootView.findViewById(R.id.ac6);
        backButton = rootView.findViewById(R.id.a56);
        flashButton = rootView.findViewById(R.id.ac7);
        filterNameText = rootView.findViewById(R.id.a5d);
        animBackground = rootView.findViewById(R.id.d9);             // 贴图
        tipText = rootView.findViewById(R.id.a55);                   // 检测人脸提示

        closeHintView = rootView.findViewById(R.id.ie);

        // Picks the page-open stats event from the mode: 21 sends one event and every other mode
        // sends the other.
        if (cameraMode == 21) {
            StatReporter.reportEvent("f000_ageing_camera");
        } else {
            StatReporter.reportEvent("f000_funny_face_camera");
        }
    }

    // 主题的所有资源路径都为空
    private boolean isThemeEmpty(VideoThemeItemBean bean) {
        if (bean.getFilterPath() == null && bean.getMusicPath() == null && bean.getAnimBgPath() == null && bean.getFaceStickerPath() == null) {
            return true;
        }
        return false;
    }

    // 人脸检测
    private void detectFacesFromImage(final String path) {
        // Compresses the photo and observes the result with this fragment as lifecycle owner; a
        // null result goes to handleBack, which may only hide the close hint if it is showing.
        ImageCompressor compressor = ImageCompressor.fromPath(path);
        compressor.compress().observe(this, paths -> {
            if (paths == null) {
                handleBack();
                return;
            }
            compressor.getPhotoList();
            // Detection runs on paths.get(0), the compressed copy, while the original path is what
            // gets handed to the next screen.
            FaceDetectThread.create(paths.get(0), (detectedPath, faceCount, rects) -> {
                // Maps the face count to a stats code: 0 gives "1", 1 gives "2", and any other
                // count gives "3", so 2 faces report "3".
                String result = faceCount != 0 ? faceCount != 1 ? "3" : "2" : "1";
                StatBuilder stat = StatBuilder.Factory.create("t000_face_zip_result");
                stat.withType(result);
                stat.withPage("1");
                stat.send();

                // The detection callback may not be on the main thread, so both outcomes post to
                // the UI thread; requireNonNull throws if the fragment is already detached. A
                // negative count matches neither branch and nothing happens.
                if (faceCount == 0) {
                    Objects.requireNonNull(getActivity()).runOnUiThread(new FaceDetectFailRunnable(SelfPoseCameraFragment.this));
                } else if (faceCount >= 1) {
                    // 人脸过多时只保留面积最大的几张
                    if (rects != null && rects.size() > 3) {
                        // Sorts by area in descending order, width times height; for example 10x10
                        // (100) comes before 5x12 (60), and equal areas compare as 0.
                        Collections.sort(rects, new Comparator<Rect>() {
                            @Override
                            public int compare(Rect rect1, Rect rect2) {
                                int area1 = rect1.width() * rect1.height();
                                int area2 = rect2.width() * rect2.height();
                                if (area1 > area2) {
                                    return -1;
                                } else if (area1 == area2) {
                                    return 0;
                                }
                                return 1;
                            }
                        });
                        // Removes every entry after the third in place, so five rects become the
                        // three largest; rects must be a mutable list for clear to work.
                        rects.subList(3, rects.size()).clear();
                    }
                    // Passes the original, uncompressed path together with the trimmed rects.
                    Objects.requireNonNull(getActivity()).runOnUiThread(new AgingStartRunnable(SelfPoseCameraFragment.this, path, rects));
                }
            }).startDetection();
        });
    }

    private void openAlbum() {
        // Mode 21 sends only the entrance value 21; other modes send 15 together with the current
        // joke resource id. The album reply comes back through onActivityResult.
        Intent intent = VideoListFragmentActivity.newIntent(getActivity());
        if (cameraMode == 21) {
            intent.putExtra("go_through_entrance", 21);
        } else {
            intent.putExtra("go_through_entrance", 15);
            intent.putExtra("key_current_joke_resource_id", jokeResourceId);
        }
        startActivityForResult(intent, 168);
    }

    private void openCropPage(String path, boolean fromCamera) {
        // With no resource for jokeResourceId the whole activity is finished instead of opening
        // the crop page.
        FaceJokeResource resource = JokeRepository.getInstance().getResource(jokeResourceId);
        if (resource == null) {
            activity.finish();
            return;
        }
        FaceJokeCropActivity.start(activity, resource, path, fromCamera);
    }

    /**
     * 全局状态复原
     * 1.拍摄按钮、进度条、相机、相册
     */
    private void resetShot() {
        // Resets the button first, then the progress marks, then discards the controller's
        // recorded segments, so the UI and the camera both go back to having no clips.
        shotButton.resetRecordState();          // 1.拍摄按钮
        shotButton.reset();
        progressBar.clearPausePoints();         // 2.进度条
        cameraController.discardRecording();        // 3.相机
        albumButton.setVisibility(View.VISIBLE);// 4.相册
    }

    /**
     * 绑定监听器
     * switchButton（前后切换）、albumButton（相册）、backButton（返回）、
     * flashButton（闪光灯）、shotButton（拍摄）
     */
    private void bindListeners() {
        switchButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        shotButton.setOnClickListener(this);

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldL, int oldT, int oldR, int oldB) {
                // Posts the new root height, bottom minus top, to the main thread so previewLayout
                // can size itself to the screen; for example bottom 1920 and top 0 give 1920.
                WorkerThreads.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        previewLayout.setScreenHeight(bottom - top);
                    }
                });
            }
        });

        shotButton.setOnShotListener(new ShotButton.ShotListener() {
            /**
             * 开始录制
             */
            @Override
            public void onStartRecording(boolean timeOut) {
                // Every start, timed-out or not, acquires the shot helper; the timeout path then
                // stops and saves instead of recording.
                shotHelper.acquire();

                /**
                 * 超过录制时间时结束录制并保存
                 */
                if (timeOut) {
                    stopRecordingAndSave();
                    DebugLog.warn("CameraFragment", "on time out continue to click");
                } else {
                    // A clip size of 0 marks the first clip. It clears restartPending and records
                    // the segment count; later clips set restartPending only if the count changed,
                    // for example saved 2 and now 3 gives true.
                    if (progressBar.getClipSize() == 0) {
                        restartPending = false;
                        savedFilterIndex = cameraController.getSegmentCount();

                        /**
                         * 主题计时拍摄时上报一次
                         */
                        if (themeTimedShot && currentTheme != null && currentTheme.getId() != 0 && themeItemId == currentTheme.getId()) {
                            ShootStats.reportPushShoot();
                            themeTimedShot = false;
                        }

                    } else {
                        restartPending = (savedFilterIndex != cameraController.getSegmentCount());
                    }
                    // The timer starts before resumeRecordingUi calls startRecording, which uses
                    // the restartPending value set just above.
                    shotButton.startTimer();
                    resumeRecordingUi();
                }

                /**
                 * 第一次进入主题录制，上报一次主题被选中
                 */
                if (progressBar.getClipSize() == 0 && currentTheme != null && currentTheme.getName() != null) {
                    ShootStats.reportThemeShoot(currentTheme.getId(), currentTheme.getName());

                    /**
                     * 主题滤镜变化
                     */
                    if (!FilterManager.isUserFilterSelected()) {
                        ShootStats.reportThemeFilterChange(currentTheme.getId(), FilterManager.getSelectedFilterName(), FilterManager.getSelectedFilter().getFilterType(), FilterManager.getSelectedFilter().getFilterId());
                    }
                }
            }

            /**
             * 暂停录制
             *  1.添加暂停节点（ShotProgressBar）
             *  2.显示切换、返回按钮
             *  3.全部录制完毕时暂停相机并显示加载
             *  4.重置贴图
             */
            @Override
            public void onRecordStopped(long duration, boolean recordFinish) {
                // Ends the controller's capture before adding the pause point, so the bar's mark
                // matches the finished segment's duration.
                shotHelper.restartTimer();
                cameraController.finishCapture();
                progressBar.addPausePoint(duration);        // 1.添加暂停节点（ShotProgressBar）
                switchButton.setVisibility(View.VISIBLE);   // 2.切换显示
                backButton.setVisibility(View.VISIBLE);     //
                shotButton.updateHasSegments();
                // When the whole recording time is used up, it stops the preview, forces the
                // button into its timed-out state, covers the screen with the loading overlay, and
                // posts SelectionState(false) before reporting the total time and clip count.
                if (recordFinish) {                         // 3.全部录制完毕（相应的修改）
                    cameraController.stopPreview();
                    recordFinished = true;
                    shotButton.forceTimeOut();
                    LoadingOverlay.getInstance(getContext().getApplicationContext()).showTransparent(rootView, null);
                    EventBus.getDefault().post(new SelectionState(false));
                    ShootStats.reportFullTime(shotButton.getTotalShotTime(), progressBar.getClipSize());
                }
                // 4.重置贴图
                animBackground.cancelPendingTasks();
            }

            /**
             * 拍摄进度更新
             */
            @Override
            public void onProgressUpdated(float s, String recordTime) {
                // The progress value s goes straight to the bar without conversion.
                progressBar.setProgress(s);     // 更新录制进度（ShotProgressBar）
            }
        });

        progressBar.setOnShotProgressListener(new ShotProgressBar.ShotProgressListener() {
            /**
             * 新增暂停录制节点
             */
            @Override
            public void onPausePointAdded() {

                // Each new pause point resets the bar's blink and posts ToggleState(true) to bus
                // subscribers.
                progressBar.resetBlink();

                EventBus.getDefault().post(new ToggleState(true));
            }

            /**
             * 暂停录制节点集合为空
             *  1.闪烁重置（ShotProgressBar）
             *  2.拍摄重置（ShotButton）
             */
            @Override
            public void onPausePointsEmptied() {
                // When the last pause point is removed, the button's segment state is refreshed
                // and ToggleState(false) is posted; a visible sticker animation restarts from the
                // beginning.
                progressBar.resetBlink();   // 1.闪烁重置
                shotButton.updateHasSegments(); // 2.拍摄重置
                EventBus.getDefault().post(new ToggleState(false));

                if (animBackground.getVisibility() == View.VISIBLE) {
                    animBackground.restartAnimation(false);
                }
            }
        });
    }

    /**
     * Fades the filter label out over 500 ms. Both the end and cancel callbacks hide it and put
     * back alpha 1 and a black shadow, so the next display starts fully visible; the start
     * callback clears the shadow colour while fading.
     */
    private Runnable hideHintTask = new Runnable() {
        @Override
        public void run() {
            if (filterNameText != null) {
                filterNameText.animate().setDuration(500).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        filterNameText.setVisibility(View.GONE);
                        filterNameText.setAlpha(1);
                        filterNameText.setShadowLayer(1, 0, 0, 0xFF000000);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        filterNameText.setVisibility(View.GONE);
                        filterNameText.setAlpha(1);
                        filterNameText.setShadowLayer(1, 0, 0, 0xFF000000);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        filterNameText.setShadowLayer(1, 0, 0, 0);
                    }
                }).start();
            }
        }
    };

    /**
     * 设置屏幕亮度
     *
     * @param enabled true：最亮 false：恢复系统亮度
     */
    private void setScreenBrightness(boolean enabled) {
        // A value of 1 forces full brightness, and -1 lets the window follow the system brightness
        // again; the change takes effect only when the attributes are set back on the window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (enabled) {
            lp.screenBrightness = 1;
        } else {
            lp.screenBrightness = -1;
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Despite its name, it only sends the no-face report; setBeautyEnabled schedules it with a
     * 3000 ms delay and cancels it.
     */
    private Runnable hideLabelTask = new Runnable() {
        /**
         * 执行时上报一次未检测到人脸
         */
        @Override
        public void run() {
            ShootStats.reportNoFace();
        }
    };

    private void setFilterLabel(int index, boolean manual) {
        // The filter is applied to the camera every time; only a manual change also shows its
        // name.
        cameraController.applyFilter(index);
        if (manual) {
            // Cancelling first runs hideHintTask's cancel callback, which hides the label, so
            // VISIBLE must be set after the cancel. Moving the 600 ms fade task makes quick
            // successive changes keep the label on screen.
            filterNameText.animate().cancel();
            filterNameText.setVisibility(View.VISIBLE);
            String name = FilterManager.getFilterName(index);
            filterNameText.setText(name);
            WorkerThreads.cancelOnMain(hideHintTask);
            WorkerThreads.runOnMainDelayed(hideHintTask, 600);
        }
    }

    private void onFilterChanged(int position) {
        // Applies the older filter by position. Position 0 hides the shot button's centre bitmap;
        // any other position shows it only when face tracking is not supported, and otherwise
        // leaves it as it was.
        cameraController.applyOldFilter(position);
        boolean isPay = FaceFeatureFlags.isFaceTrackingSupported();
        DebugLog.verbose("FaceDetect", "切换滤镜，检测当前是否已付费：" + isPay);
        if (position == 0) {
            shotButton.setShowCenterBitmap(false);
        } else {
            //如果没有权限就显示face
            if (!isPay) {
                shotButton.setShowCenterBitmap(true);
            }
        }

        filterNameText.animate().cancel();
        filterNameText.setVisibility(View.VISIBLE);
        // The label shows the filter manager's level text rather than a filter name, and it fades
        // on the same 600 ms schedule as setFilterLabel.
        String name = getResources().getString(OldFilterManager.instance.getLevelLabelRes());
        filterNameText.setText(name);
        //重置计时器
        WorkerThreads.cancelOnMain(hideHintTask);
        WorkerThreads.runOnMainDelayed(hideHintTask, 600);
    }

    /**
     * 切换闪光灯图标
     *
     * @param flashTorch
     */
    private void updateFlashIcon(String flashTorch) {
        // Alpha goes back to 1 because the front-camera state dims the button to 0.5.
        // "flash_torch" and "flash_on" share drawable y4, "flash_auto" leaves the current icon,
        // and any other value, null included, shows y3.
        flashButton.setAlpha(1.0f);
        if ("flash_torch".equals(flashTorch)) {
            flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.y4));
        } else if ("flash_on".equals(flashTorch)) {
            flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.y4));
        } else if (!"flash_auto".equals(flashTorch)) {
            flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.y3));
        }
    }

    /**
     * 回退需要判断是否有关闭的提示信息，如果有需要关闭这个提示信息
     */
    private void handleBack() {
        // A press while the close hint is visible only hides the hint; the next press sets result
        // 172, finishes the activity, and then sends the back report.
        if (closeHintView != null && closeHintView.getVisibility() == View.VISIBLE) {
            closeHintView.setVisibility(View.INVISIBLE);
            return;
        }
        activity.setResult(172);
        activity.finish();
        ShootStats.reportBack();
    }

    /**
     * 停止录制并保存视频
     */
    private void stopRecordingAndSave() {
        // SelectionState(false) is posted before the shot is finished. If the controller reports
        // an error, SelectionState(true) is posted again and resetShot throws away the recorded
        // segments instead of saving.
        EventBus.getDefault().post(new SelectionState(false));
        pauseRecording();

        /**
         * false：保存视频数据
         * true：提示打开文件失败并复原拍摄状态
         */
        if (!cameraController.hasError()) {
            LoadingOverlay.getInstance(getContext().getApplicationContext()).showTransparent(rootView, null);
            cameraController.saveVideo();
            // The record time is in milliseconds, so 4500 is reported as "4.5s", together with the
            // clip count as a string.
            ShootStats.reportShootFinish(String.valueOf(shotButton.getRecordTime() / (float) 1000) + "s", progressBar.getClipSize() + "");
        } else {
            EventBus.getDefault().post(new SelectionState(true));
            ToastUtils.showToast(getActivity(), getString(R.string.open_file_error));
            resetShot();
        }
        // Both the save and the error paths stop the preview and cancel the queued tasks of a
        // visible sticker animation.
        cameraController.stopPreview();
        if (animBackground.getVisibility() == View.VISIBLE) {
            animBackground.cancelPendingTasks();
        }
    }

    /**
     * 切换前后摄像头，并统计切换前的前后置状态
     */
    private void toggleCamera() {

        // Reports the side in use before switching: "1" for front and "2" for back.
        if (cameraController.isFrontCamera()) {
            ShootStats.reportFrontBack("1");
        } else {
            ShootStats.reportFrontBack("2");
        }
        cameraController.switchCamera();

    }

    /**
     * 后置摄像头时切换闪光灯
     */
    private void toggleFlash() {
        // Does nothing while the front camera is active.
        if (!cameraController.isFrontCamera()) {
            cameraController.toggleFlash();
        }
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    @Override
    public void dismissDialog() {
        // Waits 500 ms and then refreshes the flash button from the live camera. The front camera
        // shows it dimmed and not clickable; the back camera makes it clickable, sets the icon
        // from the flash mode, hides it while recording or paused, and restores system brightness.
        WorkerThreads.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (flashButton != null) {
                    if (cameraController.isFrontCamera()) {
                        flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.y3));
                        flashButton.setAlpha(0.5f);
                        flashButton.setClickable(false);
                    } else {
                        flashButton.setClickable(true);
                        updateFlashIcon(cameraController.getFlashMode());
                        if (cameraController.isRecording() || cameraController.isPaused()) {
                            if (flashButton != null) {
                                flashButton.setVisibility(View.INVISIBLE);
                            }
                        }
                        setScreenBrightness(false);
                    }
                }
            }
        }, 500);
    }

    @Override
    public void showFaceTip(String flashMode, boolean changed) {
        // Both arguments are ignored; the call only schedules the delayed flash-button refresh.
        dismissDialog();
    }

    public void resetTheme() {
        // Repeats resetShot's clip reset, then clears and releases the sticker animation, resets
        // the theme manager and the theme fragment's adapter found by tag, drops currentTheme and
        // restores the filter saved before the theme.
        shotButton.resetRecordState();
        shotButton.reset();
        progressBar.clearPausePoints(); // 进度条
        cameraController.discardRecording(); // 相机

        animBackground.setVisibility(View.GONE);
        animBackground.cancelPendingTasks();
        animBackground.setImageDrawable(null);
        animBackground.releaseResources();

        albumButton.setVisibility(View.VISIBLE);

        VideoThemeManager.getInstance().reset();
        VideoThemeFragment videoThemeFragment = (VideoThemeFragment) getFragmentManager().findFragmentByTag(VideoThemeFragment.class.getName());
        if (videoThemeFragment != null) {
            videoThemeFragment.resetAdapter();
        }

        currentTheme = null;    // 主题全部清空
        FilterManager.clearUserFilters();
        FilterManager.selectOriginal();
        FilterManager.getAllFilters();
        // Selects the index stored by saveLastUsedFilter, which is saved only while no theme is
        // active, and applies it without showing the label.
        FilterManager.selectFilter(FilterManager.getLastUsedFilterIndex());
        setFilterLabel(FilterManager.getSelectedIndex(), false);

        MusicDataManager.getInstance().clearSelectedStates();

    }

    public boolean isCameraBusy() {
        // True only while actually recording; a paused recording returns false here.
        return cameraController.isRecording();
    }

    public void pauseRecording() {
        shotButton.finishShot();
    }

    /**
     * 标记恢复状态为未设置
     */
    public void markResumeUnset() {
        // onResume turns this 0 into 1.
        resumeState = 0;
    }

    /**
     * 主题内容中贴图加载
     *
     * @param themeItemId
     * @param path
     */
    public void showAnimBackground(ArrayList<Integer> themeItemId, String path) {
        // A null or empty path returns before any loading. With a path, an empty index list loads
        // the animation but skips the index setup; the list must not be null once the path is
        // non-empty.
        if (path == null || path.equals("")) {
            return;
        }
        animBackground.loadAnimation(path, false, false, 0, true);
        if (themeItemId.size() == 0) {
            return;
        }
        animBackground.setIndexs(themeItemId);
        animBackground.cancelPendingTasks();
        animBackground.showPreviousFrame();
    }

    public void setJokeResourceId(int jokeResourceId) {
        this.jokeResourceId = jokeResourceId;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setShotVisible(boolean visible) {
        // Hiding affects only the shot button, while showing it also shows the album button.
        if (!visible) {
            shotButton.setVisibility(View.INVISIBLE);
        } else {
            shotButton.setVisibility(View.VISIBLE);
            albumButton.setVisibility(View.VISIBLE);
        }
    }

    public void resumeRecordingUi() {
        // Starts the camera recording with restartPending and hides the switch and back buttons
        // while it runs; the level report is sent only for a non-zero level, and the filter report
        // for any selected filter not named "Original".
        cameraController.startRecording(false, restartPending);
        progressBar.resetBlink();
        switchButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        ShootStats.reportTapShoot();
        if (OldFilterManager.instance.getLevel() != 0) {
            ShootStats.reportFilterUsedLevel(OldFilterManager.instance.getLevel());
        }

        if (!FilterManager.getSelectedFilterName().equals("Original")) {
            ShootStats.reportFilterUsed(FilterManager.getFilterName(FilterManager.getSelectedIndex()), FilterManager.getSelectedFilter().getIntensity(), FilterManager.getSelectedFilter().getFilterType(), FilterManager.getSelectedFilter().getNameResId());
        }

    }


    @Override
    public void setBeautyEnabled(boolean enabled) {
        // Controls the face tip. true hides the tip and cancels the pending no-face report; false
        // shows it and schedules the report after 3000 ms, but only on the first call or after a
        // true. For example, false, false, true, false schedules, does nothing, cancels, then
        // schedules again.
        if (initialHide && !enabled) {
            WorkerThreads.runOnMainDelayed(hideLabelTask, 3000);
            initialHide = false;
        } else if (lastHidden && !enabled) {
            WorkerThreads.runOnMainDelayed(hideLabelTask, 3000);
        } else if (enabled) {
            WorkerThreads.cancelOnMain(hideLabelTask);
        }
        lastHidden = enabled;
        // The tip change is posted to the main thread because this callback may arrive from
        // another thread.
        WorkerThreads.runOnMain(() -> tipText.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE));
    }

    public void setZoomLevel2(float level) {
        // Forwards the zoom level straight to the controller.
        cameraController.setZoom(level);
    }

    @Override
    public void onPictureTaken(Bitmap bitmap, String path) {
        // The bitmap is not used; only the saved path goes on. The 100 ms post on shotButton runs
        // face detection in mode 21, or sets the static camera-source flag to true and opens the
        // crop page.
        if (cameraMode == 21) {
            StatReporter.reportEventWithValue("c000_ageing_camera", "3");
        } else {
            StatReporter.reportEvent("c000_funny_face_shoot");
        }
        shotButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraMode == 21) {
                    detectFacesFromImage(path);
                } else {
                    FaceJokeResources.fromCamera = true;
                    openCropPage(path, true);
                }
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 168 with non-null data is handled: the saved photo path is read, the
        // source flag is set to false, and the crop page opens.
        switch (resultCode) {
            case 168:
                if (data != null) {
                    String path = data.getStringExtra("key_take_photo_save_path");
                    FaceJokeResources.fromCamera = false;
                    openCropPage(path, false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // 判断是否有高亮展示，如果有则关闭
        closeMenuIfOpen();
        // Back is handled before the permission check, so it still works while camera permission
        // is denied.
        if (v.equals(backButton)

        ) {
            if (cameraMode == 21) {
                StatReporter.reportEventWithValue("c000_ageing_camera", "5");
            }
            handleBack();
            return;
        }

        /**
         * 需要重新申请相机权限时：
         * 版本 >= 23 直接申请，否则弹框引导到设置页
         */
        if (PermissionChecker.cameraDenied && activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DebugLog.info("XYZ ", " ---申请相机权限---- ");
                ActivityCompat.requestPermissions(activity,
                        new String[]{"android.permission.CAMERA"}, PermissionChecker.CAMERA_REQUEST_CODE);
            } else {
                PermissionChecker.showPermissionDialog(activity, new ButtonDialog.ResultCallback() {
                    @Override
                    public void onResult(boolean data) {
                        if (!data) {
                            DebugLog.info("XYZ ", " ---用户点击取消，回到主页面---- ");
                            PermissionChecker.cameraDenied = true;
                        } else {
                            DebugLog.info("XYZ ", " ---用户点击设置，跳转到设置页---- ");
                            PermissionChecker.openAppSettings(activity, PermissionChecker.CAMERA_REQUEST_CODE);
                            PermissionChecker.cameraDenied = false;
                        }
                    }
                }, PermissionChecker.CAMERA_REQUEST_CODE);
            }
            return;
        }

        if (v.equals(switchButton)

        ) {
            toggleCamera();
            if (cameraMode == 21) {
                StatReporter.reportEventWithValue("c000_ageing_camera", "1");
            } else {
                StatReporter.reportEvent("c000_funny_face_turn");
            }
        } else if (v.equals(albumButton)

        ) {
            if (cameraMode == 21) {
                StatReporter.reportEventWithValue("c000_ageing_camera", "4");
            } else {
                StatReporter.reportEvent("c000_funny_face_album");
            }
            // The stats event is sent before the permission check, so it is counted even when the
            // album does not open.
            if (!albumHelper.requestPermission(1, albumButton)) {
                return;
            }
            openAlbum();
        } else if (v.getId() == R.id.ac9 || v.getId() == R.id.ac_ || v.getId() == R.id.ac8) {

            // Each of the three ids has a 200 ms interval check; if any check fails the click is
            // dropped, and otherwise the shot button is hidden.
            if (!ClickUtils.isIntervalPassed(R.id.ac9, 200L) || !ClickUtils.isIntervalPassed(R.id.ac_, 200L) || !ClickUtils.isIntervalPassed(R.id.ac8, 200L)) {
                return;
            }

            this.setShotVisible(false);

        } else if (v.equals(flashButton)) {
            // Sends the stats event and then toggles the flash, which toggleFlash skips on the
            // front camera.
            StatReporter.reportEventWithValue("c000_ageing_camera", "2");
            toggleFlash();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {


        // Mode 21 inflates one layout and every other mode another. The three calls after it must
        // keep their order: views, then state that uses those views, then listeners that use that
        // state.
        if (cameraMode == 21) {
            rootView = (ViewGroup) inflater.inflate(R.layout.dt, container, false);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.ds, container, false);
        }

        bindViews(savedInstanceState);
        initCameraState();
        bindListeners();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the joke resource id is read back here; the saved bundle also reaches the
        // controller through bindViews.
        if (savedInstanceState == null)
            return;
        jokeResourceId = savedInstanceState.getInt("key_current_joke_resource_id");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.verbose("CameraFragment", "on Destroy");
        // Releases the camera first, then the receiver registered in initCameraState, then the
        // sticker, button and progress resources, the shared old-filter manager and the theme
        // items.
        cameraController.release();
        activity.unregisterReceiver(screenReceiver);
        animBackground.setVisibility(View.GONE);
        animBackground.setImageDrawable(null);
        animBackground.releaseResources();
        shotButton.release();
        progressBar.stopDrawing();
        OldFilterManager.instance.release();

        VideoThemeManager.getInstance().clearThemeItems();
    }

    /**
     * 删除最后一段视频
     *  1.拍摄按钮上一段动作（撤销）
     *  2.进度条删除最后一个暂停节点
     *  3.清理片段
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VisibilityState state) {
        // Undoes the last segment in the button, the progress bar and the controller together so
        // all three agree; a state that is not visible is ignored.
        if (state.isVisible()) {
            shotButton.undoLastSegment();
            progressBar.removeLastPausePoint();
            cameraController.resetRecording();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears themeTimedShot, pauses the preview and finishes any shot in progress, so no clip
        // keeps recording while the screen is not in front.
        shotHelper.release();
        themeTimedShot = false;
        cameraController.pausePreview();
        shotButton.finishShot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The filter is checked again on each resume because the theme files or FilterManager's
        // static state may have changed while the screen was away.
        cameraController.resumePreview();

        if (resumeState == 0) {
            resumeState = 1;
        }

        if (currentTheme != null && currentTheme.getId() != 0 && currentTheme.getFilterPath() != null && currentTheme.hasFilter()) {


            //进到相机先判断一下当前主题所有的滤镜是否存在
            if (FilterManager.isUserFilterSelected()) {
                // If the selected user filter's file is gone, it posts EditShareThemeEvent for the
                // theme and falls back to Original with no user filters.
                if (!FileUtils.fileExists(FilterManager.getAllFilters().get(FilterManager.getSelectedIndex()).getPath())) {
                    DebugLog.warn("ContentValues", "滤镜不存在，通知主题包");
                    EventBusHelper.post(new EditShareThemeEvent(currentTheme));
                    DebugLog.warn("ContentValues", "清空主题滤镜配置");
                    FilterManager.clearUserFilters();
                    FilterManager.selectOriginal();
                }
            }

            // An empty user list is filled again with currentFilter; Original is then selected and
            // applied without a label.
            if (FilterManager.getUserFilters().size() == 0) {
                FilterManager.addUserFilter(currentFilter);
            }
            FilterManager.selectOriginal();
            setFilterLabel(FilterManager.getSelectedIndex(), false);
        } else if (currentTheme != null && currentTheme.getId() != 0 && currentTheme.getFilterPath() == null && !currentTheme.hasFilter()) {  // 无滤镜
            setFilterLabel(FilterManager.getSelectedIndex(), false);
        } else {    // 非主题
            FilterManager.selectOriginal();
            setFilterLabel(FilterManager.getSelectedIndex(), false);
        }
        // Clears the text timeline, text time and collage state on every resume.
        TextTimelineManager.getInstance().clear();
        TextTimeManager.getInstance().clear();
        CollageManager.getInstance().reset();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the joke id along with the sticker animation path and indexes under fixed keys.
        outState.putInt("key_current_joke_resource_id", jokeResourceId);
        outState.putString("anim_bg_PATH", animBackground.getAnimPath());
        outState.putIntegerArrayList("anim_bg_indexs", animBackground.getIndexs());

    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus subscriptions exist only between onStart and onStop, so events posted while the
        // screen is stopped never reach this fragment.
        cameraController.startPreview();
        EventBusHelper.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        cameraController.stopPreview();
        EventBusHelper.unregister(this);
    }

    // 主题选中，主题的id==0表示非主题
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onThemeItemSelectedEvent(EditShareThemeSelectEvent event) {
        // Runs on a background thread. The user's filter is saved only when leaving a non-theme
        // state, so moving from one theme to another keeps the filter saved before the first
        // theme.
        if (currentTheme == null || currentTheme.getId() == 0) {// 非主题状态下先保存当前滤镜
            FilterManager.saveLastUsedFilter();
        }
        currentTheme = event.getThemeItem();

        // A real theme (id not 0) turns the button's and bar's shot-time mode off, and no theme
        // turns it on.
        WorkerThreads.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (currentTheme != null && currentTheme.getId() != 0) {
                    shotButton.setShotTimeMode(false);
                    progressBar.setShotTime(false);
                } else {
                    shotButton.setShotTimeMode(true);
                    progressBar.setShotTime(true);
                }
            }
        });

        if (currentTheme.getFilterPath() != null && currentTheme.hasFilter()) {
            // Reads the theme's cfg.json line by line into one string and takes "filter_name" from
            // the parsed JSON.
            final String configPath = currentTheme.getFilterPath() + File.separator + "cfg.json";
            File file = new File(configPath);
            if (file.exists()) {
                try {
                    BufferedReader br;
                    StringBuilder strBuilder = new StringBuilder();
                    br = new BufferedReader(new FileReader(file));
                    String line;
                    while ((line = br.readLine()) != null) {
                        strBuilder.append(line);
                        strBuilder.append('\n');
                    }
                    br.close();
                    JSONObject jsonObject = new JSONObject(strBuilder.toString());
                    final String filterName = jsonObject.optString("filter_name");

                    currentFilter = new FilterBean();
                    currentFilter.setSelected(true);
                    currentFilter.setLocal(false);
                    currentFilter.setName(currentTheme.getName());
                    currentFilter.setIconPath(currentTheme.getIcon());
                    // Takes the first file in the theme folder whose lower-cased name contains the
                    // lower-cased filter name; for example, "Warm" matches "warm_a.png". With no
                    // match the path is left unset and the existence check below decides.
                    final String[] filterList = new File(currentTheme.getFilterPath()).list();
                    for (String themeFilter : filterList) {
                        if (themeFilter.toLowerCase().contains(filterName.toLowerCase())) {
                            currentFilter.setPath(currentTheme.getFilterPath() + File.separator + new File(themeFilter).getPath());
                            break;
                        }
                    }
                    DebugLog.verbose("ContentValues", "服务器下发的主题滤镜地址为：" + currentFilter.getPath());
                    //用过滤镜之后要判断一下是否还存在
                    if (FileUtils.fileExists(currentFilter.getPath())) {
                        FilterManager.clearUserFilters();
                        FilterManager.addUserFilter(currentFilter);
                        final int index = FilterManager.indexOfFilter(currentFilter.getName());
                        if (index != -1) {
                            WorkerThreads.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    FilterManager.selectFilter(index);
                                    setFilterLabel(index, false);
                                }
                            });
                        } else {
                            DebugLog.verbose("ContentValues", "wrong filter setting, handle as no filter");
                            FilterManager.clearUserFilters();
                            FilterManager.selectOriginal();
                            setFilterLabel(FilterManager.getSelectedIndex(), false);
                            DebugLog.warn("ContentValues", "该滤镜名在本地和服务器滤镜列表都找不到！");
                            DebugLog.warn("ContentValues", "主题包有问题，通知主题处理模块");
                            EventBusHelper.post(new EditShareTimeEvent(currentTheme.getId()));
                        }
                    } else {
                        // A configured filter with no file behind it posts EditShareThemeEvent and
                        // leaves the current filter as it is.
                        DebugLog.warn("ContentValues", "服务器已经配置了滤镜，但是文件夹下滤镜不存在，重新下载主题");
                        EventBusHelper.post(new EditShareThemeEvent(currentTheme));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DebugLog.warn("ContentValues", "主题包有问题，通知主题处理模块");
                    EventBusHelper.post(new EditShareThemeEvent(currentTheme));
                    WorkerThreads.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.warn("ContentValues", "主题包有问题，清空主题滤镜，恢复成原图（不添加滤镜）");
                            FilterManager.clearUserFilters();
                            FilterManager.selectOriginal();
                            setFilterLabel(FilterManager.getSelectedIndex(), false);
                        }
                    });
                }
            } else {
                // Without cfg.json only EditShareThemeEvent is posted; the filter selection does
                // not change.
                DebugLog.warn("ContentValues", "逻辑配置文件不存在,通知管理模块重新下载");
                EventBusHelper.post(new EditShareThemeEvent(currentTheme));
            }
        } else {

            WorkerThreads.runOnMain(new Runnable() {
                @Override
                public void run() {

                    // A theme with no resources at all selects Original; a theme that has other
                    // resources but no filter also selects Original and then index 0. Either way
                    // the result is applied without a label.
                    if (isThemeEmpty(currentTheme)) {
                        DebugLog.warn("ContentValues", "取消滤镜选中");
                        FilterManager.clearUserFilters();
                        DebugLog.warn("ContentValues", "恢复成未选择主题之前的滤镜，滤镜名为：" + FilterManager.getLastUsedFilterName());
                        FilterManager.selectOriginal();
                    } else {
                        DebugLog.warn("ContentValues", "当前主题没有滤镜。清空主题滤镜，恢复成原图（不添加滤镜）");
                        FilterManager.clearUserFilters();
                        FilterManager.selectOriginal();
                        FilterManager.selectFilter(0);
                    }
                    setFilterLabel(FilterManager.getSelectedIndex(), false);

                }
            });

        }

        if (activity != null) {
            // Uses the event's item rather than currentTheme, so a newer event that replaces
            // currentTheme does not change what these posted tasks load.
            if (event.getThemeItem().getAnimBgPath() != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animBackground.loadAnimation(event.getThemeItem().getAnimBgPath(), false, event.getThemeItem().isDownloadedRecently(), 0, true);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animBackground.cancelPendingTasks();
                        animBackground.setImageDrawable(null);
                        animBackground.setVisibility(View.GONE);
                        // Releases the resources after 3000 ms only if nothing has been loaded or
                        // shown in the meantime, so a new theme picked within 3 s keeps them.
                        animBackground.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (animBackground.getDrawable() == null && animBackground.getVisibility() != View.VISIBLE) {
                                    animBackground.releaseResources();
                                }
                            }
                        }, 3000);
                    }
                });
            }
        }
    }

    @Override
    public void setCountdown(long time) {
        // Zero marks recording inactive. A non-zero time adjusts the sticker animation only on the
        // change from inactive: with no clips it restarts a pending animation, otherwise it
        // resumes one that has nothing pending from the current frame.
        if (time == 0) {
            shotButton.setRecordingActive(false);
        } else {
            if (!shotButton.isRecordingActive()) {
                if (progressBar.getClipSize() == 0) { // 尚未录制片段时关闭动画
                    if (animBackground.getVisibility() == View.VISIBLE && animBackground.hasPendingAnimation()) {
                        animBackground.restartAnimation(false);
                    }
                } else {
                    if (animBackground.getVisibility() == View.VISIBLE && !animBackground.hasPendingAnimation()) {
                        animBackground.resumeFromCurrentFrame();
                    }
                }
            }
            shotButton.setRecordingActive(true);
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        // Returns the live host from the fragment, which may be null once detached, unlike the
        // activity field.
        return getActivity();
    }

    @Override
    public void onPreviewSizeChanged(CameraConfig config) {
        // The layout change is posted to the main thread and uses the configured preview width and
        // height.
        WorkerThreads.runOnMain(new Runnable() {
            @Override
            public void run() {
                CameraPreViewLayout layout = previewLayout;
                CameraController.CameraMode size = config.previewSize;
                layout.layoutPreview(size.width, size.height);
            }
        });
    }

    public boolean closeMenuIfOpen() {
        // The blink resets in both cases; the return value is whatever nextBlinkPhase reports, and
        // onClick ignores it.
        if (progressBar.nextBlinkPhase()) {
            progressBar.resetBlink();
            return true;
        } else {
            progressBar.resetBlink();
            return false;
        }
    }

    /**
     * 视频打开失败
     *
     * @param pathHolder
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PathHolder pathHolder) {
        // Reports failure code 1 with the path, then shows a short toast.
        ShootStats.reportShootFail(1, pathHolder.getPath());
        Toast.makeText(getContext(), R.string.video_edit_open_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * 选择滤镜
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareIndexEvent event) {
        // Selecting by index shows the filter name; the choice is saved as the last used filter
        // only while no theme is active, so theme filters never overwrite it.
        FilterManager.selectFilter(event.getIndex());
        setFilterLabel(event.getIndex(), true);

        // 非主题状态下保存用户选择的滤镜
        if (currentTheme == null || currentTheme.getId() == 0) {
            FilterManager.saveLastUsedFilter();
        }
    }

    @Override
    public void showCapturedBitmap(Bitmap bitmap, int maskResId) {

    }

    /**
     * The preview size reaches this screen through onPreviewSizeChanged.
     */
    @Override
    public void onCameraInfo(NamedMode namedMode) {
    }

    @Override
    public void finishRecording() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FilterSelectedEvent filterSelectedEvent) {
        // Passes the position of the older filter list on to onFilterChanged.
        this.onFilterChanged(filterSelectedEvent.getPosition());
    }

}
