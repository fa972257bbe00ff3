/*
 * Runs a guided multi-shot recording session and then renders the shots into one video. Frame sets
 * named by the intent's path beans are loaded on the GL thread into ShotFrameData items, which are
 * chained into one PausableFilter timeline for the camera preview. The user records each shot in
 * turn, with a permission-gated three-second countdown and music for each shot. When the last shot
 * times out, processNextPart encodes each recording with its frames as an overlay, may mix in that
 * shot's audio, and finally joins the parts. Encoder callbacks and JointResult events drive the
 * next step and the progress dialog, and success saves the file publicly and opens the share
 * screen.
 */
package com.video.master.function.shot.supershot;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.media.MediaParams;
import app.media.event.JointResult;
import app.permission.PermissionChecker;
import app.permission.PermissionRequest;
import app.stats.StatReporter;
import app.stats.event.StatEvent;
import com.video.master.application.WowApplication;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.audio.AudioFactory;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.av.encode.JointVideoProcessor;
import com.video.master.av.encode.VideoEncoder;
import com.video.master.av.encode.VideoMaker;
import com.video.master.base.activity.BaseActivity;
import com.video.master.camera.CameraController;
import com.video.master.camera.CameraRouter;
import com.video.master.camera.FocusOverlay;
import com.video.master.camera.NamedMode;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.TipDialog;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.music.AudioPlayer;
import com.video.master.function.edit.preview.PlaybackTimer;
import com.video.master.function.edit.resolution.EditShareStartEvent;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.function.edit.view.FloatingWindowTip;
import com.video.master.function.edit.view.GenerateVideoProgressDialog;
import com.video.master.function.share.ClickScaleImageView;
import com.video.master.function.share.ShareReporter;
import com.video.master.function.share.misc.ShareHolder;
import com.video.master.function.shot.CameraPreViewLayout;
import com.video.master.function.shot.CountDownTimer;
import com.video.master.function.shot.event.EmptyHolder;
import com.video.master.function.shot.event.EmptyMarker;
import com.video.master.function.shot.event.NullStub;
import com.video.master.function.shot.view.ShotButton;
import com.video.master.function.shot.view.ShotProgressBar;
import com.video.master.function.shot.view.TouchGestureListener;
import com.video.master.gpuimage.GpuRenderListener;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.GPUEmptyFilter;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.PausableFilter;
import com.video.master.utils.AnimUtils;
import com.video.master.utils.CropSize;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SuperShotActivity extends BaseActivity implements View.OnClickListener, GpuRenderListener, ShotButton.ShotListener, CancelAdapt {
    private Context context;

    /**
     * Set from computeShotDeadline each time recording starts. It is static, so it can be read
     * without a reference to this activity.
     */
    public static long shotDeadline;

    /**
     * Set true only when record permission is granted and the countdown starts, and cleared when
     * the countdown finishes or is cancelled. onPause uses it to cancel a countdown that is still
     * running.
     */
    private boolean micPermissionGranted = false;//是否已经授予麦克风权限（用于拍摄倒计时3秒后恢复）
    /**
     * Set in onStartRecording and cleared at the end of onRecordStopped. Together with
     * isGenerating it makes onBackPressed do nothing.
     */
    private boolean isShotPending = false;//判断用户是否处于拍摄过程或者视频生成过程 （不可退出）
    /**
     * Set when generation starts and cleared only when a child activity returns result code 100.
     */
    private boolean isGenerating = false;//判断用户是否处于拍摄过程或者视频生成过程 （不可退出）
    /**
     * Chooses the cleanup done in onDestroy. When true, resetSession empties the shot list; when
     * false, clearShotItems keeps the items but nulls their recorded source paths.
     */
    private boolean resultSaved = false;//用户主动退出时为true，销毁时清空全部数据
    private boolean recordSoundOn = true;//是否打开录音开关

    private AudioFactory audioFactory;
    /**
     * Static flag raised in onStartRecording and lowered when generation starts or when the
     * activity is destroyed.
     */
    public static boolean isShooting = false;

    /**
     * Last GL surface size, passed to ShotFrameData.loadFrames when buildShotItems loads each
     * shot's frames.
     */
    private int previewWidth, previewHeight;
    /**
     * Camera mode captured at the first clip of a shot. Later clips of the same shot compare
     * against it to set hasTimeChanged.
     */
    private int cameraModeSnapshot;

    private String musicPath;
    private AudioPlayer musicPlayer;
    /**
     * One entry per path bean, in the order shots are recorded and parts are encoded. Both
     * currentShotIndex and partIndex index into this list.
     */
    private List<ShotFrameData> shotItems = new ArrayList<>();


    private MediaFormat mediaFormat;
    private CameraController cameraController;

    /**
     * Output files of finished parts, appended in partIndex order and joined once every part is
     * done.
     */
    private List<String> partPaths = new ArrayList<>();


    private CameraPreViewLayout previewLayout;

    private FocusOverlay focusOverlay;
    private GLSurfaceView glSurfaceView;

    private ClickScaleImageView flashButton;//闪光灯
    private ImageView audioToggleButton;

    /**
     * Package-visible so that ProgressUpdater can update it while frames load.
     */
    GenerateVideoProgressDialog progressDialog;
    private View generatingMask;

    private ShotButton shotButton;
    private ImageView coverView;
    private TextView titleView;
    private RelativeLayout shotContainer;//底部

    private ShotProgressBar progressBar;
    /**
     * Shot the user is recording now. It changes only through loadShotItem and resetPartCount.
     */
    private int currentShotIndex = 0;
    /**
     * Number of parts to encode. It equals shotItems.size() after resetPartCount or
     * startGeneration, and processNextPart joins the parts once partIndex reaches it.
     */
    private int partCount;
    private MediaParams processConfig;
    private FloatingWindowTip countdownOverlay;
    private ImageView recordToggleButton;//录音开关

    private RelativeLayout topBar;
    private ImageView closeButton;
    private TipDialog discardDialog;//取消拍摄的弹框


    /**
     * Index of the part being encoded. It advances only after a part's file, with audio mixed in
     * if there was any, is added to partPaths.
     */
    private int partIndex;
    /**
     * Time generation started. openShare reports the time elapsed since then.
     */
    private long shotStartTime;
    /**
     * True when the camera mode differs from the snapshot taken at the shot's first clip. It is
     * passed to startRecording.
     */
    private boolean hasTimeChanged = false;
    /**
     * Tracks whether the top bar is slid up out of view, so that startShotProgress moves it only
     * once.
     */
    private boolean panelVisible = false;

    private String audioSourcePath;
    private PlaybackTimer statsTracker;
    /**
     * Duration of the current shot, truncated to int. The shot button receives it as both its
     * expected and its corrected limit.
     */
    private int shotTimeLimit = 0;


    private CameraRouter cameraManager;
    private VideoEditDataManager editor;

    /**
     * Sum of every ProgressListener report made during frame loading; ProgressUpdater divides it
     * by the bean count. It is reset only in resetSession, which runs at the start of each build.
     */
    float progressAccum = 0;

    /**
     * Public path of the saved result. It is set after the media scan and handed to the share
     * screen.
     */
    private String outputPath;
    /**
     * Shot sources taken from the launching intent. They are rebuilt into shotItems when the GL
     * texture is ready and again when a child activity returns code 100.
     */
    private List<SuperShotPathBean> pathBeans;
    /**
     * All shots' frames in one filter for the camera preview. It is paused by the EmptyHolder
     * event and resumed when recording stops, and its textures are deleted before generation
     * starts.
     */
    private PausableFilter timeline;


    /**
     * Returns the countdown flag, which is true only between the permission grant and the end or
     * cancellation of the countdown.
     */
    public boolean isPermissionGranted() {
        return micPermissionGranted;
    }


    /**
     * Order matters here. Views must exist before bindClickListeners attaches listeners, and
     * pathBeans must be read before the texture callback runs buildShotItems, which happens after
     * onStart starts the preview.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gh);
        EventBusHelper.register(this);

        context = this;
        initViews(savedInstanceState);
        bindClickListeners();
        pathBeans = getIntent().getParcelableArrayListExtra("SuperShotPathBean");
        statsTracker = new PlaybackTimer(this);

    }

    protected void onDestroy() {
        super.onDestroy();

        // Releases the camera and deletes the shared temp file at StorageUtils.tempPath before any
        // shot data is reset.
        cameraController.release();
        deleteTempFile();

        EventBusHelper.unregister(this);
        // resultSaved is true only on a user exit through close, back or a confirmed discard. That
        // path empties everything; any other destroy keeps the items but drops their recordings.
        if (!resultSaved) {
            clearShotItems();
        } else {
            resetSession();
        }
        if (musicPlayer != null) {
            musicPlayer.stop();
        }

        isShooting = false;
    }

    /**
     * Starts the shot button timer with the current limit, pauses the preview timeline, resumes
     * music, and hides the cover and title. It then reports which shot, mode and sound setting
     * were used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyHolder markerHolder) {
        shotButton.setCorrectShotTimeLimit(shotTimeLimit);
        shotButton.startTimer();
        timeline.pause();
        if (musicPlayer != null) {
            musicPlayer.resume();
        }
        coverView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        StatEvent event = new StatEvent("c000_super_shoot");
        event.value1 = currentShotIndex + 1 + "";
        // Reads currentShotIndex, so a shot must already be loaded; value1 is reported 1-based.
        event.value2 = shotItems.get(currentShotIndex).getCoverPath();
        event.value3 = "2";
        // value3 is 1 in record mode and 2 otherwise; value4 is 1 when the sound switch is on.
        if (cameraController.isRecordMode()) {
            event.value3 = "1";
        } else {
            event.value3 = "2";
        }

        if (recordSoundOn) {
            event.value4 = "1";
        } else {
            event.value4 = "2";
        }
        StatReporter.report(event);
    }

    protected void onPause() {
        super.onPause();
        statsTracker.release();


        // A shot interrupted by leaving the screen is ended, and the same shot is reloaded with
        // its progress bar at 0, so the user records it again from the start.
        if (shotButton.isRecordingActive()) {
            shotButton.finishShot();
            cameraController.stopPreview();
            loadShotItem(currentShotIndex);
        }


        // Cancels a countdown still running; otherwise its onFinish would still call
        // shotButton.endShot.
        if (micPermissionGranted) {
            onCountdownCancelled();
        }

        if (musicPath != null) {
            musicPlayer.pause();
        }

    }


    protected void onRestart() {
        super.onRestart();
    }


    protected void onResume() {
        super.onResume();
    }


    protected void onStart() {
        super.onStart();
        // Preview starts on every onStart. The GL surface callback then builds the shots in
        // onTextureReady.
        cameraController.startPreview();
    }

    /**
     * Stores the GL surface size for frame loading in buildShotItems.
     */
    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Makes partCount match the current list and rewinds to the first shot. After resetSession
     * this gives a partCount of 0.
     */
    public void resetPartCount() {
        partCount = shotItems.size();
        currentShotIndex = 0;
    }


    private void initViews(Bundle savedInstanceState) {

        topBar = findViewById(R.id.a3h);
        previewLayout = (CameraPreViewLayout) findViewById(R.id.agz);
        shotContainer = findViewById(R.id.a3i);
        glSurfaceView = findViewById(R.id.agy);
        focusOverlay = (FocusOverlay) findViewById(R.id.agw);
        coverView = findViewById(R.id.a0l);
        titleView = findViewById(R.id.an3);
        closeButton = findViewById(R.id.ew);

        cameraManager = new CameraRouter();
        cameraManager.bindActivity(this);

        // The controller drives preview, recording and flash through cameraManager and draws into
        // glSurfaceView.
        cameraController = new CameraController(cameraManager, savedInstanceState, glSurfaceView, focusOverlay, 0);
        cameraController.bindActivity(this);
        cameraController.setMirror(false);


        focusOverlay.setPreview(cameraController);

        flashButton = findViewById(R.id.agu);
        flashButton.setBackgroundColor(Color.TRANSPARENT);

        audioToggleButton = findViewById(R.id.ahd);
        generatingMask = findViewById(R.id.ah2);
        // The progress view and mask start visible and clickable, so they block touches while
        // frames load. buildShotItems hides the mask once every shot has loaded.
        progressDialog = findViewById(R.id.ah1);
        progressDialog.setProgress(0);
        generatingMask.setClickable(true);
        generatingMask.setVisibility(View.VISIBLE);
        progressDialog.setVisibility(View.VISIBLE);


        shotButton = (ShotButton) findViewById(R.id.ev);
        // Later calls to resetFlashButton and to the sound toggles keep this countdown flag equal
        // to recordSoundOn.
        shotButton.setCountDownFlag(true);
        shotButton.setZOrderOnTop(false);
        shotButton.setZOrderMediaOverlay(true);
        progressBar = (ShotProgressBar) findViewById(R.id.ah0);

        recordToggleButton = (ImageView) findViewById(R.id.a0m);


        countdownOverlay = new FloatingWindowTip(this);//三秒倒计时的蒙层
        discardDialog = new TipDialog(this, true);//放弃拍摄的对话框

        // Must run after flashButton, recordToggleButton and shotButton are found, since it sets
        // all three.
        resetFlashButton();


    }


    //保持屏幕高亮
    private void setScreenBrightnessMax(boolean maxBrightness) {
        // A value of 1.0 forces full brightness; -1 hands brightness back to the system setting.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (maxBrightness) {
            lp.screenBrightness = 1.0f;
        } else {
            lp.screenBrightness = -1.0f;
        }
        getWindow().setAttributes(lp);
    }

    /**************************user methods & handler************************/


    private void startGeneration() {
        // Called after the last shot times out. The start time is kept for openShare, and the
        // preview pauses while parts are encoded.
        shotStartTime = System.currentTimeMillis();

        showGenerateDialog();
        cameraController.pausePreview();

        isGenerating = true;
        isShooting = false;

        if (musicPlayer != null) {
            musicPlayer.pause();
        }

        // Recorded clip paths are matched to shots by index, and any paths beyond the shot count
        // are ignored.
        if (!cameraController.hasError()) {
            List<String> paths = cameraController.getShotPaths();
            for (int i = 0; i < paths.size(); i++) {
                if (i < shotItems.size()) {
                    shotItems.get(i).setSourcePath(paths.get(i));
                }
            }
            // isSpliceStarted stops a second call from restarting the encode chain. It is cleared
            // when the join starts and in partListener.onFinish.
            if (!isSpliceStarted) {
                editor.initWithPaths(collectSourcePaths());
                isSpliceStarted = true;
                // Chain counters start from zero. lastPartIndex is set equal to partIndex so that
                // the first progress update keeps progressBase at 0 instead of re-reading the
                // dialog.
                partCount = shotItems.size();
                partIndex = 0;
                processConfig = editor.getMergeParams();
                processTotal = shotItems.size();
                progressBase = 0;
                lastPartIndex = partIndex;
                editor.setPlaybackPosition(System.currentTimeMillis());
                processNextPart();
            }
            StatEvent event = new StatEvent("c000_super_save");
            event.value1 = shotItems.get(currentShotIndex).getThumbPath();
            event.value2 = shotItems.get(currentShotIndex).getCoverPath();
            StatReporter.report(event);


            StatEvent eventEditSave = new StatEvent("c000_edit_save");
            eventEditSave.value1 = "2";
            eventEditSave.value2 = shotItems.size() + "";
            eventEditSave.value3 = "3";
            StatReporter.report(eventEditSave);
        } else {
            // On a camera error no part is encoded; the shot controls are reset and the progress
            // view is hidden.
            ToastUtils.showToast(this, getString(R.string.open_file_error));//打开视频文件出错
            resetShotUi();
        }

    }

    /**
     * Shows the blocking mask and the progress view at 0 with the generation texts, before any
     * part is encoded.
     */
    private void showGenerateDialog() {
        generatingMask.setClickable(true);
        generatingMask.setVisibility(View.VISIBLE);
        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.setClickable(true);
        progressDialog.setProgress(0);
        progressDialog.setDialogText(getString(R.string.generate_video_desc));
        progressDialog.setDialogTitle(getString(R.string.generate_video_please_stay));
    }


    private void handleCloseRequest() {

        // Once any clip is recorded, or any shot past the first has been reached, the user must
        // confirm the discard in a dialog. Otherwise the activity closes at once with result code
        // 172.
        if (progressBar.getClipSize() > 0 || currentShotIndex > 0) {
            showDiscardDialog();
        } else {
            // With no shots there is no current shot to report, so the statistics event is
            // skipped.
            if (shotItems.size() == 0) {
                setResult(172);
                finish();
            } else {
                StatEvent event = new StatEvent("c000_super_shoot_back");
                //用户上拍到那个
                event.value1 = currentShotIndex + 1 + "";
                event.value2 = shotItems.get(currentShotIndex).getCoverPath();
                StatReporter.report(event);
                resultSaved = true;
                setResult(172);
                finish();
            }
        }
    }

    /**
     * Flash changes only outside record mode; in record mode refreshFlashState also disables the
     * button.
     */
    private void toggleFlash() {
        if (!cameraController.isRecordMode()) {
            cameraController.getFlashMode().equals("flash_torch");
            cameraController.cycleFlashMode();
        }
    }

    /**
     * The sound switch follows the mode being entered: leaving record mode turns sound off and
     * entering it turns sound on. The camera mode is then toggled and reapplied.
     */
    private void switchRecordMode() {
        if (cameraController.isRecordMode()) {
            recordSoundOn = false;
            recordToggleButton.setImageResource(R.drawable.a3n);
            shotButton.setCountDownFlag(false);
        } else {
            recordSoundOn = true;
            recordToggleButton.setImageResource(R.drawable.a3o);
            shotButton.setCountDownFlag(true);
        }
        cameraController.toggleMode();
        cameraController.applyMode(true, true, false);


    }

    /**
     * Takes the first file in dirPath whose name contains "json", reads it whole and returns its
     * "tips" string. Any read or parse exception gives null, which buildShotItems treats as no
     * title.
     */
    private String readTipsFromDir(String dirPath) {

        File[] files = new File(dirPath).listFiles();

        File file = null;
        for (File item : files) {
            if (item.getName().contains("json")) {
                file = item;
                break;

            }
        }

        StringBuffer sb = new StringBuffer();
        String line;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

            JSONObject object = new JSONObject(sb.toString());
            String tips = object.getString("tips");
            return tips;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /************************************callback handlers*****************************/
    @Override
    public void onBackPressed() {
        // Back presses are ignored while a shot is recording or the video is generating.
        if (!isShotPending && !isGenerating) {
            handleCloseRequest();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(audioToggleButton)) {
            switchRecordMode();
        } else if (v.equals(recordToggleButton)) {
            toggleRecordButton();
        } else if (v.equals(flashButton)) {//点击闪光灯
            toggleFlash();
        } else if (v.equals(closeButton)) {//点击关闭拍摄
            handleCloseRequest();
        }
    }

    /**
     * Flips only the sound switch, keeping its icon and the shot button's countdown flag in step
     * with it. Unlike switchRecordMode, it leaves the camera mode alone.
     */
    public void toggleRecordButton() {
        if (recordSoundOn) {
            recordSoundOn = false;
            recordToggleButton.setImageResource(R.drawable.a3n);
            shotButton.setCountDownFlag(false);
        } else {
            recordSoundOn = true;
            recordToggleButton.setImageResource(R.drawable.a3o);
            shotButton.setCountDownFlag(true);
        }
    }


    /**
     * Both arguments are ignored; the flash button is refreshed from the controller's current
     * state.
     */
    public void onCameraStateChanged(String flashMode, boolean panelVisible) {
        refreshFlashState();
    }


    /**
     * Prepares a shot for recording. An empty list ends the activity. Otherwise the progress bar
     * is cleared, the shot's duration becomes the button's limit, the shot's cover, title and
     * music are set up, and the controls are enabled.
     */
    private void loadShotItem(int index) {

        if (ListUtils.isEmpty(shotItems)) {
            finish();
            return;
        }

        currentShotIndex = index;

        progressBar.setProgress(0);
        shotTimeLimit = (int) shotItems.get(index).getDurationMs();
        shotButton.setExpectShotTimeLimit(shotTimeLimit);
        shotButton.setIsTimeOut(false);
        recordToggleButton.setClickable(true);

        showShotInfo(index);
        prepareShotIndex(index);
        recordToggleButton.setClickable(true);//加载完成后允许点击
        shotButton.setClickable(true);//加载完成后允许拍摄
        shotButton.setVisibility(View.VISIBLE);
    }

    /**
     * getAudioPath holds the cover image path set in buildShotItems. Glide is skipped once the
     * activity is destroyed, but the view is still made visible. An empty cover or title leaves
     * that view as it was.
     */
    private void showShotInfo(int index) {
        ShotFrameData shotFrameData = shotItems.get(index);
        if (!TextUtils.isEmpty(shotFrameData.getAudioPath())) {
            if (!isDestroyed()) {
                Glide.with(context).load(shotFrameData.getAudioPath()).into(coverView);
            }
            coverView.setVisibility(View.VISIBLE);
        }


        if (!TextUtils.isEmpty(shotFrameData.getTitle())) {
            titleView.setText(shotFrameData.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * getImagePath holds the first file from the bean's preview folder. A shot with that file gets
     * a new player, and a shot without it releases the player, so musicPlayer is null for such
     * shots.
     */
    private void prepareShotIndex(int index) {

        if (musicPlayer != null) {
            musicPlayer.pause();
        }


        ShotFrameData shotFrameData = shotItems.get(index);

        if (shotFrameData.getImagePath() != null) {
            setMusicPath(shotFrameData.getImagePath());
        } else {
            releaseMusic();
        }
    }

    /**
     * Returns the controls to idle, throws away the current recording and hides the progress view.
     */
    private void resetShotUi() {
        shotButton.resetRecordState();
        shotButton.reset();

        progressBar.clearPausePoints();

        cameraController.discardRecording();


        recordToggleButton.setClickable(true);
        recordToggleButton.setAlpha(1F);
        progressDialog.setVisibility(View.GONE);
    }

    /**
     * Undoes the onGranted branch of requestRecordPermission: it stops the timer, removes the
     * overlay, shows the button and slides the top bar back down by 80 dp.
     */
    public void onCountdownCancelled() {
        micPermissionGranted = false;
        countDownTimer.cancel();
        countdownOverlay.dismiss();
        shotButton.setVisibility(View.VISIBLE);

        AnimUtils.translate(topBar, -DensityUtils.dpToPx(context, 80), 0, 200, 0, null);
        panelVisible = false;

    }


    /**
     * Sets recordSoundOn to false, overriding the field's initial true, and clears the shot
     * button's countdown flag to match.
     */
    private void resetFlashButton() {
        cameraController.setFlashMode(0);
        //闪烁灯默认关闭
        recordSoundOn = false;
        //录音开关默认关闭
        recordToggleButton.setImageResource(R.drawable.a3n);
        shotButton.setCountDownFlag(false);
        flashButton.setAlpha(1F);
        flashButton.setImageDrawable(getResources().getDrawable(R.drawable.a3p));
    }

    @Override
    public void onTextureReady(SurfaceTexture surface) {
        // buildShotItems runs on the GL thread through queueEvent. The post first moves the
        // request onto the view's UI queue.
        progressDialog.post(new Runnable() {
            @Override
            public void run() {

                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {

                        buildShotItems(pathBeans);
                    }
                });


            }
        });

    }

    /**
     * Lays out the preview at the camera mode's width and height on the main thread.
     */
    public void onCameraSizeChanged(final NamedMode mode) {
        WorkerThreads.runOnMain(new Runnable() {
            public void run() {
                previewLayout.layoutForCamera(mode.mode.width, mode.mode.height);
            }
        });
    }

    /**
     * Keeps the shot list but forgets each shot's recorded source, and resets the part list,
     * counters and stage. Unlike resetSession, it leaves progressAccum unchanged.
     */
    public void clearShotItems() {

        if (!shotItems.isEmpty()) {

            for (ShotFrameData shotFrameData : shotItems) {
                shotFrameData.setSourcePath(null);
            }
        }
        partPaths.clear();
        partIndex = 0;

        resetPartCount();
        progressBase = 0f;
        processStage = "PROCESS_PART_VIDEO_CACHE";
        processTotal = 0;
        lastPartIndex = 0;

    }

    /**
     * Empties the shot list and resets the counters, the stage and the loading progress.
     * buildShotItems calls it first, so every rebuild starts from nothing.
     */
    public void resetSession() {
        shotItems.clear();
        partPaths.clear();
        partIndex = 0;
        resetPartCount();
        progressBase = 0f;
        processStage = "PROCESS_PART_VIDEO_CACHE";
        progressBase = 0f;
        processTotal = 0;
        lastPartIndex = 0;
        progressAccum = 0;
    }

    /**
     * Replaces any current player with a new one for path, stopping the old one first.
     */
    public void setMusicPath(String path) {
        musicPath = path;

        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        musicPlayer = new AudioPlayer(musicPath, false);
    }

    /**
     * Leaves both musicPlayer and musicPath null, which the null checks elsewhere rely on.
     */
    public void releaseMusic() {
        if (musicPlayer != null) {
            musicPlayer.pause();
            musicPlayer.stop();
            musicPlayer = null;
        }
        musicPath = null;
    }

    private void bindClickListeners() {
        flashButton.setOnClickListener(this);
        audioToggleButton.setOnClickListener(this);
        recordToggleButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);


        shotButton.setOnShotListener(this);

        // After each layout pass the preview layout learns the shot container's width; the update
        // is posted to the main thread.
        shotContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                WorkerThreads.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        previewLayout.setScreenWidth(right - left);
                    }
                });
            }
        });


        // Consumes every touch on the top bar, so touches there do not reach the views beneath it.
        topBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                return true;
            }
        });


        progressBar.setOnShotProgressListener(new ShotProgressBar.ShotProgressListener() {
            public void onPausePointAdded() {

            }

            public void onPausePointsEmptied() {

            }
        });


        // Confirming the discard reports the shot reached and resets the recording state as
        // resetShotUi does, without hiding the progress view. It then closes with result 172;
        // cancelling changes nothing.
        discardDialog.setResultCallback(new ButtonDialog.ResultCallback() {
            public void onResult(boolean result) {
                if (!result) {
                    return;
                }

                StatEvent event = new StatEvent("c000_super_shoot_back");
                //用户上拍到那个
                event.value1 = currentShotIndex + 1 + "";
                event.value2 = shotItems.get(currentShotIndex).getCoverPath();
                StatReporter.report(event);

                shotButton.resetRecordState();
                shotButton.reset();

                progressBar.clearPausePoints();

                cameraController.discardRecording();

                recordToggleButton.setClickable(true);
                recordToggleButton.setAlpha(1F);
                resultSaved = true;
                setResult(172);
                finish();
            }
        });

        // A tap focuses the camera at the touch point; the other gestures do nothing.
        focusOverlay.setOnTouchListener(new TouchGestureListener(context) {
            public void onDownAt(int x, int y) {

            }

            public void onTapAt(int x, int y) {
                cameraController.focusAt(x, y);
            }

            public void onSwipeLeft() {
            }

            public void onSwipeRight() {
            }
        });

    }

    /**
     * Counts onFrameTimestamp calls since secondsLeft last reached 0.
     */
    int idleTickCount = 0;

    @Override
    public void onFrameTimestamp(long secondsLeft) {
        idleTickCount++;
        if (secondsLeft == 0) {
            idleTickCount = 0;
        }
    }


    /**
     * Torch and on share the lit icon, auto leaves the icon as it is, and any other mode shows the
     * off icon.
     */
    private void updateFlashIcon(String flashMode) {
        flashButton.setAlpha(1F);
        if ("flash_torch".equals(flashMode)) {
            flashButton.setImageDrawable(getResources().getDrawable(R.drawable.a3q));
            //开启闪光灯
        } else if ("flash_on".equals(flashMode)) {
            flashButton.setImageDrawable(getResources().getDrawable(R.drawable.a3q));
        } else if ("flash_auto".equals(flashMode)) {

        } else {
            flashButton.setImageDrawable(getResources().getDrawable(R.drawable.a3p));//关闭闪光灯
        }
    }

    /**
     * Removes the shared temp file, if it exists.
     */
    public void deleteTempFile() {

        File file = new File(StorageUtils.tempPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Encoder callbacks for one part. A finished part goes through audio mixing when
     * prepareAudioTrack found audio; otherwise it is recorded and the next part starts directly.
     */
    private VideoEncoder.EncoderListener partListener = new VideoEncoder.EncoderListener() {
        @Override
        public void onOutputReady(File outputFile) {
            if (hasAudioTrack) {
                audioFactory.setVolume(1.0f, false);
                mixAudioIntoPart(outputFile.getAbsolutePath());
            } else {
                String path = outputFile.getAbsolutePath();
                // partIndex must advance before processNextPart, which uses it to pick the next
                // shot and to decide when to join.
                partIndex++;
                partPaths.add(path);
                processNextPart();
            }
        }

        @Override
        public void onProgress(final float progress, long totalSize) {
            // Progress is posted to the UI thread before the dialog is touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGenerateProgress(progress, null);
                }
            });
        }

        @Override
        public void onFinish() {
            // Drops the editor's temp entry at partIndex and clears the splice flag so a new chain
            // could start. It then posts EditShareStartEvent and calls showGenerateError, which
            // shows a toast and finishes the activity.
            try {
                editor.getTempFiles().remove(partIndex);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isSpliceStarted = false;
                EditShareStartEvent event = new EditShareStartEvent();
                EventBusHelper.post(event);
                showGenerateError();
            }
        }


    };

    /**
     * An empty list gives Integer.MAX_VALUE. Otherwise the result is the current shot's duration
     * times 1000 plus 200; for example, 3000 gives 3,000,200.
     */
    public long computeShotDeadline() {
        if (shotItems.size() == 0) {
            return Integer.MAX_VALUE;
        }
        ShotFrameData item = shotItems.get(currentShotIndex);
        long shotDuration = item.getDurationMs() * 1000;
        return 200 + shotDuration;
    }


    public void onShotTimeChanged(long startTime) {

        // A start time of 0 marks recording as inactive and pauses any music; any other value
        // marks it active.
        if (startTime == 0) {
            shotButton.setRecordingActive(false);
            if (musicPath != null) {
                musicPlayer.pause();
            }
        } else {

            shotButton.setRecordingActive(true);
        }
    }

    /**
     * Runs from the shot button. Every call sets the deadline, hides and disables the button and
     * acquires the stats tracker. A time-out call stops there without starting a recording.
     */
    @Override
    public void onStartRecording(boolean timeOut) {

        DebugLog.info("SuperShot", "拍摄视频：onResume");


        shotDeadline = computeShotDeadline();
        isShooting = true;
        shotButton.setVisibility(View.GONE);
        shotButton.setClickable(false);

        statsTracker.acquire();

        if (timeOut) {
            DebugLog.info("SuperShot", "ShotButton：onResume:isTimeOut");
            return;
        }
        isShotPending = true;
        // The first clip of a shot snapshots the camera mode, and later clips flag whether the
        // mode has changed since.
        if (progressBar.getClipSize() == 0) {
            cameraModeSnapshot = cameraController.getCameraMode();

        } else {
            hasTimeChanged = cameraModeSnapshot != cameraController.getCameraMode();
        }

        startShotProgress();

    }

    public void startShotProgress() {

        // hasTimeChanged is handed to the controller so it knows the mode changed between clips of
        // this shot.
        cameraController.startRecording(false, hasTimeChanged);
        progressBar.resetBlink();
        progressBar.setVisibility(View.VISIBLE);
        // The top bar slides up 80 dp only if it is not already hidden.
        if (!panelVisible) {

            AnimUtils.translate(topBar, 0, -DensityUtils.dpToPx(context, 80), 200, 0, null);
            panelVisible = true;
        }
    }

    /**
     * Sets the texts each time before showing; the confirm result is handled by the callback set
     * in bindClickListeners.
     */
    public void showDiscardDialog() {
        discardDialog.setTextGravity(Gravity.CENTER);
        discardDialog.setConfirmText(R.string.discard);
        discardDialog.setCancelText(R.string.cancel);
        discardDialog.setMessage(R.string.delete_clip_dialog_title);//消除片段确认
        discardDialog.setTextRes(R.string.delete_clip_dialog_desc);//这样做就不能再返回上一个片段啦，确定消除片段吗
        discardDialog.show();
    }


    /**
     * Paths of each shot's source media in shot order, for the editor's initial item list.
     * processNextPart reads those items back by partIndex.
     */
    private List<String> collectSourcePaths() {

        List<String> paths = new ArrayList<>();
        for (ShotFrameData item : shotItems) {
            paths.add(item.getSourceData().getMediaInfo().getPath());
        }
        return paths;

    }

    /**
     * Only a non-null empty list finishes the activity, and execution continues after finish is
     * called.
     */
    private void finishIfEmpty() {
        if (shotItems != null && shotItems.isEmpty()) {
            finish();
        }
    }


    /**
     * Uses request code 0. onActivityResult handles the result codes 100 and 101 without checking
     * the request code.
     */
    public void openShare() {
        ShareReporter.reportSaveSuccessDetail(System.currentTimeMillis() - shotStartTime, "3", "2");

        Intent intent = VideoEditShareActivity.createIntent(context, this.outputPath, false, "0");

        startActivityForResult(intent, 0);
    }

    /*****************************聚合**********************************/
    private String processStage = "PROCESS_PART_VIDEO_CACHE";
    /**
     * Dialog value captured when a new part or a mix begins; stage progress is added on top of it.
     */
    private float progressBase = 0;
    /**
     * Shot count at generation start, used to divide the per-part stage weights.
     */
    private int processTotal = 0;
    /**
     * Part index last seen by updateGenerateProgress, used to notice when a new part begins.
     */
    private int lastPartIndex = 0;

    /**
     * Mixes the prepared audio into a finished part and saves the mixed file to public storage.
     * After the media scan it deletes the unmixed temp file and moves to the next part using the
     * scanned path.
     */
    private void mixAudioIntoPart(String outputFile) {
        // The current dialog value becomes the base, so mix progress adds to what the encode
        // already showed.
        progressBase = progressDialog.getProgress();
        audioFactory.mixWithMusic(outputFile, new AudioFactory.AudioCallback() {
            @Override
            public void onAudioReady(String path) {
                File videoFile = StorageUtils.saveToPublicDir(getSelfContext(), new File(path), "video/mp4");
                StorageUtils.scanFile(WowApplication.getApp(), videoFile, null, new StorageUtils.ScanCallback() {
                    @Override
                    public void onScanCompleted(String videoPath, Uri videoUri, int mediaType) {
                        DebugLog.verbose("SpliceThread", "替换音轨成功，路径: " + videoPath);
                        if (FileUtils.fileExists(outputFile)) {
                            DebugLog.verbose("SpliceThread", "delete temp file: " + outputFile);
                            FileUtils.deleteFile(outputFile);
                        } else {
                            DebugLog.error("SpliceThread", "file don't exist: " + outputFile);
                        }
                        partIndex++;
                        partPaths.add(videoPath);
                        processNextPart();
                    }
                });

            }

            @Override
            public void onProgress(float progress) {
                // Only switches the stage. The dialog advances from JointResult mix events, which
                // are used only while this stage is set.
                processStage = "PROCESS_PART_MIX_AUDIO";
            }
        });

    }

    private boolean hasAudioTrack = false;

    /**
     * Decides hasAudioTrack for part partIndex. If the shot's getImagePath file exists, it becomes
     * an AudioFactory source covering the part's trimmed duration at 48000 Hz, 2 channels and 16
     * bits.
     */
    private void prepareAudioTrack() {
        hasAudioTrack = false;

        audioSourcePath = shotItems.get(partIndex).getImagePath();
        float videoDuration = (float) shotItems.get(partIndex).getSourceData().getTrimInfo().getDuration();
        int endTime = (int) shotItems.get(partIndex).getSourceData().getTrimInfo().getDuration();
        float startMs = 0;
        int sampleRate = 48000;
        int channel = 2;
        int bitDepth = 16;

        // A missing path or file returns with hasAudioTrack false, so partListener skips mixing
        // for this part.
        if (TextUtils.isEmpty(audioSourcePath) || !FileUtils.fileExists(audioSourcePath)) {
            return;
        }

        DebugLog.info("SuperShot", "插入音频轨道预处理：");
        DebugLog.info("SuperShot", "插入音频源文件：" + audioSourcePath);


        audioFactory = new AudioFactory(context, audioSourcePath, startMs, videoDuration, endTime, sampleRate, channel, bitDepth);
        audioFactory.setVolume(1.0f, false);
        hasAudioTrack = true;
    }

    /**
     * 进度条渲染
     */
    private void updateGenerateProgress(float progress, JointResult jointResult) {

        // A change of part re-reads the dialog as the new base, so each part's progress stacks on
        // the parts before it.
        if (lastPartIndex != partIndex) {
            lastPartIndex = partIndex;
            progressBase = progressDialog.getProgress();
        }
        float videoCacheProgress = 0; //视频缓存
        float spliceProcess = 0; //视频合成进度
        float mixAudioPercentage = 0;  //替换音轨的进程

        // Stage weights: VIDEO_CACHE 0.8/processTotal, VIDEO_MIX_AUDIO 0.5/processTotal, MIX_AUDIO
        // 0.3/processTotal, and either splice stage 0.2. For example, with 4 parts, encode
        // progress 0.6 in VIDEO_MIX_AUDIO adds 0.6*0.5/4 = 0.075 to the base.
        if (processStage.equals("PROCESS_PART_VIDEO_CACHE")) {
            videoCacheProgress = progress * 0.8f / processTotal;
        } else if (processStage.equals("PROCESS_PART_SPLICE")) {
            spliceProcess = progress * 0.2f;
        } else if (processStage.equals("PROCESS_PART_VIDEO_MIX_AUDIO")) {
            videoCacheProgress = progress * 0.5f / processTotal;
        } else if (processStage.equals("PROCESS_PART_SPLICE_MIX_AUDIO")) {
            spliceProcess = progress * 0.2f;
        } else if (processStage.equals("PROCESS_PART_MIX_AUDIO")) {
            mixAudioPercentage = progress * 0.3f / processTotal;
        }
        float actualVal = progressBase + videoCacheProgress + spliceProcess + mixAudioPercentage;
        // Values outside 0..1 are dropped, leaving the dialog unchanged.
        if (actualVal > 1 || actualVal < 0) return;
        if (progressDialog != null) {
            progressDialog.setProgress(actualVal);
        }
    }

    private boolean isSpliceStarted = false;

    private void processNextPart() {

        // While parts remain, part partIndex is encoded; once partIndex reaches partCount, all
        // parts are joined.
        if (partIndex < partCount) {

            processStage = "PROCESS_PART_VIDEO_MIX_AUDIO";
            prepareAudioTrack();
            CropSize outSize = new CropSize(processConfig.videoWidth, processConfig.videoHeight);
            File outputFile = StorageUtils.createTempFile(context, 2);

            EditMediaItem item = (EditMediaItem) editor.getEditItems().get(partIndex);
            int degress = 0;
            // Rotation is taken from the media info and reduced mod 360; srcDegree is only logged.
            degress = (degress + item.getMediaInfo().getDegrees()) % 360;
            int srcDegree = item.getMediaInfo().getDegrees() % 360;


            FilterGroup filterGroup = new FilterGroup();


            ShotFrameData frameData = shotItems.get(partIndex);
            // The part's filters are an empty filter followed by a PausableFilter holding this
            // shot's frames.
            filterGroup.addFilter(new GPUEmptyFilter());

            PausableFilter images = new PausableFilter();

            // Frames carry times on the shared timeline chained in buildShotItems. Subtracting the
            // first frame's start rebases them to this part; for example, frames 5000–5400 and
            // 5400–5800 become 0–400 and 400–800.
            long startTime = frameData.getFrames().get(0).getStartTime();

            for (GLImageView frameItem : frameData.getFrames()) {
                // Each frame is placed at 0,0 at the media's full width and height.
                frameItem.setLayer(0);
                frameItem.setPosX((int) 0);
                frameItem.setPosY((int) 0);
                frameItem.setWidth(item.getMediaInfo().getWidth());
                frameItem.setHeight(item.getMediaInfo().getHeight());

                frameItem.setStartTime(frameItem.getStartTime() - startTime);
                frameItem.setEndTime(frameItem.getEndTime() - startTime);
            }
            images.addItems(frameData.getFrames());
            filterGroup.addFilter(images);


            try {
                // A null temp file is turned into an exception, so the catch below handles it like
                // an encode failure.
                if (outputFile == null) {
                    throw new Exception("创建目标文件失败");
                }
                DebugLog.info("SpliceThread", "srcDegree:" + srcDegree);

                // Encoding continues in partListener. The format callback keeps the output format
                // that the final join is given.
                VideoMaker.encode(item, editor.getMergeParams(), new File(item.getMediaInfo().getPath()), outputFile, filterGroup, outSize.getWidth(), outSize.getHeight(), degress, editor.getMergeParams().cropType, 0, 0, 0, 1, partListener, new JointVideoProcessor.FormatListener() {
                    @Override
                    public void onFormat(MediaFormat format) {
                        mediaFormat = format;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the partial file is removed, a ShareHolder event is posted and the
                // exception goes to Crashlytics. partIndex does not advance.
                if (outputFile != null && outputFile.exists()) {
                    FileUtils.deleteFile(outputFile.getAbsolutePath());
                }
                EventBusHelper.post(new ShareHolder());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // All parts are done. The editor is reset to the part files, and they are joined into
            // the shared temp file at 48000 Hz, 2 channels and 16 bits using the captured
            // mediaFormat.
            processStage = "PROCESS_PART_SPLICE_MIX_AUDIO";
            File outputFile = StorageUtils.getTempFile();
            editor.initWithPaths(partPaths);

            JointVideoProcessor.join(null, partPaths, outputFile, 48000, 2, 96000, 16, 1, mediaFormat);
            // Cleared so that a later startGeneration can begin a new chain.
            isSpliceStarted = false;
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JointResult event) {

        // Mix progress counts only in the MIX_AUDIO stage and is used as given. Video progress
        // arrives in percent and is scaled to 0..1, so 40 becomes 0.4.
        if (event.isMixProgress() && processStage.equals("PROCESS_PART_MIX_AUDIO")) {
            updateGenerateProgress(event.getPercent(), event);  //替音轨，合成视频
        } else if (event.isVideoProgress()) {
            updateGenerateProgress(event.getPercent() / 100.0f, event);  //视频单独合成
        } else if (event.isError()) {
            showGenerateError();
        } else if (event.isSuccess()) {
            // On success the editor's temp files are deleted, mediaFormat is cleared for the next
            // run, and the output is copied to public storage. After the media scan the scanned
            // path is kept and the share screen opens on the UI thread.
            VideoEditDataManager.getInstance().deleteTempFiles();
            mediaFormat = null;
            String outputFilePath = event.getOutputPath();

            File videoFile = StorageUtils.saveToPublicDir(this, new File(outputFilePath), "video/mp4");
            StorageUtils.scanFile(WowApplication.getApp(), videoFile, null, new StorageUtils.ScanCallback() {
                @Override
                public void onScanCompleted(String videoPath, Uri videoUri, int mediaType) {
                    outputPath = videoPath;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            resetShotUi();
                            openShare();
                        }
                    });

                }
            });
        }
    }

    private void showGenerateError() {
        // The toast is posted to the main thread, while finish is called directly on the caller's
        // thread.
        WorkerThreads.runOnMain(() -> ToastUtils.showToast(this, getString(R.string.generate_video_fail)));
        finish();
    }

    /*****************************聚合**********************************/


    private void initShotSession() {

        // Runs on the UI thread after buildShotItems fills shotItems. It binds the editor
        // singleton, rewinds to the first shot, and sets up that shot's limit, music, cover and
        // title.
        editor = VideoEditDataManager.getInstance();

        finishIfEmpty();

        resetPartCount();

        shotTimeLimit = (int) shotItems.get(currentShotIndex).getDurationMs();
        shotButton.setExpectShotTimeLimit(shotTimeLimit);
        shotButton.setSendProgressDelay((short) 50);

        int index = currentShotIndex;
        prepareShotIndex(index);

        showShotInfo(index);
    }

    /**
     * Called for the NullStub event. On grant it starts the three-second countdown over the shot
     * container, hides the shot button and progress bar, and slides the top bar up.
     */
    public void requestRecordPermission() {
        if (context == null) {
            return;
        }

        new PermissionRequest(this) {
            public void onGranted() {
                DebugLog.info("ABC ", " ---获取录音权限成功---- ");
                micPermissionGranted = true;
                countdownOverlay.createView(shotContainer);
                countdownOverlay.show();
                countDownTimer.start();
                shotButton.setVisibility(View.INVISIBLE);

                AnimUtils.translate(topBar, 0, -DensityUtils.dpToPx(context, 80), 200, 0, null);
                panelVisible = true;
                progressBar.setVisibility(View.INVISIBLE);
            }

            public void onDenied(boolean allDenied, String permissionName) {
                DebugLog.info("ABC ", " ---获取录音权限失败---- ");
                // When allDenied is true, a dialog can send the user to app settings; otherwise
                // the named permission is requested again.
                if (allDenied) {
                    DebugLog.info("ABC ", " ---用户拒绝权限申请，弹出提示框---- ");
                    PermissionChecker.showPermissionDialog((Activity) context, new ButtonDialog.ResultCallback() {
                        public void onResult(boolean result) {
                            if (!result) {
                                DebugLog.info("ABC ", " ---用户点击取消，不操作---- ");
                            } else {
                                DebugLog.info("ABC ", " ---用户点击设置，跳转到设置页---- ");
                                PermissionChecker.openAppSettings((Activity) context, PermissionChecker.AUDIO_REQUEST_CODE);
                            }
                        }
                    }, PermissionChecker.AUDIO_REQUEST_CODE);

                } else {
                    DebugLog.info("ABC ", " ---申请录音权限---- ");
                    ActivityCompat.requestPermissions((Activity) context, new String[]{permissionName}, PermissionChecker.AUDIO_REQUEST_CODE);
                }

            }
        }.request();


    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 100 from any child activity starts a new round. The top bar returns, the
        // current shot reloads, the loading mask shows, and the shots are rebuilt on the GL thread
        // as in onTextureReady. Code 101 closes the activity.
        if (resultCode == 100) {

            AnimUtils.translate(topBar, -DensityUtils.dpToPx(context, 80), 0, 200, 0, null);
            loadShotItem(currentShotIndex);
            isGenerating = false;
            progressDialog.setProgress(0);
            progressDialog.setVisibility(View.VISIBLE);
            generatingMask.setClickable(true);
            generatingMask.setVisibility(View.VISIBLE);
            progressDialog.post(new Runnable() {
                @Override
                public void run() {
                    glSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {

                            buildShotItems(pathBeans);
                        }
                    });


                }
            });

        } else if (resultCode == 101) {
            finish();
        }

    }

    /**
     * Runs on the GL thread. It rebuilds shotItems from the beans, loading each shot's frames
     * before the UI and the preview timeline are set up.
     */
    public void buildShotItems(List<SuperShotPathBean> pathBeans) {
        resetSession();
        boolean isCompleted = true;
        final int total = pathBeans.size();

        // An empty bean list closes the activity with result 100.
        if (pathBeans.isEmpty()){
            setResult(100);
            finish();
            return;
        }

        for (int i = 0; i < pathBeans.size(); i++) {
            if (!isCompleted) {
                break;
            }

            ShotFrameData shotFrameData = new ShotFrameData();
            SuperShotPathBean pathBean = pathBeans.get(i);
            long initialTime = 0;
            // Each shot's frames start where the previous shot's last frame ends, so all shots
            // form one timeline. For example, if shot 1's last frame ends at 4000, shot 2 loads
            // from 4000.
            if (i != 0 && shotItems.size() != 0) {
                List<GLImageView> imgs = shotItems.get(shotItems.size() - 1).getFrames();
                initialTime = imgs.get(imgs.size() - 1).getEndTime();
            }


            // Each shot gets its own listener, but all of them add to the same progressAccum and
            // divide by the total bean count.
            ProgressListener listener = new ProgressListener(this, total);


            shotFrameData.loadFrames(initialTime, pathBean.getOriginalPath(), previewWidth, previewHeight, listener);

            if (shotFrameData.isReady()) {
                // Fields are filled the way showShotInfo and prepareShotIndex read them:
                // getImagePath gives the music file and getAudioPath the cover image.
                shotFrameData.setImagePath(ShotFrameData.findFirstFile(pathBean.getPreviewPath()));
                shotFrameData.setAudioPath(pathBean.getCoverPath());//封面
                shotFrameData.setCoverPath(pathBean.getThumbnailPath());
                shotFrameData.setThumbPath(pathBean.getFinalPath());
                String tips = readTipsFromDir(pathBean.getOriginalPath());
                if (!TextUtils.isEmpty(tips)) {
                    shotFrameData.setTitle(tips);
                }
                shotItems.add(shotFrameData);
            } else {
                // A shot that fails to load stops the loop and closes the activity with result
                // 100.
                isCompleted = false;
                setResult(100);
                finish();
            }
        }

        // UI setup is posted to the main thread. The preview timeline is built here on the GL
        // thread from all shots' frames in order and handed to the camera.
        if (isCompleted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initShotSession();
                    if (generatingMask != null) {
                        generatingMask.setClickable(false);
                        generatingMask.setVisibility(View.GONE);
                    }
                }
            });

            timeline = new PausableFilter();
            for (ShotFrameData item : shotItems) {
                timeline.addItems(item.getFrames());
            }
            cameraController.setTimeline(timeline);


        }
    }


    /**
     * Runs for 3000 ms with 1000 ms ticks. onTick shows each tick number, and onFinish restores
     * the controls and calls shotButton.endShot, which leads to recording.
     */
    private CountDownTimer countDownTimer = new com.video.master.function.shot.CountDownTimer(3 * 1000, 1000) {
        public void onFinish() {
            countdownOverlay.dismiss();
            micPermissionGranted = false;

            shotButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            shotButton.endShot();
        }

        public void onTick(int tick) {
            countdownOverlay.setMessage("" + tick);
            countdownOverlay.playScaleAnimation();
        }
    };

    /**
     * Fades the flash button for 100 ms as it appears in or disappears from its parent layout. In
     * record mode it fades to and from half alpha, matching the dimmed state set by
     * refreshFlashState.
     */
    public void animateFlashButton() {
        Animator hideAnim = null;
        Animator showAnim = null;
        if (cameraController.isRecordMode()) {
            hideAnim = ObjectAnimator.ofPropertyValuesHolder(flashButton, PropertyValuesHolder.ofFloat("alpha", 0.5f, 0f));
            showAnim = ObjectAnimator.ofPropertyValuesHolder(flashButton, PropertyValuesHolder.ofFloat("alpha", 0f, 0.5f));
        } else {
            hideAnim = ObjectAnimator.ofPropertyValuesHolder(flashButton, PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
            showAnim = ObjectAnimator.ofPropertyValuesHolder(flashButton, PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        }
        hideAnim.setDuration(100);
        hideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnim.setDuration(100);
        showAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        LayoutTransition transition = new LayoutTransition();
        transition.setAnimator(LayoutTransition.APPEARING, showAnim);
// 定义消失时的转场动画对象
        transition.setAnimator(LayoutTransition.DISAPPEARING, hideAnim);
        ((RelativeLayout) findViewById(R.id.agv)).setLayoutTransition(transition);


    }

    public void refreshFlashState() {

        // Runs after a 500 ms delay on the main thread. Record mode shows the off icon at half
        // alpha and disables the button. Otherwise the button is re-enabled and shows the current
        // mode, it is hidden when flash is unsupported or the front camera is used, and screen
        // brightness returns to the system value.
        WorkerThreads.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraController.isRecordMode()) {
                    flashButton.setImageDrawable(getResources().getDrawable(R.drawable.a3p));
                    flashButton.setAlpha(0.5f);
                    flashButton.setClickable(false);
                } else {
                    flashButton.setClickable(true);
                    updateFlashIcon(cameraController.getFlashMode());
                    if (cameraController.isFlashUnsupported() || cameraController.isFrontCamera()) {
                        if (flashButton != null) {
                            flashButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    setScreenBrightnessMax(false);
                }
            }
        }, 500);
    }

    @Override
    public void onRecordStopped(long startTime, boolean timeOut) {

        // Resumes the timeline that the EmptyHolder event paused.
        timeline.resume();
        statsTracker.restartTimer();
        cameraController.finishCapture();
        panelVisible = false;
        progressBar.setVisibility(View.INVISIBLE);
        shotButton.stopTimer();

        // Only a time-out moves the session on. With shots left, the next shot loads; for example,
        // with partCount 3, shots 0 and 1 advance and shot 2 starts generation.
        if (timeOut) {
            DebugLog.info("SuperShot", "拍摄时间达到最大值");
            int nextShotIndex = currentShotIndex + 1;
            if (currentShotIndex < partCount - 1) {
                AnimUtils.translate(topBar, -DensityUtils.dpToPx(context, 80), 0, 200, 0, null);
                loadShotItem(nextShotIndex);
            } else {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        for (GLImageView imageView : timeline.getItems()) {
                            // Each item's layer is used as a texture id for deletion and is then
                            // set to -1. The list is cleared on the GL thread after the deletions.
                            GLES20.glDeleteTextures(1, new int[]{imageView.getLayer()}, 0);
                            imageView.setLayer(-1);
                        }
                        timeline.getItems().clear();
                    }
                });
                DebugLog.info("SuperShot", "开始生成视频");
                startGeneration();
            }
        }
        // Cleared for both time-out and manual stops, which lets back presses work again unless
        // generation is running.
        isShotPending = false;
        // A shot without music has no player, since releaseMusic leaves it null.
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * @param event 参数是暂位符  意义不大
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyMarker event) {
        // Pauses the current shot's music.
        musicPlayer.pause();
    }


    /**
     * @param event 参数是暂位符  意义不大
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NullStub event) {
        // Starts the permission request and, on grant, the countdown.
        requestRecordPermission();
    }

    @Override
    public void onProgressUpdated(float progress, String stage) {
        // Only the shot progress bar is updated; stage is ignored.
        progressBar.setProgress(progress);
    }


    /**
     * Lets anonymous callbacks pass the activity as a Context, as mixAudioIntoPart does.
     */
    public Context getSelfContext() {
        return this;
    }
}
