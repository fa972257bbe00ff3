/*
 * Holds one store material's download details and display flags as a plain mutable bean, with no
 * logic beyond getIdString.
 */
package com.video.master.function.materialstore.model;

import com.video.master.wowhttp.MaterialDownloadState;

public class MaterialItem {
    /**
     * Kept separately from the downloaded flag; nothing in this class keeps the two in agreement.
     */
    private MaterialDownloadState downloadState; // 下载状态
    private String downloadUrl;
    private String savePath;
    private String name;
    private String resourceDir;
    private long id;
    private String fileName;
    private boolean downloaded;
    /**
     * Stored as an int, while DownloadEvent carries a float fraction; this class performs no
     * conversion.
     */
    private int progress;
    /**
     * visible and selected are display flags that this class only stores and returns.
     */
    private boolean visible;
    private boolean selected;
    private String coverUrl;

    /**
     * Concatenating with an empty string gives the decimal form of the id, so id 42 becomes "42".
     */
    public String getIdString(){
        return getId()+"";
    }
    public MaterialDownloadState getDownloadState() {
        return downloadState;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }

    public String getResourceDir() {
        return resourceDir;
    }

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDownloadState(MaterialDownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResourceDir(String resourceDir) {
        this.resourceDir = resourceDir;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
