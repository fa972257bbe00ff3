/*
 * Describes one magic paint: its ids, name, remote cover and frame URLs, the local paths built
 * from them, and its download, queue and selection state. The material-bean constructor fills the
 * fields, builds the paths with initPaths, checks the disk with checkDownloaded and registers a
 * WowFunction. The two-string constructor sets only the id and name, so its caller must run
 * initPaths before checkDownloaded can find anything. checkDownloaded decides the download state
 * from what is in the frame directory, not from the stored state.
 */
package com.video.master.function.edit.magic;

import android.text.TextUtils;

import com.video.master.function.WowFunction;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.utils.Md5Util;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.wowhttp.MaterialDownloadState;

import java.io.File;

public class MagicPaintBean {

    private String oldId;
    private String paintId;
    private String paintName;

    private String paintCoverUrl;
    private String paintFrameUrl;


    private String saveFolder;
    private String gifCoverPath;//保存路径
    private String gifFramePath;//保存路径
    /**
     * Path of an icon file that checkDownloaded found in the frame directory; initPaths resets it
     * to an empty string, which makes checkDownloaded scan the disk again.
     */
    private String seekIconPath;


    private boolean selected;
    /**
     * Cache flag for checkDownloaded; once it is true and an icon path has been found, later
     * checks skip the file system.
     */
    private boolean hasDownload;

    private boolean queued;
    private MaterialDownloadState downloadState;
    private int downloadProgress; //进度
    private boolean newPaint;

    private int loadCoverCount;

    public MagicPaintBean() {
        this.paintId = "";
        this.paintName = "";
        this.downloadState = MaterialDownloadState.HAVE_NOT_DOWNLOAD;
        this.downloadProgress = 0;
    }

