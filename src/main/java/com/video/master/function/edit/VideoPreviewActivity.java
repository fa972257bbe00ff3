/*
 * Plays a single MP4 file in a looping preview screen. onCreate reads the path from the launch
 * intent, builds the views, then validates the file and sizes the frame to the video's displayed
 * aspect ratio. A player is created and a surface callback is registered; the player is only
 * prepared once the surface exists. The saved playback position is shared by the pause,
 * surface-teardown and prepare paths, so playback resumes where it stopped.
 */
package com.video.master.function.edit;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.stats.StatReporter;
import app.stats.event.StatEvent;
import com.video.master.av.play.AspectFrameLayout;
import com.video.master.base.activity.BaseActivity;
import com.video.master.ui.CommonTitle;
import com.video.master.utils.FileMediaUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.File;

public class VideoPreviewActivity extends BaseActivity {

	private AspectFrameLayout aspectLayout;

	private SurfaceView surfaceView;

	private SurfaceHolder surfaceHolder;

	private MediaPlayer mediaPlayer;

	private String videoPath;

	private MediaUtil.VideoInfo videoInfo;

	/**
	 * Tracks whether the surface currently exists; onRestart uses it to choose between restarting
	 * the player and waiting for a new surface.
	 */
	private boolean surfaceReady = false;

	/**
	 * Milliseconds saved on pause or surface loss; the prepared listener seeks here before
	 * starting.
	 */
	private int playPosition = 0;

	private void initSurface()
	{
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				surfaceReady = true;

				surfaceHolder = surfaceView.getHolder();
				preparePlayer();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
				surfaceReady = false;

				if (mediaPlayer == null) {
					return;
				}

				if (mediaPlayer.isPlaying()) {
					// The position is saved before stop, because a stopped player must be prepared
					// again, and preparePlayer resumes from this value.
					playPosition = mediaPlayer.getCurrentPosition();
					mediaPlayer.stop();
				}
			}
		});
	}

	public static Intent createIntent(Context context, String videoPath)
	{
		Intent intent = new Intent();
		intent.setClass(context, VideoPreviewActivity.class);
		intent.putExtra(VideoPreviewActivity.KEY_VIDEO_PREVIEW_PATH, videoPath);
		return intent;
	}

	/**
	 * Extra key shared by createIntent, which writes the path, and readIntentPath, which reads it
	 * back.
	 */
	private static final String KEY_VIDEO_PREVIEW_PATH = "KEY_VIDEO_PREVIEW_PATH";

	private void readIntentPath()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey(KEY_VIDEO_PREVIEW_PATH)) {
				videoPath = bundle.getString(KEY_VIDEO_PREVIEW_PATH, null);
			}
		}
	}

	private void loadVideo()
	{
		if (TextUtils.isEmpty(videoPath)) {
			DebugLog.error("VideoPreviewActivity", "视频路径为空");
			return;
		}

		File path = new File(videoPath);
		// The path must be an existing, readable, non-empty MP4 file. Otherwise no player is
		// created, and the later lifecycle methods see a null player.
		if (!path.exists() || !path.isFile() || !path.canRead() || !FileMediaUtils.isMp4File(path) || path.length() == 0) {
			DebugLog.error("VideoPreviewActivity", "视频路径有误");
			return;
		}

		videoInfo = MediaUtil.getVideoInfo(videoPath);

		// Ratios are computed in double, so a 1920x1080 video gives 1.777… rather than an integer
		// quotient.
		double w = videoInfo.getWidth();
		double h = videoInfo.getHeight();
		double t = w / h;
		// For a video rotated by 90 or 270 degrees, width and height are swapped. A 1920x1080
		// video at 90 degrees therefore gives 1080/1920 = 0.5625, a portrait frame.
		if (videoInfo.getDegree() == 90 || videoInfo.getDegree() == 270) {
			w = videoInfo.getHeight();
			h = videoInfo.getWidth();
			t = w / h;
		}

		aspectLayout.setAspectRatio(t);

		mediaPlayer = new MediaPlayer();
		// Preparation is deferred to surfaceCreated, because the player needs a display surface.
		initSurface();
	}

	private void initViews()
	{
		aspectLayout = findViewById(R.id.a3d);
		surfaceView = findViewById(R.id.ahf);

		CommonTitle titleBar = findViewById(R.id.aou);
		titleBar.setBackGroundColor(R.color.a9);
		titleBar.setOnBackListener(new CommonTitle.OnBackListener() {
			@Override
			public void onBackClick()
			{
				finish();
			}
		});

		findViewById(R.id.aor).setVisibility(View.GONE);
		findViewById(R.id.aot).setVisibility(View.GONE);
	}

	private void preparePlayer()
	{
		try {
			// reset returns the player to the idle state from any state, so this works for a new
			// player, one stopped on surface loss, or one prepared before.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepareAsync();
			mediaPlayer.setLooping(true);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					// Seeks to the saved position, which is 0 on first start, so a returning
					// surface resumes mid-video.
					mediaPlayer.seekTo(playPosition);
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					StatEvent event = new StatEvent("u000_edit_play_error");
					event.result = "3";
					event.target = videoPath;
					event.remark = what + ";" + extra;
					StatReporter.report(event);
					// Returning false leaves the error unhandled, so the player goes on to its
					// completion handling after the event is reported.
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releasePlayer()
	{
		if (mediaPlayer == null) {
			return;
		}

		// stop is called even if playback never started; in a state where it is not allowed it
		// throws, and release still runs.
		try {
			mediaPlayer.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		mediaPlayer.release();
		mediaPlayer = null;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while the preview is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.bh);

		readIntentPath();
		initViews();
		loadVideo();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the player's native resources once the screen is gone.
		releasePlayer();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mediaPlayer == null) {
			return;
		}

		// Pause rather than stop keeps the player prepared, so onRestart can simply start it again
		// while the surface still exists.
		if (mediaPlayer.isPlaying()) {
			playPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Without a surface, the callback is registered again so the next surfaceCreated
		// re-prepares from the saved position; otherwise the paused player restarts directly.
		if (!surfaceReady) {
			initSurface();
		} else {
			mediaPlayer.start();
		}
	}
}
