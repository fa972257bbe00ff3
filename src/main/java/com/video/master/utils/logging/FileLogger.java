/*
 * Appends timestamped text lines to named files under the storage log directory, only while
 * DebugLog.enabled is set. The static write hands each message to a one-thread executor as a
 * LogWriteTask, so writes happen off the calling thread and in submission order. All tasks share
 * one Time instance, which relies on that single thread. A file past 512 KiB is restarted from
 * empty.
 */
package com.video.master.utils.logging;

import android.os.Environment;
import android.os.Process;
import android.text.format.Time;

import com.video.master.application.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 写入一些简单的文本，主要用于Debug版本的日志记录，由单个线程按顺序写入
 */
public class FileLogger {
    private static final String logDir = StoragePaths.logDir;

    private static FileLogger instance = new FileLogger();

    private final ExecutorService executor = Executors.newFixedThreadPool(1);

    private final Time time = new Time();

    /**
     * instance is set when the class loads, so the null branch only matters if it has been
     * cleared.
     */
    private static FileLogger getInstance() {
        if (FileLogger.instance == null) {
            FileLogger.instance = new FileLogger();
        }
        return FileLogger.instance;
    }

    private FileLogger() {
    }

    private static boolean isEnabled() {
        return DebugLog.enabled;
    }

    public static void write(String message, String fileName) {
        if (!isEnabled()) return;

        getInstance().enqueue(message, fileName);
    }

    private void enqueue(String message, String fileName) {
        executor.execute(new LogWriteTask(message, fileName));
    }

    private class LogWriteTask implements Runnable {
        private final String message;
        private final String fileName;

        LogWriteTask(String message, String fileName) {
            this.message = message;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // This sets the executor's worker thread, so later tasks also keep the lowest
            // priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            FileOutputStream fos = null;
            time.setToNow();
            String timeStr = time.format2445();
            String logContent = timeStr + " : " + message + "\n";

            // 判断SD卡是否可用。
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File root = new File(logDir);
                if (!root.exists()) {
                    root.mkdirs();
                }

                if(root.exists()){
                    // 如果文件大小超过限值，则从头写，不超过则续写。
                    if (new File(logDir + fileName).length() > 512 * 1024 * 1L) {
                        try {
                            // fileName is joined to logDir by plain concatenation, with no
                            // separator added.
                            fos = new FileOutputStream(logDir + fileName, false);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            fos = new FileOutputStream(logDir + fileName, true);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // fos stays null when opening failed, and the message is then dropped.
                    if (fos != null) {
                        try {
                            fos.write(logContent.getBytes());
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

}