    /**
     * Returns true when the frame directory passes both FileUtils checks and can be listed, even
     * if no icon file is found. A missing or empty frame directory clears hasDownload but leaves
     * downloadState as it was.
     */
    public boolean checkDownloaded() {
        if (hasDownload && !"".equals(seekIconPath)) {
            return true;
        }

        if (FileUtils.isFileNonEmpty(this.gifFramePath) && !FileUtils.isEmptyDirectory(
                this.gifFramePath)) {
            hasDownload = true;
            downloadState = MaterialDownloadState.DOWNLOAD_FINISH;

            File f = new File(gifFramePath);
            File[] files = f.listFiles();
            if (files == null) {
                hasDownload = false;
                return false;
            }

            // Each file whose name starts with icon overwrites the path, so with several such
            // files the last one listed wins; the order comes from File.listFiles and is not
            // sorted.
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith("icon")) {
                    seekIconPath = file.getPath();
                } else {
                    name.endsWith(".json");
                }
            }
        } else {
            hasDownload = false;
            return false;
        }
        return true;
    }

    public String getId() {
        return this.paintId;
    }

    public int getDownloadProgress() {
        return this.downloadProgress;
    }

    public MaterialDownloadState getDownloadState() {
        return this.downloadState;
    }

    public String getGifCoverPath() {
        return this.gifCoverPath;
    }

    public String getGifFramePath() {
        return this.gifFramePath;
    }

    public int getLoadCoverCount() {
        return this.loadCoverCount;
    }

    public String getOldId() {
        return oldId;
    }

    public String getPaintCoverUrl() {
        return this.paintCoverUrl;
    }

    public String getPaintFrameUrl() {
        return this.paintFrameUrl;
    }

    public String getPaintId() {
        return paintId;
    }

    public String getPaintName() {
        return paintName;
    }

    public String getSaveFolder() {
        return this.saveFolder;
    }

    public String getSeekIconPath() {
        return seekIconPath;
    }

    /**
     * Does nothing unless both the id and the name are non-empty, so a bean built without them
     * keeps null paths.
     */
    public void initPaths() {
        if (!TextUtils.isEmpty(paintId) && !TextUtils.isEmpty(paintName)) {
            String dir;
            // getId returns paintId, so both branches give the material directory followed by the
            // id.
            if ("6004".equals(paintId)) {
                dir = StorageUtils.getMagicMaterialDir() + "6004";
            } else {
                dir = StorageUtils.getMagicMaterialDir() + this.getId();
            }
            saveFolder = dir;
            File sf = new File(saveFolder);
            if (!sf.exists()) {
                sf.mkdirs();
            }

            // Cover file name: the id for 6004, otherwise the MD5 of the cover URL when there is
            // one, otherwise the id. Example with id 12 and a cover URL: the cover is
            // saveFolder/(MD5 of the URL).gif and the frames go under saveFolder/12.
            String name = "6004".equals(paintId) ? paintId : !TextUtils.isEmpty(paintCoverUrl) ? Md5Util.md5(paintCoverUrl) : paintId;
            this.gifCoverPath = this.saveFolder + File.separator + name + ".gif";
            this.gifFramePath = this.saveFolder + File.separator + paintId;
            // Marks the icon as not found yet, so the next checkDownloaded call scans the frame
            // directory.
            this.seekIconPath = "";

        }
    }

    public boolean isQueued() {
        return queued;
    }

    public boolean isNewPaint() {
        return this.newPaint;
    }

    public boolean isSelected() {
        return this.selected;
    }


    public void setDownloadProgress(int progress) {
        this.downloadProgress = progress;
    }

    public void setDownloadState(MaterialDownloadState state) {
        this.downloadState = state;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public void setLoadCoverCount(int loadCoverCount) {
        this.loadCoverCount = loadCoverCount;
    }

    public void setNewPaint(boolean newPaint) {
        this.newPaint = newPaint;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Sets no paths; createDefaultPaints calls initPaths and checkDownloaded afterwards for the
     * one paint it fully builds.
     */
    public MagicPaintBean(final String paintId, final String paintName) {

        this.paintId = paintId;
        this.paintName = paintName;

        this.downloadState = MaterialDownloadState.HAVE_NOT_DOWNLOAD;
        this.downloadProgress = 0;
    }

    /**
     * Registers this paint with WowFunction under the magic category, using its id and name.
     */
    public void registerFunction() {
        WowFunction.create(this.paintId, this.paintName, WowFunction.Magic);
    }

    /**
     * A null bean leaves every field at its Java default, so downloadState is null too. Otherwise
     * the order of the three calls matters, because checkDownloaded needs the paths that initPaths
     * builds.
     */
    public MagicPaintBean(MagicMaterialBean mBean) {
        if (mBean != null) {
            this.oldId = String.valueOf(mBean.getOldId());
            this.paintId = String.valueOf(mBean.getId());
            this.paintName = mBean.getName();

            this.paintCoverUrl = mBean.getCoverUrl();
            this.paintFrameUrl = mBean.getMaterialUrl();
            this.newPaint = mBean.isNew();

            this.downloadState = MaterialDownloadState.HAVE_NOT_DOWNLOAD;
            this.downloadProgress = 0;

            initPaths();
            checkDownloaded();
            registerFunction();
        }
    }

    @Override
    public String toString() {
        return "MagicGifViewBean{" +
                "mOldId='" + oldId + '\'' +
                ", mPaintId='" + paintId + '\'' +
                ", mPaintName='" + paintName + '\'' +
                ", mPaintCoverUrl='" + paintCoverUrl + '\'' +
                ", mPaintFrameUrl='" + paintFrameUrl + '\'' +
                ", mSaveFolder='" + saveFolder + '\'' +
                ", mGifCoverPath='" + gifCoverPath + '\'' +
                ", mGifFramePath='" + gifFramePath + '\'' +
                ", mSeekIconPath='" + seekIconPath + '\'' +
                ", mSelected=" + selected +
                ", mHasDownload=" + hasDownload +
                ", mHasQueueHistory=" + queued +
                ", mDownloadState=" + downloadState +
                ", mDownloadProgress=" + downloadProgress +
                ", mIsNewPaint=" + newPaint +
                ", mLoadCoverCount=" + loadCoverCount +
                '}';
    }
}
