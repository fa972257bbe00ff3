/*
 * Posts tasks to one shared background HandlerThread or to the main looper, with an optional
 * delay.
 */
package com.video.master.application;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 可以通过{@link #runOnWorker(Runnable)}等静态方法在工作线程或主线程执行任务
 */
public class WorkerThreads {

    private static final HandlerThread workerThread = new HandlerThread("Short-Task-Worker-Thread");

    static {
        // The thread is started in a static block placed before workerHandler, because static
        // initializers run in order and getLooper needs a started thread.
        workerThread.start();
    }

    private static final Handler workerHandler = new Handler(workerThread.getLooper());
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnWorker(Runnable task) {
        postTask(workerHandler, task);
    }

    public static void runOnWorkerDelayed(Runnable task, long delay) {
        postTaskDelayed(workerHandler, task, delay);
    }

    public static void runOnMain(Runnable task) {
        postTask(mainHandler, task);
    }

    public static void runOnMainDelayed(Runnable task, long delay) {
        postTaskDelayed(mainHandler, task, delay);
    }

    private static void postTask(Handler handler, Runnable task) {
        handler.post(task);
    }

    private static void postTaskDelayed(Handler handler, Runnable task, long delay) {
        // A delay of zero or less posts the task at once.
        if (delay <= 0) {
            postTask(handler, task);
        } else {
            handler.postDelayed(task, delay);
        }
    }

    /**
     * Removes every pending post of this runnable from the main handler; worker tasks have no
     * cancel method here.
     */
    public static void cancelOnMain(Runnable task) {
        removeTask(mainHandler, task);
    }

    private static void removeTask(Handler handler, Runnable task) {
        handler.removeCallbacks(task);
    }
}
