/*
 * Runs the camera shooting screen: it builds the preview, wires the on-screen controls to a
 * CameraController, and records a video as a series of clips whose pause points ShotProgressBar
 * keeps and whose elapsed time ShotButton holds. Taps, swipes and theme or filter events change
 * the active filter, theme music and animated background, while ShotButton's listener starts and
 * stops each clip through the controller. Tapping the capture button saves the video, and
 * ShotResultReceiver then checks the spliced file and opens the editor or resets the screen.
 * onCreateView must call initViews, then initData, then setListeners, because each step uses views
 * that the step before it found.
 */
package com.video.master.function.shot;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import app.filter.manager.FilterBean;
import app.filter.manager.FilterManager;
import app.permission.PermissionChecker;
import app.permission.PermissionRequest;
import app.prefs.AbTestStore;

import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.camera.CameraController;
import com.video.master.camera.CameraRouter;
import com.video.master.camera.FocusOverlay;
import com.video.master.camera.NamedMode;
import com.video.master.camera.ProcessVideoService2;
import com.video.master.camera.view.RedDotView;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.TipDialog;
import com.video.master.face.FaceFeatureFlags;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.animbackground.AnimBgImageView;
import com.video.master.function.edit.collage.CollageManager;
import com.video.master.function.edit.download.VideoThemeManager;
import com.video.master.function.edit.filter.CameraFilterFragment;
import com.video.master.function.edit.music.AudioPlayer;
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
import com.video.master.function.edit.view.FloatingWindowTip;
import com.video.master.function.home.MainActivity;
import com.video.master.function.share.ClickScaleImageView;
import com.video.master.function.shot.event.PathHolder;
import com.video.master.function.shot.event.SelectionState;
import com.video.master.function.shot.event.ToggleState;
import com.video.master.function.shot.event.VisibilityState;
import com.video.master.function.shot.view.PointerBubbleView;
import com.video.master.function.shot.view.ShotButton;
import com.video.master.function.shot.view.ShotProgressBar;
import com.video.master.function.shot.view.ThemeGifView;
import com.video.master.function.shot.view.TouchGestureListener;
import com.video.master.gpuimage.filter.older.FilterSelectedEvent;
import com.video.master.gpuimage.filter.older.OldFilterChooseFragment;
import com.video.master.gpuimage.filter.older.OldFilterManager;
import com.video.master.greendao.entity.NewThemeItemBean;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CameraFragment extends BaseFragment implements View.OnClickListener, ShootCallback {
    /**
     * Inflated layout root. Views are looked up in it, and the loading overlay and countdown tip
     * are attached to it.
     */
    private ViewGroup rootView;

    private GLSurfaceView glSurfaceView;

    private ImageView switchCameraIcon;
    private ClickScaleImageView flashButton;
    private ImageView filterIcon;
    private ImageView deleteIcon;
    private ImageView closeIcon;
    private PointerBubbleView pointerBubbleView;

    private ShotButton shotButton;

    private CameraController cameraController;
    private CameraPreViewLayout previewLayout;

    private FocusOverlay focusOverlay;

    private TipDialog confirmDeleteDialog;
    private TipDialog discardShotDialog;

    private ShotProgressBar shotProgressBar;
    private RedDotView redDotView;

    /**
     * Passed to cameraController.startRecording for each clip. It is recomputed in
     * onStartRecording: reset to false on the first clip, and on later clips set true when the
     * controller's current zoom differs from the value stored in filterIndexBefore.
     */
    private boolean filterChanged = false;

    private FloatingWindowTip floatingTip;

    private ClickScaleImageView recordCaptureButton;

    /**
     * A single Toast created once in initData. Its text is replaced before each show, so repeated
     * presses on the disabled capture button reuse one toast instead of creating new ones.
     */
    private Toast toast;
    /**
     * Set true when a clip stops and false when showRecordingUi begins one. setCountdown turns on
     * the blinking red dot only while this is false.
     */
    private boolean recordingStarted = false;
    private boolean frontCameraSelected = false;
    private ImageView shotModeIcon;
    private AnimBgImageView animBgView;

    private ShotResultReceiver shotResultReceiver;

    /**
     * Set when a clip is force-stopped on time-out. The next save-success broadcast then only
     * clears it and calls saveVideo again, instead of validating the file and opening the editor.
     */
    private boolean pendingDiscard = false;

    private TextView titleText;
    private AbTestStore prefsStore;
    private int lastTouchMode;
    /**
     * A null theme or a theme with id 0 counts as no real theme. That state decides the shot time
     * mode, whether swipes save the last-used filter, and which filter branch onResume takes.
     */
    private VideoThemeItemBean currentTheme;
    /**
     * Set by the fetchNewTheme callback when a server theme qualifies for the notification. Its id
     * is written under themes_last_id when recording starts and when the theme preview is clicked.
     */
    private NewThemeItemBean newThemeBean;
    private ThemeGifView themeGifView;
    /**
     * Debounces the capture, filter and old-filter buttons through isFastClick, so a double tap
     * does not save twice or open a fragment twice.
     */
    private ClickFilter clickGuard;
    private MainActivity mainActivity;
    /**
     * True from the granted record permission until the countdown finishes or is cancelled. While
     * true, filter swipes are ignored and onPause cancels the countdown.
     */
    private boolean countingDown = false;
    private boolean pausedFlag = false;
    private int themeStartId = -1;
    private View oldFilterButtonContainer;
    private View bottomBarContainer;
    /**
     * -1 means idle. resetResumeFlag sets it to 0, and the next onResume then moves it to 1 and
     * performs one click on oldFilterButtonContainer.
     */
    private int resumeClickDone = -1;
    /**
     * Holds the controller's getCurrentZoom value, captured when the first clip starts. Later clip
     * starts compare against it to compute filterChanged.
     */
    private int filterIndexBefore;
    /**
     * Chooses between VISIBLE/INVISIBLE and GONE each time oldFilterButtonContainer is toggled.
     * With the false value set in initData, every branch leaves the container GONE.
     */
    private boolean showDeleteFlag = false;
    private boolean recordedFlag;
    private long lastShotTime;
    /**
     * Acquired when a clip starts, restarted when a clip stops, and released in onPause.
     */
    private PlaybackTimer playbackTimer;
    /**
     * Theme filter built from the theme's cfg.json in onThemeItemSelectedEvent. onResume adds it
     * back when the user filter list is empty.
     */
    private FilterBean filterItem;

    /**
     * A non-null value means a theme track is active. Code checks this path before it pauses,
     * resumes, restarts or seeks themeMusic.
     */
    private String themeMusicPath;
    private AudioPlayer themeMusic;

    /**
     * On screen-on it calls cameraController.surfaceCreated(null), so the preview surface is set
     * up again after the display wakes.
     */
    private ScreenOnReceiver screenOnReceiver;

    /**
     * Fades titleText out over 500 ms, with its shadow made transparent during the fade. The end
     * and cancel callbacks both hide the text and restore alpha 1 and a black shadow. Because
     * setFilterWithDelay calls animate().cancel() first, the cancel path hides the text, and
     * setFilterWithDelay then makes it visible again at full opacity.
     */
    private Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            if (titleText != null) {
                titleText.animate().setDuration(500).alpha(0).setListener(new
                        AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                titleText.setVisibility(View.GONE);
                                titleText.setAlpha(1);
                                titleText.setShadowLayer(1, 0, 0,
                                        Color.BLACK);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                titleText.setVisibility(View.GONE);
                                titleText.setAlpha(1);
                                titleText.setShadowLayer(1, 0, 0,
                                        Color.BLACK);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                titleText.setShadowLayer(1, 0, 0, Color.TRANSPARENT);
                            }
                        }).start();
            }
        }
    };


    /**
     * Reports a no-face statistic. setBeautyEnabled schedules it 3 s after beauty turns off and
     * cancels it when beauty turns on.
     */
    private Runnable keepScreenRunnable = new Runnable() {
        @Override
        public void run() {

            ShootStats.reportNoFace();
        }
    };

    /**
     * Starts at 1 and is overwritten by saveFilterIndex. onResume selects this index when a real
     * theme with its own filter is active.
     */
    private int defaultFilterIndex = 1;


    /**
     * Torch and on share one drawable. Auto leaves the current drawable unchanged, and any other
     * value, including off, shows the second drawable. Alpha goes back to 1 because dismissDialog
     * dims the button to 0.5 on the front camera.
     */
    private void updateFlashIcon(String value) {
        flashButton.setAlpha(1f);
        if ("flash_torch".equals(value)) {
            flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.a95));
        } else if ("flash_on".equals(value)) {
            flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.a95));
        } else if ("flash_auto".equals(value)) {
        } else {
            flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.a94));
        }

    }

    /**
     * With at least one recorded clip, it asks for confirmation through confirmDeleteDialog.
     * Otherwise it finishes the activity with result code 172 and an exit animation. The back
     * statistic is reported in both cases.
     */
    private void onBackPressedAction() {
        if (shotProgressBar.getClipSize() > 0) {
            showDiscardDialog();
        } else {
            mainActivity.setResult(172);
            mainActivity.finish();
            mainActivity.overridePendingTransition(0, R.anim.at);
        }
        ShootStats.reportBack();
    }

    /**
     * Runs 3000 ms in 1000 ms steps. Each tick shows the remaining value in the floating tip and
     * pulses it. On finish it restores the shot controls, clears countingDown and hands control to
     * shotButton.endShot().
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(int msUntilFinished) {
            floatingTip.setMessage(msUntilFinished + "");
            floatingTip.playScaleAnimation();
        }

        @Override
        public void onFinish() {
            floatingTip.dismiss();
            countingDown = false;
            shotButton.setVisibility(View.VISIBLE);
            redDotView.setVisibility(View.VISIBLE);
            shotProgressBar.setVisibility(View.VISIBLE);
            recordCaptureButton.setVisibility(View.VISIBLE);
            ShootStats.reportCountDownOne();
            shotButton.endShot();
        }
    };

    /**
     * Posts SelectionState(false) to lock selection, then stops the shot UI. Without a controller
     * error it covers the screen with the loading overlay and saves the video; the result comes
     * back through ShotResultReceiver. On error it unlocks selection, shows a toast and resets all
     * clips. The preview is stopped in both branches.
     */
    private void onShotClicked() {
        EventBus.getDefault().post(new SelectionState(false));
        pauseShotUi();
        if (!cameraController.hasError()) {

            LoadingOverlay.getInstance(getContext().getApplicationContext()).showTransparent
                    (rootView, null);
            cameraController.saveVideo();
            RedDotView redDotView = this.redDotView;
            redDotView.setBlinkEnabled(false);
            ShootStats.reportShootFinish((shotButton.getRecordTime() / 1000f) + "s", (shotProgressBar.getClipSize() + ""));
            recordCaptureButton.setClickable(false);
        } else {
            EventBus.getDefault().post(new SelectionState(true));
            ToastUtils.showToast(getActivity(), getString(R.string.open_file_error));
            resetAfterDiscard();
        }
        // The preview stops whether the save started or failed, and the animated background's
        // pending tasks are dropped if it is showing.
        cameraController.stopPreview();
        if(animBgView.getVisibility()==View.VISIBLE)
        {
            animBgView.cancelPendingTasks();
        }
    }

    private void toggleSomething() {
        showDeleteDialog();
    }

    /**
     * Does nothing on the front camera. The statistic records the mode before the toggle: 2 when
     * the torch was on, 1 otherwise.
     */
    private void onFlashClicked() {
        if (!cameraController.isFrontCamera()) {
            String mode = cameraController.getFlashMode();
            if (mode.equals("flash_torch"))
                ShootStats.reportCountDown(2, 2);
            else {
                ShootStats.reportCountDown(2, 1);
            }
            cameraController.toggleFlash();
        }
    }

    /**
     * Reports "1" when leaving the front camera and "2" when leaving the back camera, then
     * switches.
     */
    private void onSwitchCameraClicked() {
        if (cameraController.isFrontCamera()) {
            ShootStats.reportFrontBack("1");
        } else {
            ShootStats.reportFrontBack("2");
        }
        cameraController.switchCamera();
    }

    private void onFilterClicked() {
        openOldFilterChooser();
    }

    /**
     * Called from every onStart. It builds 100 ms fade-in and fade-out animators for the action
     * section and a second pair shared by four containers, then lets showTimeCountdown install the
     * separate flash container transition.
     */
    private void setupLayoutTransitions() {
        Animator disappearing = ObjectAnimator.ofPropertyValuesHolder(recordCaptureButton,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        disappearing.setDuration(100);
        disappearing.setInterpolator(new AccelerateDecelerateInterpolator());

        Animator appearing = ObjectAnimator.ofPropertyValuesHolder(recordCaptureButton,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        appearing.setDuration(100);
        appearing.setInterpolator(new AccelerateDecelerateInterpolator());


        LayoutTransition actionSectionTransition = new LayoutTransition();
        actionSectionTransition.setAnimator(LayoutTransition.APPEARING, appearing);
        actionSectionTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearing);

        RelativeLayout actionSectionContainer = (RelativeLayout) rootView.findViewById(R.id.h9);
        actionSectionContainer.setLayoutTransition(actionSectionTransition);

        // A single containerTransition instance is set on the bottom, top, right and thumbnail
        // containers below.
        Animator containerDisappearing = ObjectAnimator.ofPropertyValuesHolder(recordCaptureButton,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        containerDisappearing.setDuration(100);
        containerDisappearing.setInterpolator(new AccelerateDecelerateInterpolator());

        Animator containerAppearing = ObjectAnimator.ofPropertyValuesHolder(recordCaptureButton,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        containerAppearing.setDuration(100);
        containerAppearing.setInterpolator(new AccelerateDecelerateInterpolator());
        LayoutTransition containerTransition = new LayoutTransition();
        containerTransition.setAnimator(LayoutTransition.APPEARING, containerAppearing);
        containerTransition.setAnimator(LayoutTransition.DISAPPEARING, containerDisappearing);

        RelativeLayout containerBottom = (RelativeLayout) rootView.findViewById(R.id.i7);
        containerBottom.setLayoutTransition(containerTransition);
        LinearLayout containerTop = (LinearLayout) rootView.findViewById(R.id.a9p);
        containerTop.setLayoutTransition(containerTransition);
        LinearLayout containerRight = (LinearLayout) rootView.findViewById(R.id.a57);
        containerRight.setLayoutTransition(containerTransition);
        RelativeLayout thumbnailPreviewContainer = (RelativeLayout) rootView.findViewById(R.id.a58);
        thumbnailPreviewContainer.setLayoutTransition(containerTransition);

        showTimeCountdown();
    }

    /**
     * Restores the last-used filter and shows its name only when it is not the original filter. It
     * then registers the save-success and screen-on receivers, which onDestroy unregisters, and
     * asks for a new theme to advertise.
     */
    private void initData() {
        mainActivity = (MainActivity) getActivity();
        playbackTimer = new PlaybackTimer(mainActivity);
        FilterManager.selectFilter(FilterManager.getLastUsedFilterIndex());
        final boolean hasOriginalFilterSelected = FilterManager.getSelectedFilterName().equals
                (getContext().getString(R.string.filter_original));
        setFilterWithDelay(FilterManager.getSelectedIndex(), !hasOriginalFilterSelected);

        shotResultReceiver = new ShotResultReceiver();
        IntentFilter intentFilter = new IntentFilter("action_video_save_suc");
        mainActivity.registerReceiver(shotResultReceiver, intentFilter);
        screenOnReceiver = new ScreenOnReceiver();
        IntentFilter filterOn = new IntentFilter();
        filterOn.addAction(Intent.ACTION_SCREEN_ON);
        mainActivity.registerReceiver(screenOnReceiver, filterOn);
        toast = Toast.makeText(WowApplication.getApp(), "", Toast.LENGTH_SHORT);
        prefsStore = AppManager.getInstance().getPrefStore();
        clickGuard = new ClickFilter();
        VideoThemeManager.getInstance().fetchNewTheme(new VideoThemeManager.NewThemeCallback() {
            @Override
            public void onNewThemeLoaded(final NewThemeItemBean bean) {
                // themes_last_id is read with getLong and notification_new_theme_id with getInt.
                // Both use -1 when the key is absent.
                long currentNewThemeId = prefsStore.getLong("themes_last_id", -1);
                long notificationNewThemeId = prefsStore.getInt("notification_new_theme_id", -1);
                DebugLog.warn("NewTheme", "上次获取的新主题id为 ：" + currentNewThemeId + "(初始值为-1)");
                if (bean != null) {
                    DebugLog.warn("NewTheme", "获取到的新主题相关数据 : " + bean.toString());
                    // Because && binds tighter than ||, a stored id of -1 always qualifies.
                    // Otherwise the bean qualifies only when its id differs from both stored ids
                    // and the two stored ids differ. Example: stored 5, notification 7, bean 8
                    // qualifies; stored 5 and bean 5 does not.
                    if (currentNewThemeId == -1 || currentNewThemeId != bean.getId() && notificationNewThemeId != bean.getId() && currentNewThemeId != notificationNewThemeId) {
                        DebugLog.warn("NewTheme", "当前获取的新主题id和先前保存的新主题id不一致，显示新主题的notifcation和新主题效果图");
                        newThemeBean = bean;
                        if (newThemeBean.getName() != null) {
                            // The preview is shown only when the theme folder does not exist yet
                            // and main_show_notification_view is true. The view work is posted
                            // with runOnUiThread.
                            if (!FileUtils.fileExists(StorageUtils.getThemeDir() + File.separator + bean.getName())) {
                                DebugLog.warn("NewTheme", "该主题在本地不存在");
                                boolean mainShowNotificationFlag = prefsStore.getBoolean("main_show_notification_view", false);
                                DebugLog.warn("NewTheme", "是否点击过主题icon:" + (!mainShowNotificationFlag));
                                if (mainShowNotificationFlag) {
                                    DebugLog.warn("NewTheme", "满足所有条件，开始显示新主题示意图");
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            themeGifView.setNotificationVisible(true);
                                            themeGifView.setRenderingsViewUrl(Collections.singletonList(bean.getDisplayIcon()));
                                        }
                                    });
                                } else {
                                    DebugLog.warn("NewTheme", "点击过主题icon了，不显示新主题示意图");
                                }
                            } else {
                                DebugLog.warn("NewTheme", "该主题：" + newThemeBean.getName() + "在本地文件夹存在，不显示新主题示意图");
                            }
                        }
                    } else {
                        DebugLog.warn("NewTheme", "当前获取的新主题id和先前保存的新主题id一样，不显示新主题的notifcation和新主题效果图");
                    }

                }

            }
        });
        VideoThemeManager.getInstance().loadThemeList(true, null);
        // Sets the progress delay to 500 and hides the old-filter and bottom bar containers until
        // later code makes them visible.
        shotButton.setSendProgressDelay((short) 500);
        showDeleteFlag = false;
        oldFilterButtonContainer.setVisibility(View.GONE);
        bottomBarContainer.setVisibility(View.GONE);
    }

    /**
     * The CameraRouter is bound to this fragment before the controller is built, so controller
     * callbacks reach the ShootCallback methods below. The touch listener bodies run only on
     * touch, after the rest of this method has assigned the later fields they read.
     */
    private void initViews(Bundle savedInstanceState) {


        previewLayout = (CameraPreViewLayout) rootView.findViewById(R.id.a5h);
        glSurfaceView = (GLSurfaceView) rootView.findViewById(R.id.a5g);
        focusOverlay = (FocusOverlay) rootView.findViewById(R.id.a5f);

        CameraRouter cameraRouter = new CameraRouter();
        cameraRouter.bindController(this);
        cameraController = new CameraController(cameraRouter, savedInstanceState, glSurfaceView, focusOverlay, 0);
        focusOverlay.setPreview(cameraController);

        focusOverlay.setOnTouchListener(new TouchGestureListener(getContext()) {
            @Override
            public void onTapAt(int x, int y) {
                // Focus statistics use "2" while recording, "3" when clips exist but recording is
                // paused, and "1" when idle.
                cameraController.focusAt(x, y);
                if (cameraController.isRecording()) {
                    ShootStats.reportFocusing("2");
                } else if (shotProgressBar.getClipSize() > 0) {
                    ShootStats.reportFocusing("3");
                } else {
                    ShootStats.reportFocusing("1");
                }
            }

            @Override
            public void onDownAt(int x, int y) {
                DebugLog.info("Previewtom", "ModeState:" + shotButton.getModeState());
                // A finger-down focuses at once only when ShotButton's mode state is 2. In other
                // states focus waits for a completed tap.
                if (shotButton != null && shotButton.getModeState() == 2) {
                    cameraController.focusAt(x, y);
                    if (cameraController.isRecording()) {
                        ShootStats.reportFocusing("2");
                    } else if (shotProgressBar.getClipSize() > 0) {
                        ShootStats.reportFocusing("3");
                    } else {
                        ShootStats.reportFocusing("1");
                    }
                }
            }

            @Override
            public void onSwipeLeft() {
                // Swipes change the filter only when nothing is recorded, no countdown is running
                // and the capture button is hidden. The choice is saved as last used only when no
                // real theme is active, so a theme filter does not overwrite the user's own
                // filter.
                if (shotButton.getRecordTime() == 0 && !countingDown && recordCaptureButton.getVisibility() != View.VISIBLE) {
                    FilterManager.selectNext();
                    setFilterWithDelay(FilterManager.getSelectedIndex(), true);
                    if (currentTheme == null || currentTheme.getId() == 0){
                        FilterManager.saveLastUsedFilter();
                    }
                    lastTouchMode = 1;
                }
            }

            @Override
            public void onSwipeRight() {
                if (shotButton.getRecordTime() == 0 && !countingDown && recordCaptureButton.getVisibility() != View.VISIBLE) {
                    FilterManager.selectPrevious();
                    setFilterWithDelay(FilterManager.getSelectedIndex(), true);
                    if (currentTheme == null || currentTheme.getId() == 0){
                        FilterManager.saveLastUsedFilter();
                    }
                    lastTouchMode = 1;
                }
            }
        });

        // Views after this point are looked up after the touch listener is created. The listener
        // still reaches them because it reads the fields only when it runs.
        shotProgressBar = (ShotProgressBar) rootView.findViewById(R.id.a5i);
        redDotView = (RedDotView) rootView.findViewById(R.id.a5j);
        floatingTip = new FloatingWindowTip(getActivity());
        recordCaptureButton = ((ClickScaleImageView) rootView.findViewById(R.id.a5_));

        deleteIcon = (ImageView) rootView.findViewById(R.id.a0d);
        shotButton = (ShotButton) rootView.findViewById(R.id.a59);

        switchCameraIcon = (ImageView) rootView.findViewById(R.id.a5m);
        filterIcon = ((ImageView) rootView.findViewById(R.id.ac6));
        closeIcon = (ImageView) rootView.findViewById(R.id.a56);
        shotModeIcon = (ImageView) rootView.findViewById(R.id.a5c);
        flashButton = (ClickScaleImageView) rootView.findViewById(R.id.a5e);
        rootView.findViewById(R.id.a58);
        themeGifView = (ThemeGifView) rootView.findViewById(R.id.a5n);
        confirmDeleteDialog = new TipDialog(getActivity(), true);
        discardShotDialog = new TipDialog(getActivity(), true);

        flashButton.setBackgroundColor(Color.TRANSPARENT);
        titleText = (TextView) rootView.findViewById(R.id.a5d);
        animBgView = (AnimBgImageView) rootView.findViewById(R.id.d9);
        hintText = (TextView) rootView.findViewById(R.id.a55);
        oldFilterButtonContainer = rootView.findViewById(R.id.ac5);
        bottomBarContainer = rootView.findViewById(R.id.ac4);
    }

    /**
     * True when the theme has no filter, music, animated background or face sticker path. The
     * no-filter branch uses this to tell an empty selection, which restores the last-used filter,
     * from a theme that lacks only a filter, which falls back to the original filter.
     */
    private boolean isThemeEmpty(VideoThemeItemBean theme) {
        return theme.getFilterPath() == null && theme.getMusicPath() == null && theme.getAnimBgPath() == null && theme.getFaceStickerPath() == null;
    }

    /**
     * When the aging level is 0, it first applies level 1 and refreshes an open chooser fragment.
     * Then it hides the shot controls and opens the chooser.
     */
    private void openOldFilterChooser() {
        cameraController.prepareOldFilter();
        int currentLevel = OldFilterManager.instance.getLevel();
        if (currentLevel == 0) {
            applyOldFilter(1);
            OldFilterChooseFragment fragment = (OldFilterChooseFragment) getFragmentManager().findFragmentByTag
                    (OldFilterChooseFragment.class.getName());
            if (fragment != null) {
                fragment.refreshFilters();
            }
        }
        setControlsVisible(false);
        startFragment(OldFilterChooseFragment.class, null);
    }

    /**
     * Used after a failed save or an invalid spliced file. It clears all clips and pause points,
     * discards the controller's recording, and returns the capture and delete controls to their
     * idle state.
     */
    private void resetAfterDiscard() {
        shotButton.resetRecordState();
        shotButton.reset();
        shotProgressBar.clearPausePoints();
        cameraController.discardRecording();
        redDotView.setVisibility(View.INVISIBLE);
        recordCaptureButton.setClickable(false);
        recordCaptureButton.setImageResource(R.drawable.acg);
        filterIcon.setVisibility(View.VISIBLE);
        oldFilterButtonContainer.setVisibility(showDeleteFlag ? View.VISIBLE : View.GONE);
        themeGifView.setVisibility(View.VISIBLE);
        deleteIcon.setClickable(true);
        deleteIcon.setAlpha(1.0f);
    }

    private void setListeners() {
        recordCaptureButton.setOnClickListener(this);
        recordCaptureButton.setClickable(false);
        switchCameraIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        shotModeIcon.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        shotButton.setOnClickListener(this);
        themeGifView.setOnClickListener(this);
        oldFilterButtonContainer.setOnClickListener(this);

        // Each layout change posts the new height (bottom - top) to the preview layout, so the
        // preview's aspect fitting follows size changes.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int
                    oldLeft, int oldTop, int oldRight, final int oldBottom) {
                WorkerThreads.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        previewLayout.setScreenHeight(bottom - top);
                    }
                });
            }
        });
        shotButton.setOnShotListener(new ShotButton.ShotListener() {
            @Override
            public void onStartRecording(boolean forceSwitch) {
                playbackTimer.acquire();
                recordCaptureButton.setVisibility(View.VISIBLE);
                themeGifView.hideNotification();
                if (forceSwitch) {
                    onShotClicked();
                    DebugLog.warn("CameraFragment", "on time out continue to click");
                } else {
                    if (shotProgressBar.getClipSize() == 0) {
                        filterChanged = false;
                        filterIndexBefore = cameraController.getCurrentZoom();
                        if (pausedFlag && currentTheme != null && currentTheme.getId() != 0
                                && themeStartId == currentTheme.getId()) {
                            ShootStats.reportPushShoot();
                            pausedFlag = false;
                        }
                    } else {
                        filterChanged = (filterIndexBefore != cameraController.getCurrentZoom()) ? true : false;
                    }
                    shotButton.startTimer();
                    showRecordingUi();
                }
                if (newThemeBean != null) {
                    prefsStore.setLong("themes_last_id", newThemeBean.getId());
                }
                // Theme shoot statistics are sent only for the first clip of a named theme. The
                // theme filter statistic is added only when no user filter is selected.
                if (shotProgressBar.getClipSize() == 0 && currentTheme != null && currentTheme.getName() != null) {
                    ShootStats.reportThemeShoot(currentTheme.getId(), currentTheme.getName());
                    if (!FilterManager.isUserFilterSelected())
                        ShootStats.reportThemeFilterChange(currentTheme.getId(), FilterManager.getSelectedFilterName(), FilterManager.getSelectedFilter().getFilterType(),
                                FilterManager.getSelectedFilter().getFilterId());
                }
            }

            @Override
            public void onRecordStopped(long dt, boolean forceSwitch) {
                playbackTimer.restartTimer();
                recordingStarted = true;
                cameraController.finishCapture();
                shotProgressBar.addPausePoint(dt);
                shotModeIcon.setVisibility(View.VISIBLE);
                redDotView.setVisibility(View.VISIBLE);
                redDotView.setBlinkEnabled(false);
                switchCameraIcon.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.VISIBLE);
                closeIcon.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.VISIBLE);

                recordCaptureButton.setVisibility(View.VISIBLE);
                shotButton.updateHasSegments();

                redDotView.setText(shotButton.formatTime(shotButton.getRecordTime()));

                if (forceSwitch) {
                    cameraController.stopPreview();
                    pendingDiscard = true;
                    shotButton.forceTimeOut();

                    LoadingOverlay.getInstance(getContext().getApplicationContext()).showTransparent
                            (rootView, null);
                    EventBus.getDefault().post(new SelectionState(false));
                    deleteIcon.setClickable(false);
                    ShootStats.reportFullTime(shotButton.getTotalShotTime(),shotProgressBar.getClipSize());
                } else {
                    deleteIcon.setClickable(true);

                }

                animBgView.cancelPendingTasks();
            }

            // The capture button becomes usable only after more than 3000 ms of footage. Example:
            // at 2500 ms it stays unclickable; at 3200 ms it turns clickable with the active
            // drawable and full alpha. The drawable is only swapped on the first update past the
            // threshold.
            @Override
            public void onProgressUpdated(float progress, String text) {
                redDotView.setText(text);
                shotProgressBar.setProgress(progress);
                if (shotButton.getRecordTime() > 3000) {
                    if (!recordCaptureButton.isClickable()) {
                        recordCaptureButton.setClickable(true);
                        recordCaptureButton.setImageResource(R.drawable.acf);
                        recordCaptureButton.setAlpha(1f);
                    }
                } else {
                    recordCaptureButton.setClickable(false);
                }
            }
        });

        // The first pause point shows the shot mode icon and posts ToggleState(true). Emptying all
        // points hides the red dot, the mode icon and the capture button, posts ToggleState(false)
        // and restarts a visible animated background from its start.
        shotProgressBar.setOnShotProgressListener(new ShotProgressBar.ShotProgressListener() {
            @Override
            public void onPausePointAdded() {
                shotProgressBar.resetBlink();
                EventBus.getDefault().post(new ToggleState(true));
                shotModeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPausePointsEmptied() {
                redDotView.setVisibility(View.INVISIBLE);
                redDotView.setBlinkEnabled(false);
                shotModeIcon.setVisibility(View.INVISIBLE);
                shotProgressBar.resetBlink();
                shotButton.updateHasSegments();
                EventBus.getDefault().post(new ToggleState(false));
                recordCaptureButton.setVisibility(View.INVISIBLE);
                if (animBgView.getVisibility() == View.VISIBLE) {
                    animBgView.restartAnimation(false);
                }
            }
        });

        // Confirming removes only the last clip. Example: clips of 2 s and 4 s leave 2 s, under
        // the 3000 ms threshold, so capture is disabled again. When no time is left, the
        // pre-recording controls return. Theme music restarts at zero or seeks to the remaining
        // time so audio stays in step with the footage.
        discardShotDialog.setButtonCallback(new ButtonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                if (frontCameraSelected) {
                    shotModeIcon.setImageResource(R.drawable.a1z);
                } else {
                    shotModeIcon.setImageResource(R.drawable.a21);
                }
                cameraController.resetRecording();
                shotButton.undoLastSegment();
                shotButton.updateHasSegments();
                shotProgressBar.removeLastPausePoint();
                if (shotButton.getRecordTime() < 3000) {
                    recordCaptureButton.setClickable(false);
                    recordCaptureButton.setImageResource(R.drawable.acg);
                }
                redDotView.setText(shotButton.formatTime(shotButton.getRecordTime()));
                deleteIcon.setAlpha(1.0f);
                deleteIcon.setClickable(true);
                if (shotButton.getRecordTime() == 0) {
                    filterIcon.setVisibility(View.VISIBLE);
                    themeGifView.setVisibility(View.VISIBLE);
                    oldFilterButtonContainer.setVisibility(showDeleteFlag ? View.VISIBLE : View.GONE);
                    lastShotTime = System.currentTimeMillis();
                    recordedFlag = true;
                }
                if (themeMusicPath != null) {
                    if (themeMusic != null) {
                        if (shotButton.getRecordTime() == 0) {
                            themeMusic.restart();
                        } else {
                            themeMusic.seekTo((int) shotButton.getRecordTime());
                        }
                    }
                }
                // The animated background steps back a frame only while clips remain. With none
                // left, the pause-points-emptied listener has already restarted it.
                if(animBgView.getVisibility()==View.VISIBLE)
                {
                    if(shotProgressBar.getClipSize()!=0)
                    {
                        animBgView.showPreviousFrame();
                    }
                }
            }

            @Override
            public void onCancel() {
                shotProgressBar.resetBlink();
            }

            @Override
            public void onBack() {
                shotProgressBar.resetBlink();
            }
        });

        // Confirming discards all clips, restarts any theme music and finishes with result code
        // 172. Cancelling only reports the statistic.
        confirmDeleteDialog.setResultCallback(new ButtonDialog.ResultCallback() {
            @Override
            public void onResult(boolean confirmed) {
                if (confirmed) {
                    ShootStats.reportBackPop("1");
                    shotButton.resetRecordState();
                    shotButton.reset();
                    shotProgressBar.clearPausePoints();
                    cameraController.discardRecording();
                    redDotView.setVisibility(View.INVISIBLE);
                    recordCaptureButton.setClickable(false);
                    recordCaptureButton.setImageResource(R.drawable.acg);
                    deleteIcon.setClickable(true);
                    deleteIcon.setAlpha(1.0f);
                    filterIcon.setVisibility(View.VISIBLE);
                    themeGifView.setVisibility(View.VISIBLE);
                    if (themeMusicPath != null) {
                        if (themeMusic != null)
                            themeMusic.restart();
                    }
                    mainActivity.setResult(172);
                    mainActivity.finish();
                } else {
                    ShootStats.reportBackPop("2");

                }
            }
        });
        flashButton.setTouchListener(new ClickScaleImageView.TouchListener() {
            @Override
            public void onPress() {
                // Reports a press on the flash button only while it is unclickable, which
                // dismissDialog sets for the front camera.
                if (!flashButton.isClickable())
                    ShootStats.reportCountDown(1, 0);
            }

            @Override
            public void onRelease() {

            }
        });
        recordCaptureButton.setTouchListener(new ClickScaleImageView.TouchListener() {
            @Override
            public void onPress() {
                // Pressing the disabled capture button explains the minimum length with the shared
                // toast, but only when the loading overlay is hidden, so no tip appears during a
                // save.
                if (!recordCaptureButton.isClickable()) {
                    if (LoadingOverlay.getInstance(getContext().getApplicationContext()).isHidden()) {
                        toast.setText(getContext().getString(R.string.confirm_click_tips));
                        toast.show();
                    }
                }
            }

            @Override
            public void onRelease() {
            }
        });
        // Both theme entry points hide the new-theme notification and clear
        // main_show_notification_view. With a pending new theme they open VideoThemeFragment with
        // its id and mark it as last seen; click_new_theme is true only for the preview image.
        themeGifView.setOnThemeItemClickListener(new ThemeGifView.ThemeItemClickListener() {
            @Override
            public void onPreviewClick() {
                ShootStats.reportThemeEnter(themeGifView.getRenderingType());
                themeGifView.hideNotification();
                DebugLog.warn("NewTheme", "隐藏新主题的Notification");
                prefsStore.setBoolean("main_show_notification_view", false);
                if (newThemeBean != null) {
                    ShootStats.reportThemePic(newThemeBean.getId(), newThemeBean.getName());
                    prefsStore.setLong("themes_last_id", newThemeBean.getId());
                    Bundle bundle = new Bundle();
                    bundle.putLong("new_theme_id", newThemeBean.getId());
                    bundle.putBoolean("click_new_theme", true);
                    mainActivity.startFragment(VideoThemeFragment.class, bundle);
                    DebugLog.warn("NewTheme", "点击了新主题icon的效果图，将当前保存的新主题id设置为：" + newThemeBean.getId());
                } else {
                    DebugLog.warn("NewTheme", "点击了新主题icon的效果图");
                    mainActivity.startFragment(VideoThemeFragment.class, null);
                }
            }

            @Override
            public void onApplyClick() {
                ShootStats.reportThemeEnter(themeGifView.getRenderingType());
                themeGifView.hideNotification();
                prefsStore.setBoolean("main_show_notification_view", false);
                if (newThemeBean == null) {
                    mainActivity.startFragment(VideoThemeFragment.class, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("new_theme_id", newThemeBean.getId());
                    bundle.putBoolean("click_new_theme", false);
                    mainActivity.startFragment(VideoThemeFragment.class, bundle);
                    prefsStore.setLong("themes_last_id", newThemeBean.getId());
                    DebugLog.warn("NewTheme", "点击了新主题icon，将当前保存的新主题id设置为：" + newThemeBean.getId());
                    DebugLog.warn("NewTheme", "隐藏新主题的Notification");
                }
            }
        });
    }

    /**
     * 1f forces full window brightness. -1f lets the window follow the system brightness setting
     * again.
     */
    private void setScreenBrightness(boolean value) {
        WindowManager.LayoutParams params = mainActivity.getWindow().getAttributes();
        if (value) {
            params.screenBrightness = 1f;
        } else {
            params.screenBrightness = -1f;
        }
        mainActivity.getWindow().setAttributes(params);
    }


    /**
     * The filter is applied at once; only hiding the title is delayed. Cancelling the pending hide
     * before posting it again restarts the 600 ms window, so quick swipes keep the name on screen,
     * followed by the 500 ms fade in hideHintRunnable.
     */
    private void setFilterWithDelay(final int index, boolean showTitleText) {
        cameraController.applyFilter(index);
        if (showTitleText) {
            titleText.animate().cancel();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(FilterManager.getFilterName(index));
            WorkerThreads.cancelOnMain(hideHintRunnable);
            WorkerThreads.runOnMainDelayed(hideHintRunnable, 600);
        }
    }

    /**
     * Level 0 hides ShotButton's center bitmap. A non-zero level shows it only when face tracking
     * is unsupported; otherwise the previous state stays. The title then shows the level's label
     * with the same 600 ms hide as filter changes.
     */
    private void applyOldFilter(int index) {
        cameraController.applyOldFilter(index);
        boolean isSubscribed = FaceFeatureFlags.isFaceTrackingSupported();
        DebugLog.verbose("FaceDetect", "切换滤镜，检测当前是否已付费：" + isSubscribed);
        if (index == 0) {
            shotButton.setShowCenterBitmap(false);
        } else if (!isSubscribed) {
            shotButton.setShowCenterBitmap(true);
        }
        titleText.animate().cancel();
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(OldFilterManager.instance.getLevelLabelRes()));
        WorkerThreads.cancelOnMain(hideHintRunnable);
        WorkerThreads.runOnMainDelayed(hideHintRunnable, 600);
    }

    public void setBrightnessValue(float value) {
        cameraController.setBrightness(value);
    }

    /**
     * Runs 500 ms later. On the front camera the flash is dimmed to 0.5 and made unclickable. On
     * the back camera it is re-enabled with the icon for the current mode, hidden while recording
     * or paused, and brightness returns to the system setting.
     */
    @Override
    public void dismissDialog() {
        WorkerThreads.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraController.isFrontCamera()) {
                    flashButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.a94));
                    flashButton.setAlpha(0.5f);
                    flashButton.setClickable(false);
                } else {
                    flashButton.setClickable(true);
                    String value = cameraController.getFlashMode();
                    updateFlashIcon(value);
                    if (cameraController.isRecording()) {
                        if (flashButton != null)
                            flashButton.setVisibility(android.view.View.INVISIBLE);
                    } else {
                        if (cameraController.isPaused()) {
                            if (flashButton != null)
                                flashButton.setVisibility(android.view.View.INVISIBLE);
                        }
                    }
                    setScreenBrightness(false);
                }

            }
        }, 500);
    }

    private TextView hintText;
    private volatile boolean firstPause = true;

    /**
     * Ignores the message and auto flag and dismisses through dismissDialog.
     */
    @Override
    public void showFaceTip(String msg, boolean auto) {
        dismissDialog();
    }

    private volatile boolean layoutHidden = false;

    /**
     * The first false value schedules the no-face report. Later false values schedule it only when
     * the previous value was true, and true cancels it. Example: false schedules, true cancels,
     * false schedules again, a second false adds nothing. hintText is shown while beauty is off,
     * updated on the main thread.
     */
    @Override
    public void setBeautyEnabled(final boolean flag) {
        if (firstPause && !flag) {
            WorkerThreads.runOnMainDelayed(keepScreenRunnable, 3000);
            firstPause = false;
        } else if (layoutHidden && !flag) {
            WorkerThreads.runOnMainDelayed(keepScreenRunnable, 3000);
        } else if (flag) {
            WorkerThreads.cancelOnMain(keepScreenRunnable);
        }
        layoutHidden = flag;
        WorkerThreads.runOnMain(new Runnable() {
            @Override
            public void run() {
                hintText.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    public void saveFilterIndex() {
        defaultFilterIndex = FilterManager.getSelectedIndex();
    }

    /**
     * Both branches reset the blink and show the same mode drawable; only the return value, taken
     * from nextBlinkPhase, differs. onClick calls this for every view except the mode icon.
     */
    public boolean resetShotModeIcon() {

        if(shotProgressBar.nextBlinkPhase())
        {
            shotProgressBar.resetBlink();
            shotModeIcon.setImageResource(R.drawable.a21);
            return true;
        }else
        {
            shotProgressBar.resetBlink();
            shotModeIcon.setImageResource(R.drawable.a21);
            return false;
        }

    }


    /**
     * Pauses and stops the player and drops it and its path, so later code treats the screen as
     * having no theme music.
     */
    public void releaseMusic() {
        if (themeMusic != null) {
            themeMusic.pause();
            themeMusic.stop();
            themeMusic = null;
        }
        themeMusicPath = null;
    }

    /**
     * Shows a rationale dialog that can open app settings when the system reports one is needed,
     * otherwise requests the audio permission directly. Once granted, it starts the 3 s countdown
     * and hides every shot control until onFinish or onCountDownCancelled restores them.
     */
    public void requestRecordPermission() {
        if (mainActivity != null) {
            new PermissionRequest(mainActivity) {
                @Override
                public void onDenied(boolean showRationale, String permissionsType) {
                    DebugLog.info("MYJ ", " ---获取录音权限失败---- ");
                    if (showRationale) {
                        DebugLog.info("MYJ ", " ---用户拒绝权限申请，弹出提示框---- ");
                        PermissionChecker.showPermissionDialog(mainActivity, new ButtonDialog.ResultCallback() {
                            @Override
                            public void onResult(boolean confirm) {
                                if (!confirm) {
                                    DebugLog.info("MYJ ", " ---用户点击取消，不操作---- ");
                                } else {
                                    DebugLog.info("MYJ ", " ---用户点击设置，跳转到设置页---- ");
                                    PermissionChecker.openAppSettings(mainActivity, PermissionChecker.AUDIO_REQUEST_CODE);
                                }
                            }
                        }, PermissionChecker.AUDIO_REQUEST_CODE);

                    } else {
                        DebugLog.info("MYJ ", " ---申请录音权限---- ");
                        ActivityCompat.requestPermissions(mainActivity, new String[]{permissionsType}, PermissionChecker.AUDIO_REQUEST_CODE);
                    }
                }

                @Override
                public void onGranted() {
                    DebugLog.info("MYJ ", " ---获取录音权限成功---- ");

                    countingDown = true;
                    floatingTip.createView(rootView);
                    floatingTip.show();
                    countDownTimer.start();

                    shotButton.setVisibility(View.INVISIBLE);
                    redDotView.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.INVISIBLE);
                    switchCameraIcon.setVisibility(View.INVISIBLE);
                    filterIcon.setVisibility(View.INVISIBLE);

                    oldFilterButtonContainer.setVisibility(showDeleteFlag ? View.INVISIBLE : View.GONE);
                    themeGifView.setVisibility(View.INVISIBLE);
                    closeIcon.setVisibility(View.INVISIBLE);
                    flashButton.setVisibility(View.INVISIBLE);
                    shotProgressBar.setVisibility(View.INVISIBLE);
                    shotModeIcon.setVisibility(View.INVISIBLE);
                    recordCaptureButton.setVisibility(View.INVISIBLE);
                }
            }.request();
        }
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    /**
     * Returns the screen to a no-theme, no-clip state. It clears clips, releases the animated
     * background, resets theme data and music, drops user filters, and reselects the last-used
     * filter without showing its name.
     */
    public void resetShotState() {
        shotButton.resetRecordState();
        shotButton.reset();
        recordCaptureButton.setVisibility(View.INVISIBLE);
        shotProgressBar.clearPausePoints();
        cameraController.discardRecording();
        redDotView.setVisibility(View.INVISIBLE);
        recordCaptureButton.setClickable(false);
        recordCaptureButton.setImageResource(R.drawable.acg);
        animBgView.setVisibility(View.GONE);
        animBgView.cancelPendingTasks();
        animBgView.setImageDrawable(null);
        animBgView.releaseResources();
        themeGifView.setVisibility(View.VISIBLE);
        filterIcon.setVisibility(View.VISIBLE);
        oldFilterButtonContainer.setVisibility(showDeleteFlag ? View.VISIBLE : View.GONE);
        VideoThemeManager.getInstance().reset();
        VideoThemeFragment fragment = (VideoThemeFragment) getFragmentManager().findFragmentByTag
                (VideoThemeFragment.class.getName());
        if (fragment != null) {
            fragment.resetAdapter();
        }
        currentTheme = null;
        releaseMusic();
        FilterManager.clearUserFilters();
        // Selects the original filter and refreshes the list before the last-used index is
        // applied, so that index refers to the list without user filters.
        FilterManager.selectOriginal();
        FilterManager.getAllFilters();
        FilterManager.selectFilter(FilterManager.getLastUsedFilterIndex());
        setFilterWithDelay(FilterManager.getSelectedIndex(), false);
        MusicDataManager.getInstance().clearSelectedStates();
    }


    /**
     * Returns the view's position before removing it, or -1 from indexOfChild when it is not a
     * child of rootView.
     */
    public int removeLastPreviewView() {
        int index = rootView.indexOfChild(pointerBubbleView);
        rootView.removeView(pointerBubbleView);
        return index;
    }

    @Override
    public void onShootComplete() {
        animBgView.cancelPendingTasks();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The order of the three setup calls matters: initData and setListeners use views found by
        // initViews.
        rootView = (ViewGroup) inflater.inflate(R.layout.d8, container, false);
        initViews(savedInstanceState);
        initData();
        setListeners();
        return rootView;
    }

    /**
     * Returns the Application rather than the Activity, so it is suitable for resources and
     * toasts; dialogs and permission requests use getActivity() or mainActivity instead.
     */
    @Override
    public Context getContext() {
        if (mainActivity != null)
            return mainActivity.getApplication();
        else
            return WowApplication.getApp();
    }

    /**
     * This and the following ShootCallback methods down to hideFilterPanel have empty bodies or
     * return fixed values: false for isCapturing, isPreviewing, isFrontCamera and isFlashOn, null
     * for getLocation and getUiHandler, and true for isThemeLoaded.
     */
    @Override
    public void updateProgress() {

    }

    @Override
    public void startRecording() {

    }

    /**
     * Returns the controller's recording state, whichever camera is in use.
     */
    public boolean isRecordingFront() {
        return cameraController.isRecording();
    }

    @Override
    public void finishRecording() {

    }

    @Override
    public void finishPreview() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setZoomLevel(float value) {

    }

    @Override
    public void cancelRecording() {

    }

    @Override
    public boolean isCapturing() {
        return false;
    }

    @Override
    public void showCapturedBitmap(Bitmap bitmap, int frontCameraSelected) {

    }

    @Override
    public void releaseCamera() {

    }

    @Override
    public void setShootEnabled(boolean recording) {

    }

    @Override
    public void restartCamera() {

    }

    @Override
    public void openGallery() {

    }

    @Override
    public boolean isPreviewing() {
        return false;
    }

    @Override
    public boolean isFrontCamera() {
        return false;
    }

    @Override
    public Location getLocation() {
        return null;
    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void resetShootState() {

    }

    @Override
    public void setFlashEnabled(boolean enabled) {

    }

    @Override
    public void setFilterIndex(int position) {

    }

    @Override
    public Handler getUiHandler() {
        return null;
    }

    @Override
    public boolean isThemeLoaded() {
        return true;
    }

    @Override
    public boolean isFlashOn() {
        return false;
    }

    @Override
    public void setGridVisible(boolean enabled) {

    }

    @Override
    public void hideFilterPanel() {

    }

    /**
     * Stops the countdown and restores controls by recorded time: with no footage, the filter and
     * theme entries come back; with footage, the capture and mode buttons come back. The red dot
     * returns only when clips exist.
     */
    public void onCountDownCancelled() {
        countingDown = false;
        countDownTimer.cancel();
        floatingTip.dismiss();

        deleteIcon.setVisibility(View.VISIBLE);
        shotButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        switchCameraIcon.setVisibility(View.VISIBLE);
        if (shotButton.getRecordTime() == 0) {
            filterIcon.setVisibility(View.VISIBLE);
            oldFilterButtonContainer.setVisibility(showDeleteFlag ? View.VISIBLE : View.GONE);
            themeGifView.setVisibility(View.VISIBLE);
        }

        shotProgressBar.setVisibility(View.VISIBLE);

        if (shotButton.getRecordTime() > 0) {
            recordCaptureButton.setVisibility(View.VISIBLE);
            shotModeIcon.setVisibility(View.VISIBLE);
        }

        closeIcon.setVisibility(View.VISIBLE);
        DebugLog.info("MYJ", "onCountDownCancel: VISIBLE");
        if (shotProgressBar.getClipSize() > 0) {
            redDotView.setVisibility(View.VISIBLE);
        }
        ShootStats.reportCountDownTwo();
    }

    /**
     * A null or empty path does nothing. A non-empty index list restores the recorded frame
     * positions and shows the previous frame instead of playing from the start.
     */
    public void restoreAnimBg(ArrayList<Integer> indexs, String animPath) {
        if (animPath != null) {
            if (!animPath.equals("")) {
                animBgView.loadAnimation(animPath, false, false, 0, true);
                if (indexs.size() != 0) {
                    animBgView.setIndexs(indexs);
                    animBgView.cancelPendingTasks();
                    animBgView.showPreviousFrame();
                }

            }
        }
    }

    public void pauseShotUi() {
        redDotView.stopBlinking();
        shotButton.finishShot();
    }

    /**
     * The front camera's flash is dimmed to 0.5 by dismissDialog, so its fades run between 0 and
     * 0.5 and keep the dimmed look; the back camera fades between 0 and 1.
     */
    @Override
    public void showTimeCountdown() {
        Animator disappear;
        Animator appear;
        if (cameraController.isFrontCamera()) {
            disappear = ObjectAnimator.ofPropertyValuesHolder(flashButton,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.5f, 0f));

            appear = ObjectAnimator.ofPropertyValuesHolder(flashButton,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 0.5f));

        } else {
            disappear = ObjectAnimator.ofPropertyValuesHolder(flashButton,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));

            appear = ObjectAnimator.ofPropertyValuesHolder(flashButton,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        }
        disappear.setDuration(100);
        disappear.setInterpolator(new AccelerateDecelerateInterpolator());


        appear.setDuration(100);
        appear.setInterpolator(new AccelerateDecelerateInterpolator());


        LayoutTransition flashTransition = new LayoutTransition();
        flashTransition.setAnimator(LayoutTransition.APPEARING, appear);
        flashTransition.setAnimator(LayoutTransition.DISAPPEARING, disappear);
        RelativeLayout flashButtonContainer = (RelativeLayout) rootView.findViewById(R.id.qn);
        flashButtonContainer.setLayoutTransition(flashTransition);
    }


    /**
     * Arms onResume to click oldFilterButtonContainer once.
     */
    public void resetResumeFlag() {
        resumeClickDone = 0;
    }

    @Override
    public void onCameraInfo(final NamedMode mode) {
        // Posted to the main thread because this callback comes from the controller and the layout
        // size is set on the preview view.
        WorkerThreads.runOnMain(new Runnable() {
            @Override
            public void run() {
                CameraPreViewLayout layout = previewLayout;
                CameraController.CameraMode size = mode.mode;
                layout.layoutPreview(size.width, size.height);
            }
        });
    }

    /**
     * Every click except the mode icon first resets the blink state. Close is handled before the
     * camera permission check so the user can always leave. While the camera is denied, other
     * clicks request permission on API 23 and above or show the settings dialog below that.
     */
    @Override
    public void onClick(View v) {

        if (!v.equals(shotModeIcon)) {
            resetShotModeIcon();
        }

        if (v.equals(closeIcon)) {
            onBackPressedAction();
            return;
        } else if (PermissionChecker.cameraDenied) {
            if (mainActivity != null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    DebugLog.info("MYJ ", " ---申请相机权限---- ");
                    ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.CAMERA},
                            PermissionChecker.CAMERA_REQUEST_CODE);
                } else {
                    PermissionChecker.showPermissionDialog(mainActivity, new ButtonDialog.ResultCallback() {
                        @Override
                        public void onResult(boolean confirm) {
                            if (!confirm) {
                                DebugLog.info("MYJ ", " ---用户点击取消，回到主页面---- ");
                                PermissionChecker.cameraDenied = true;
                            } else {
                                DebugLog.info("MYJ ", " ---用户点击设置，跳转到设置页---- ");
                                PermissionChecker.openAppSettings(mainActivity, PermissionChecker.CAMERA_REQUEST_CODE);
                                PermissionChecker.cameraDenied = false;
                            }
                        }
                    }, PermissionChecker.CAMERA_REQUEST_CODE);
                }
                return;
            }
        }

        if (v.equals(switchCameraIcon)) {
            onSwitchCameraClicked();
        } else if (v.equals(recordCaptureButton)) {
            if (!clickGuard.isFastClick(recordCaptureButton)) {
                onShotClicked();
            }
        } else if (v.equals(shotModeIcon)) {
            toggleSomething();
        } else if (v.equals(flashButton)) {
            onFlashClicked();
        } else if (v.equals(deleteIcon)) {
            int type = OldFilterManager.instance.getLevel();
            if (type != 0 && !FaceFeatureFlags.isFaceTrackingSupported()) {
                DebugLog.verbose("FaceDetect", "使用了变老滤镜且不未订阅用户，不响应倒计时拍照");
                return;
            }
            requestRecordPermission();
        } else if (v.equals(filterIcon)) {
            if (!clickGuard.isFastClick(filterIcon)) {
                ShootStats.reportFilterEnter();
                setControlsVisible(false);
                startFragment(CameraFilterFragment.class, null);
            }
        } else if (v.getId() == R.id.ac9 || v.getId() == R.id.ac_ || v.getId() == R.id.ac8) {
            if (ClickUtils.isIntervalPassed(R.id.ac9, 200)
                    && ClickUtils.isIntervalPassed(R.id.ac_, 200)
                    && ClickUtils.isIntervalPassed(R.id.ac8, 200)) {
                themeGifView.handleClick(v);
                setControlsVisible(false);
            }
        } else if (v.equals(oldFilterButtonContainer)) {
            if (!clickGuard.isFastClick(oldFilterButtonContainer)) {
                onFilterClicked();
            }
        }
    }

    /**
     * Handles the save-success broadcast registered in initData. sendRecordFinish sets its package
     * so the finished paths and the aging flag go only to this app.
     */
    public class ShotResultReceiver extends BroadcastReceiver {
        private void sendRecordFinish(ArrayList<String> paths) {
            Intent intent = new Intent("com.video.master.camera_record_finish");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setPackage(mainActivity.getPackageName());
            intent.putStringArrayListExtra("path_list", paths);
            intent.putExtra("has_old_filter", OldFilterManager.instance.getLevel() != 0);
            mainActivity.sendBroadcast(intent);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A time-out save triggers one extra save round before the result is handled.
            if (pendingDiscard) {
                pendingDiscard = false;
                cameraController.saveVideo();
            } else {
                // The result is handled only for splice broadcasts. The file is checked for
                // existence, then size, then non-zero duration; each failure clears the overlay,
                // shows an error, resets all clips and reports a lost file.
                if (intent.getBooleanExtra("extra_video_splice_type", false)) {
                    String path = intent.getStringExtra("extra_dst_video_path");//拼接后的视频文件
                    DebugLog.warn("CameraFragment", "拼接后的文件保存路径：" + path);
                    EventBus.getDefault().post(new SelectionState(true));
                    if (!FileUtils.fileExists(path)) {
                        LoadingOverlay.getInstance(getContext().getApplicationContext()).reset();
                        DebugLog.warn("CameraFragment", "拼接后的视频不存在,拼接前的视频文件不存在或者都是无效视频");
                        ToastUtils.showToast(getActivity(), getString(R.string.open_file_error));
                        resetAfterDiscard();
                        FileLostStats.reportFileLost(true);
                    } else if (!FileUtils.isLargeFile(new File(path))) {//存在但是无效
                        LoadingOverlay.getInstance(getContext().getApplicationContext()).reset();
                        DebugLog.warn("CameraFragment", "无效视频，视频大小小于10kb");
                        ToastUtils.showToast(getActivity(), getString(R.string.open_file_error));
                        resetAfterDiscard();
                        FileLostStats.reportFileLost(true);
                    } else if (MediaUtil.getDurationMs(path) == 0) {
                        LoadingOverlay.getInstance(getContext().getApplicationContext()).reset();
                        DebugLog.warn("CameraFragment", "无效视频，视频长度为0");
                        ToastUtils.showToast(getActivity(), getString(R.string.open_file_error));
                        resetAfterDiscard();
                        FileLostStats.reportFileLost(true);
                    } else {
                        // The editor bundle carries the animated background path and frame
                        // indexes, the clip count, any theme music, and the real theme with its
                        // statistics.
                        Bundle bundle = new Bundle();
                        bundle.putString("anim_bg_PATH", animBgView.getAnimPath());
                        bundle.putIntegerArrayList("anim_bg_indexs", animBgView.getIndexs());
                        bundle.putInt("clip_size", shotProgressBar.getClipSize());
                        if (!TextUtils.isEmpty(themeMusicPath)) {
                            bundle.putString("theme_music", themeMusicPath);
                        }
                        if (currentTheme != null && currentTheme.getId() != 0) {
                            ShootStats.reportThemeEdit(currentTheme.getId(), currentTheme.getName(), shotButton.getRecordTime(), shotProgressBar.getClipSize());
                            bundle.putParcelable("extra_theme_bean", currentTheme);
                        }
                        // The selected index is read before saveFilterIndex stores it as the
                        // default for the next onResume, which happens only when a theme is
                        // selected in VideoThemeManager.
                        final int filterIndex = FilterManager.getSelectedIndex();
                        if (VideoThemeManager.getInstance().getSelectedTheme() != null)
                            saveFilterIndex();
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(path);
                        sendRecordFinish(paths);
                        com.video.master.av.edit.VideoEditDataManager.getInstance().initWithPaths(paths);
                        VideoEditActivity.start(mainActivity, path, "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 100, filterIndex,
                                "1", bundle);
                        LoadingOverlay.getInstance(getContext().getApplicationContext()).reset();

                        if (ProcessVideoService2.isRunning) {
                            FileLostStats.reportFileLost(false);
                        }
                    }
                }
            }
        }
    }

    public class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            cameraController.surfaceCreated(null);
        }
    }

    @Override
    public void showRecordTip() {

    }

    /**
     * Releases the camera, unregisters both receivers registered in initData, and frees the views'
     * animation and drawing resources and the shared filter and theme managers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.verbose("CameraFragment", "on Destroy");
        cameraController.release();
        mainActivity.unregisterReceiver(shotResultReceiver);
        mainActivity.unregisterReceiver(screenOnReceiver);
        animBgView.setVisibility(View.GONE);
        animBgView.setImageDrawable(null);
        animBgView.releaseResources();
        themeGifView.hideNotification();
        shotButton.release();
        shotProgressBar.stopDrawing();
        OldFilterManager.instance.release();
        VideoThemeManager.getInstance().clearThemeItems();
    }

    /**
     * A visible state removes the last clip from the button, the progress bar and the controller
     * together, so the three stay in step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VisibilityState visibilityState) {
        if (visibilityState.isVisible()) {
            shotButton.undoLastSegment();
            shotProgressBar.removeLastPausePoint();
            cameraController.resetRecording();
        }
    }

    /**
     * Stops the preview and the current shot, cancels a running countdown so the hidden controls
     * return, and pauses theme music.
     */
    @Override
    public void onPause() {
        super.onPause();
        playbackTimer.release();
        pausedFlag = false;
        cameraController.pausePreview();
        shotButton.finishShot();
        themeGifView.stopGif();
        if (countingDown) {
            onCountDownCancelled();
        }
        if (themeMusicPath != null) {
            themeMusic.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.cameraController.resumePreview();
        this.themeGifView.startGif();
        // Any recorded time shows the red dot. Clips switch the screen to its paused-shot layout,
        // with capture and mode visible and the filter and theme entries hidden.
        if (shotButton.getRecordTime() != 0) {
            redDotView.setVisibility(View.VISIBLE);
        }
        if (shotProgressBar.getClipSize() > 0) {
            shotModeIcon.setVisibility(View.VISIBLE);
            DebugLog.info("MYJ", "onResume: VISIBLE");
            recordCaptureButton.setVisibility(View.VISIBLE);
            filterIcon.setVisibility(View.INVISIBLE);
            oldFilterButtonContainer.setVisibility(showDeleteFlag ? View.INVISIBLE : View.GONE);
            themeGifView.setVisibility(View.INVISIBLE);
        }
        // At 15000 ms or more the timed-shot icon is disabled and dimmed to half alpha. Example:
        // 14000 ms stays usable.
        if (shotButton.getRecordTime() < 15 * 1000) {
            deleteIcon.setClickable(true);
            deleteIcon.setAlpha(1.0f);
        } else {
            deleteIcon.setClickable(false);
            deleteIcon.setAlpha(0.5f);
        }
        if (resumeClickDone == 0) {
            resumeClickDone = 1;
            if (oldFilterButtonContainer != null)
                oldFilterButtonContainer.performClick();
        }
        // Theme music resumes on return only when nothing has been recorded yet; with footage it
        // waits for setCountdown to resume recording.
        if (themeMusicPath != null) {
            if (shotButton.getRecordTime() == 0) {
                themeMusic.resume();
            }
        }
        // A real theme with a filter gets its filter back if the file still exists; otherwise the
        // theme is reported for download and the original filter is used. defaultFilterIndex is
        // then selected. A real theme without a filter keeps the current selection. Any other case
        // restores the last-used filter.
        if (currentTheme != null && currentTheme.getId() != 0
                && currentTheme.getFilterPath() != null && currentTheme.hasFilter()) {
            if (FilterManager.isUserFilterSelected() && !FileUtils.fileExists(FilterManager.getAllFilters().get(FilterManager.getSelectedIndex()).getPath())) {
                DebugLog.warn("ContentValues", "滤镜不存在，通知主题包");
                EventBusHelper.post(new EditShareThemeEvent(currentTheme));
                DebugLog.warn("ContentValues", "清空主题滤镜配置");
                FilterManager.clearUserFilters();
                FilterManager.selectOriginal();
            }
            if (FilterManager.getUserFilters().size() == 0) {
                FilterManager.addUserFilter(filterItem);
            }
            FilterManager.selectFilter(defaultFilterIndex);
            setFilterWithDelay(FilterManager.getSelectedIndex(), false);
        } else if (currentTheme != null && currentTheme.getId() != 0
                && currentTheme.getFilterPath() == null && !currentTheme.hasFilter()){
            setFilterWithDelay(FilterManager.getSelectedIndex(), false);
        } else {
            FilterManager.selectFilter(FilterManager.getLastUsedFilterIndex());
            setFilterWithDelay(FilterManager.getSelectedIndex(), false);
        }
        // Timeline, text time and collage managers are cleared on each resume, so no editing state
        // carries over into a new shot.
        TextTimelineManager.getInstance().clear();
        TextTimeManager.getInstance().clear();
        CollageManager.getInstance().reset();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same anim_bg_PATH and anim_bg_indexs keys as the editor bundle, matching the
        // data restoreAnimBg expects.
        outState.putString("anim_bg_PATH", animBgView.getAnimPath());
        outState.putIntegerArrayList("anim_bg_indexs", animBgView.getIndexs());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the 3000 ms capture threshold before the preview starts. EventBus registration
        // here is matched by unregistration in onStop.
        if (shotButton.getRecordTime() < 3000)
            recordCaptureButton.setClickable(false);
        else
            recordCaptureButton.setClickable(true);
        cameraController.startPreview();
        EventBusHelper.register(this);
        setupLayoutTransitions();
    }

    @Override
    public void onStop() {
        super.onStop();
        cameraController.stopPreview();
        EventBusHelper.unregister(this);
    }

    /**
     * Shows or hides the shot button, theme entry and filter icons together while a chooser
     * fragment covers the screen.
     */
    public void setControlsVisible(final boolean value) {
        if (!value) {
            shotButton.setVisibility(View.INVISIBLE);
            themeGifView.setVisibility(View.INVISIBLE);
            filterIcon.setVisibility(View.INVISIBLE);
            oldFilterButtonContainer.setVisibility(showDeleteFlag ? View.INVISIBLE : View.GONE);
        } else {
            shotButton.setVisibility(View.VISIBLE);
            themeGifView.setVisibility(View.VISIBLE);
            filterIcon.setVisibility(View.VISIBLE);
            oldFilterButtonContainer.setVisibility(showDeleteFlag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs on a background thread, so every view change is posted to the main thread. A real theme
     * turns off the shot time mode of the button and progress bar.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onThemeItemSelectedEvent(final EditShareThemeSelectEvent event) {
        // The user's own filter is saved as "last used" only while no real theme (id 0 or null) is
        // active. This must happen before currentTheme is overwritten, so the pre-theme
        // filter can be restored later.
        if(currentTheme == null || currentTheme.getId() == 0){
            FilterManager.saveLastUsedFilter();
        }
        currentTheme = event.getThemeItem();
        WorkerThreads.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (currentTheme != null && currentTheme.getId() != 0) {
                    shotButton.setShotTimeMode(false);
                    shotProgressBar.setShotTime(false);
                } else {
                    shotButton.setShotTimeMode(true);
                    shotProgressBar.setShotTime(true);
                }
            }
        });
        if (currentTheme.getFilterPath() != null && currentTheme.hasFilter()) {
            // The theme's cfg.json gives a filter_name. The first file in the filter folder whose
            // lower-case name contains it becomes the filter path. Example: filter_name "Warm"
            // matches "warm_lut.png". The filter is installed as the only user filter and selected
            // by name on the main thread.
            String jsonFile = currentTheme.getFilterPath() + File.separator + "cfg.json";
            boolean jsonFileExists = new File(jsonFile).exists();
            if (jsonFileExists) {
                BufferedReader bufferedReader;
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    bufferedReader = new BufferedReader(new FileReader(jsonFile));
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append('\n');
                    }
                    bufferedReader.close();
                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                    String serverFilterName = jsonObject.optString("filter_name");
                    filterItem = new FilterBean();
                    filterItem.setSelected(true);
                    filterItem.setLocal(false);
                    filterItem.setName(currentTheme.getName());
                    filterItem.setIconPath(currentTheme.getIcon());
                    String[] fileNames = new File(currentTheme.getFilterPath()).list();
                    for (String fileName : fileNames) {
                        if (fileName.toLowerCase().contains(serverFilterName.toLowerCase())) {
                            filterItem.setPath(currentTheme.getFilterPath() + File.separator + new File(fileName).getPath());
                            break;
                        }
                    }
                    DebugLog.verbose("ContentValues", "服务器下发的主题滤镜地址为：" + filterItem.getPath());
                    if (FileUtils.fileExists(filterItem.getPath())) {
                        FilterManager.clearUserFilters();
                        FilterManager.addUserFilter(filterItem);
                        final int position = FilterManager.indexOfFilter(filterItem.getName());
                        if (position != -1) {
                            WorkerThreads.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    FilterManager.selectFilter(position);
                                    setFilterWithDelay(position, false);
                                }
                            });
                        } else {
                            DebugLog.verbose("ContentValues", "wrong filter setting, handle as no filter");
                            FilterManager.clearUserFilters();
                            FilterManager.selectOriginal();
                            setFilterWithDelay(FilterManager.getSelectedIndex(), false);
                            DebugLog.warn("ContentValues", "该滤镜名在本地和服务器滤镜列表都找不到！");
                            DebugLog.warn("ContentValues", "主题包有问题，通知主题处理模块");
                            EventBusHelper.post(new EditShareTimeEvent(currentTheme.getId()));
                        }
                    } else {
                        DebugLog.warn("ContentValues", "服务器已经配置了滤镜，但是文件夹下滤镜不存在，重新下载主题");
                        EventBusHelper.post(new EditShareThemeEvent(currentTheme));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.warn("ContentValues", "主题包有问题，通知主题处理模块");
                    EventBusHelper.post(new EditShareThemeEvent(currentTheme));
                    WorkerThreads.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.warn("ContentValues", "主题包有问题，清空主题滤镜，恢复成原图（不添加滤镜）");
                            FilterManager.clearUserFilters();
                            FilterManager.selectOriginal();
                            setFilterWithDelay(FilterManager.getSelectedIndex(), false);
                        }
                    });
                }
            } else {
                //逻辑上存在问题
                DebugLog.warn("ContentValues", "逻辑配置文件不存在,通知管理模块重新下载");
                EventBusHelper.post(new EditShareThemeEvent(currentTheme));
            }

        } else {
            WorkerThreads.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // An empty theme brings back the filter used before any theme. A theme with
                    // other content but no filter falls back to the original filter at index 0.
                    if (isThemeEmpty(currentTheme)) {
                        DebugLog.warn("ContentValues", "取消滤镜选中");
                        FilterManager.clearUserFilters();
                        DebugLog.warn("ContentValues", "恢复成未选择主题之前的滤镜，滤镜名为：" + FilterManager.getLastUsedFilterName());
                        FilterManager.selectFilter(FilterManager.getLastUsedFilterIndex());
                    } else {
                        DebugLog.warn("ContentValues", "当前主题没有滤镜。清空主题滤镜，恢复成原图（不添加滤镜）");
                        FilterManager.clearUserFilters();
                        FilterManager.selectOriginal();
                        FilterManager.selectFilter(0);
                    }
                    setFilterWithDelay(FilterManager.getSelectedIndex(), false);
                }
            });
        }
        // set Music;
        if (currentTheme.getMusicPath() != null) {
            File file = new File(currentTheme.getMusicPath());
            if (file.listFiles().length != 0) {
                setThemeMusic(file.listFiles()[0].getAbsolutePath());
            } else {
                //逻辑上存在问题
                EventBusHelper.post(new EditShareThemeEvent(currentTheme));
                releaseMusic();
            }
        } else {
            releaseMusic();
        }
        if (mainActivity != null) {
            if (event.getThemeItem().getAnimBgPath() != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animBgView.loadAnimation(event.getThemeItem().getAnimBgPath(), false, event.getThemeItem().isDownloadedRecently(), 0, true);
                    }
                });
            } else {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animBgView.cancelPendingTasks();
                        animBgView.setImageDrawable(null);
                        animBgView.setVisibility(View.GONE);
                        // The 3 s delayed release frees resources only if the view is still empty
                        // and hidden, so a background loaded in the meantime by another theme is
                        // kept.
                        animBgView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (animBgView.getDrawable() == null && animBgView.getVisibility() != View.VISIBLE)
                                    animBgView.releaseResources();
                            }
                        }, 3000);
                    }
                });
            }
        }
    }

    /**
     * An offset of 0 marks recording inactive and pauses theme music. Any other offset shows the
     * blinking dot before the first stop, restarts the background for the first clip or resumes it
     * from the current frame for later clips, and restarts music at time 0 or resumes it
     * otherwise.
     */
    @Override
    public void setCountdown(long offset) {
        if (offset == 0) {
            shotButton.setRecordingActive(false);
            if (themeMusicPath != null) {
                themeMusic.pause();
            }
        } else {
            if (!recordingStarted) {
                redDotView.setVisibility(View.VISIBLE);
                redDotView.setBlinkEnabled(true);
            }
            if (!shotButton.isRecordingActive()) {
                if (shotProgressBar.getClipSize() == 0) {
                    if(animBgView.getVisibility()==View.VISIBLE&&animBgView.hasPendingAnimation())
                    {
                        animBgView.restartAnimation(false);
                    }
                } else {
                    if(animBgView.getVisibility()==View.VISIBLE&&!animBgView.hasPendingAnimation())
                    {
                        animBgView.resumeFromCurrentFrame();
                    }
                }

            }
            shotButton.setRecordingActive(true);
            if (themeMusicPath != null) {
                if (shotButton.getRecordTime() == 0) {
                    this.themeMusic.restart();
                } else {
                    this.themeMusic.resume();
                }
            }
        }
    }


    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * Stops any previous player before creating the new one, so two theme tracks never play at
     * once.
     */
    public void setThemeMusic(String path) {
        themeMusicPath = path;
        if (themeMusic != null) {
            themeMusic.stop();
        }
        themeMusic = new AudioPlayer(themeMusicPath, true);

    }


    /**
     * Sets up confirmDeleteDialog, whose result callback in setListeners discards every clip and
     * leaves the screen.
     */
    public void showDiscardDialog() {

        confirmDeleteDialog.setTextGravity(Gravity.CENTER);
        confirmDeleteDialog.setConfirmText(R.string.discard);
        confirmDeleteDialog.setCancelText(R.string.cancel);
        confirmDeleteDialog.setMessage(R.string.delete_clip_dialog_title);
        confirmDeleteDialog.setTextRes(R.string.delete_clip_dialog_desc);
        confirmDeleteDialog.show();
    }

    /**
     * Sets up discardShotDialog, whose confirm callback in setListeners removes only the last
     * clip.
     */
    public void showDeleteDialog() {

        discardShotDialog.setTextGravity(Gravity.CENTER);
        discardShotDialog.setConfirmText(R.string.shot_delete_dialog_confirm);
        discardShotDialog.setCancelText(R.string.shot_delete_dialog_cancel);
        discardShotDialog.setMessage(R.string.shot_delete_dialog_content);
        discardShotDialog.show();
    }

    /**
     * Starts the controller's recording with the current filterChanged value, hides controls that
     * must not change mid-clip, and clears recordingStarted so setCountdown turns on the blinking
     * dot. Filter-usage statistics are skipped when the selected filter is named "Original".
     */
    public void showRecordingUi() {
        redDotView.onResume();
        cameraController.startRecording(false,filterChanged);
        shotProgressBar.resetBlink();
        switchCameraIcon.setVisibility(View.INVISIBLE);
        filterIcon.setVisibility(View.INVISIBLE);
        oldFilterButtonContainer.setVisibility(showDeleteFlag ? View.INVISIBLE : View.GONE);
        themeGifView.setVisibility(View.INVISIBLE);
        if (deleteIcon.getVisibility() != View.INVISIBLE)
            deleteIcon.setVisibility(View.INVISIBLE);
        closeIcon.setVisibility(View.INVISIBLE);
        flashButton.setVisibility(View.INVISIBLE);
        if (frontCameraSelected) {
            shotModeIcon.setImageResource(R.drawable.a1z);
        } else {
            shotModeIcon.setImageResource(R.drawable.a21);
        }
        shotModeIcon.setVisibility(android.view.View.INVISIBLE);
        recordingStarted = false;
        ShootStats.reportTapShoot();
        if(OldFilterManager.instance.getLevel()!=0)
        {
            ShootStats.reportFilterUsedLevel(OldFilterManager.instance.getLevel());
        }

        if(FilterManager.getSelectedFilterName().equals("Original")) return;

        ShootStats.reportFilterUsed(FilterManager.getFilterName(FilterManager.getSelectedIndex()), FilterManager.getSelectedFilter().getIntensity(), FilterManager.getSelectedFilter().getFilterType()
                ,FilterManager.getSelectedFilter().getNameResId());
    }

    /**
     * A path event reports a shoot failure for that path and shows a toast that the editor could
     * not open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PathHolder event) {
        ShootStats.reportShootFail(1, event.getPath());
        Toast.makeText(getContext(), R.string.video_edit_open_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * A filter chosen in the filter fragment is applied with its name shown, and saved as last
     * used only when no real theme is active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareIndexEvent event) {
        FilterManager.selectFilter(event.getIndex());
        setFilterWithDelay(event.getIndex(), true);
        if (currentTheme == null || currentTheme.getId() == 0){
            FilterManager.saveLastUsedFilter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FilterSelectedEvent event) {
        applyOldFilter(event.getPosition());
    }

    @Override
    public boolean isCountingDown() {
        return countingDown;
    }
}
