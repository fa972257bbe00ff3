/*
 * Holds the settings of one download job, built once through the nested Builder: URL, save folder,
 * file name, the unzip, Wi-Fi-only and listener-reattach flags, a WowFunction and a
 * DownloadCallback. Most values are fixed at build time. The okdownload DownloadTask and
 * DownloadListener are filled in afterwards through setters, and the file name can be replaced the
 * same way. The temporary file name is worked out from the current file name on each call, so
 * renaming the task also renames its temp file.
 */
package com.video.master.wowhttp;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.video.master.function.WowFunction;

public class WowHttpDownloadTask {

    private String taskUrl;
    private long beginBytes;        //下载开始的位置


    private String saveFolder;      //文件保存文件夹
    private String fileName;        //下载成功后的文件名
    private boolean needUnzip;      //是否需要解压

    private boolean useClick;
    private boolean onlyWifi;       //是否只在WIFI情况下才下载
    private boolean needAttachListener;     //是否需要重新绑定原来的监听器
    private WowFunction function;
    private DownloadCallback goDownloadListener;
    /**
     * Set after construction by setDownloadListener; it stays null until then because the Builder
     * carries no such value.
     */
    private DownloadListener downloadListener;
    /**
     * Attached after construction by setDownloadTask; null until that call.
     */
    private DownloadTask downloadTask;


    public long getBeginBytes() {
        return beginBytes;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public String getFileName() {
        return fileName;
    }


    /**
     * Computed on every call, so it follows setFileName; for example, file name "clip.zip" gives
     * "temp_clip.zip".
     */
    public String getTempFileName() {
        return "temp" + "_" + fileName;
    }

    public WowFunction getFunction() {
        return function;
    }


    public DownloadCallback getGoDownloadListener() {
        return goDownloadListener;
    }

    public String getSaveFolder() {
        return saveFolder;
    }


    public String getTaskUrl() {
        return taskUrl;
    }


    public boolean getNeedAttachListener() {
        return needAttachListener;
    }

    public boolean isNeedUnzip() {
        return needUnzip;
    }


    public boolean getOnlyWifi() {
        return onlyWifi;
    }

    public boolean getUseClick() {
        return useClick;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    /**
     * Replaces the name given to the Builder; getTempFileName and toString pick up the new value
     * from then on.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    /**
     * Includes the derived temp name and the string forms of the function, listeners and task, so
     * its output depends on their own toString.
     */
    @Override
    public String toString() {
        return "WowHttpDownloadTask{" +
                "mTaskUrl='" + taskUrl + '\'' +
                ", mBeginBytes=" + beginBytes +
                ", mSaveFolder='" + saveFolder + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mFileNameTemp='" + getTempFileName() + '\'' +
                ", mNeedUnzip=" + needUnzip +
                ", isUseClick=" + useClick +
                ", isOnlyWifi=" + onlyWifi +
                ", isNeedAttachListener=" + needAttachListener +
                ", mFunction=" + function +
                ", mOnGoDownloadListener=" + goDownloadListener +
                ", mDownloadListener=" + downloadListener +
                ", mDownloadTask=" + downloadTask +
                '}';
    }

    /**
     * Private so that tasks are created only through Builder.build; each builder value is copied
     * into the task, so later builder changes do not reach a task that is already built.
     */
    private WowHttpDownloadTask(Builder builder) {
        this.taskUrl = builder.taskUrl;
        this.beginBytes = builder.beginBytes;
        this.saveFolder = builder.saveFolder;
        this.fileName = builder.fileName;
        this.needUnzip = builder.needUnzip;
        this.useClick = builder.useClick;
        this.onlyWifi = builder.onlyWifi;
        this.needAttachListener = builder.needAttachListener;
        this.function = builder.function;
        this.goDownloadListener = builder.goDownloadListener;
    }

    /**
     * Unset booleans stay false and unset references stay null. Every setter returns the builder
     * for chaining, and each build call makes a new, independent task.
     */
    public static final class Builder {
        private String taskUrl;
        private long beginBytes;
        private String saveFolder;
        private String fileName;
        private boolean needUnzip;
        private boolean useClick;
        private boolean onlyWifi;
        private boolean needAttachListener;
        private WowFunction function;
        private DownloadCallback goDownloadListener;

        public WowHttpDownloadTask build() {
            return new WowHttpDownloadTask(this);
        }

        public Builder setNeedAttachListener(boolean val) {
            needAttachListener = val;
            return this;
        }

        public Builder setOnlyWifi(boolean val) {
            onlyWifi = val;
            return this;
        }

        public Builder setUseClick(boolean val) {
            useClick = val;
            return this;
        }

        public Builder setFileName(String val) {
            fileName = val;
            return this;
        }

        public Builder setFunction(WowFunction val) {
            function = val;
            return this;
        }

        public Builder setNeedUnzip(boolean val) {
            needUnzip = val;
            return this;
        }

        public Builder setGoDownloadListener(DownloadCallback val) {
            goDownloadListener = val;
            return this;
        }

        public Builder setSaveFolder(String val) {
            saveFolder = val;
            return this;
        }

        public Builder setTaskUrl(String val) {
            taskUrl = val;
            return this;
        }
    }
}
