/*
 * Plays a list of image files as a looping frame animation in an ImageView. start() runs
 * nextFrameTask, which hands frameTask to AsyncTask's thread pool. frameTask decodes the next path
 * and posts the bitmap to the main thread, which shows it and posts nextFrameTask to the shared
 * background HandlerThread after frameDelay ms, closing the loop. stop() only clears running, so
 * the loop ends at the next frameTask. The running and busy flags are read and written across
 * these threads; busy keeps start() from launching a second loop while one is active.
 */
package com.video.master.function.edit.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 序列帧动画播放控制类
 * 
 */

public class FrameSequenceAnimator {
	
	private List<String> framePaths;
	private int frameDelay;  // 一帧动画播放间隔时间(毫秒)
	/**
	 * Starts at -1 so that the first increment in nextFramePath yields index 0.
	 */
	private AtomicInteger frameIndex;
	
	private SoftReference<ImageView> viewRef;
	
	private Handler mainHandler;
	
	/**
	 * One HandlerThread is shared by every instance and started once when the class loads; it only
	 * runs the delayed nextFrameTask posts.
	 */
	private static HandlerThread thread;
	static {
		thread = new HandlerThread("FramesSequenceAnimation");
		thread.start();
	}
	private Handler workerHandler;
	
	private boolean running;
	private boolean busy;
	
	private BitmapFactory.Options decodeOptions;
	
	// frameTask 在线程池中解码（可能是耗时的IO操作），解码后的帧在主线程绘制；nextFrameTask 负责把 frameTask 提交到线程池。
	private Runnable frameTask = new Runnable() {
		@Override
		public void run() {// 解码耗时
			ImageView view = viewRef.get();
			// A stopped animator or a collected view ends the loop here, and busy is cleared so
			// that a later start() can begin a new loop.
			if (!running || view == null) {
				busy = false;
				return;
			}
			busy = true;
			String framePath = nextFramePath();
			Bitmap bitmap = null;
			try {
				// Decode errors are caught so the pool thread keeps running; a null bitmap then
				// ends the loop in the else branch.
				bitmap = BitmapFactory.decodeFile(framePath, decodeOptions);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				final Bitmap finalBitmap = bitmap;
				mainHandler.post(() -> {
					view.setImageBitmap(finalBitmap);
					// The next frame is scheduled only after this one is shown, so the real
					// interval is frameDelay plus the decode time.
					workerHandler.postDelayed(nextFrameTask, frameDelay);
				});

			} else {
				busy = false;
			}
		}
	};
	private Runnable nextFrameTask = () -> AsyncTask.THREAD_POOL_EXECUTOR.execute(frameTask);
	
	/**
	 * Wraps around at the end of the list: with 3 paths the index runs 0, 1, 2, then the increment
	 * to 3 is reset to 0.
	 */
	private String nextFramePath() {
		int index = frameIndex.incrementAndGet();
		if (index >= framePaths.size()) {
			frameIndex.set(0);
		}
		return framePaths.get(frameIndex.get());
	}
	
	/**
	 * 
	 * @param view 用于显示帧动画的ImageView
	 * @param paths 存储一帧帧动画路线路径
	 * @param framesPerSecond 一秒钟帧的数目
	 */
	public FrameSequenceAnimator(ImageView view, List<String> paths, int framesPerSecond) {
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.workerHandler = new Handler(thread.getLooper());
		this.framePaths = paths;
		this.frameIndex = new AtomicInteger(-1);
		this.viewRef = new SoftReference<>(view);
		this.running = false;
		this.busy = false;
		// Integer division: 24 fps gives 41 ms. A framesPerSecond of 0 throws ArithmeticException,
		// and an empty paths list makes the next line throw.
		this.frameDelay = 1000 / framesPerSecond;
		Bitmap b = BitmapFactory.decodeFile(paths.get(0));
		// Every later decode writes into this one bitmap through inBitmap. Its size and config are
		// taken from the first frame; a first frame that does not decode leaves each decode its own
		// bitmap.
		Bitmap reuseBitmap = b == null ? null : Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
		this.decodeOptions = new BitmapFactory.Options();
		this.decodeOptions.inBitmap = reuseBitmap;
		this.decodeOptions.inMutable = true;
		this.decodeOptions.inSampleSize = 1;
	}

	public synchronized void start() {
		running = true;
		// When a loop is already active, start only sets running again so that loop carries on.
		if (busy) {
			return;
		}
		nextFrameTask.run();
	}

	public synchronized void stop() {
		running = false;
	}

}
