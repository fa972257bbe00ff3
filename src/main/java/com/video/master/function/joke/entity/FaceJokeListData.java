package com.video.master.function.joke.entity;

import androidx.annotation.Keep;

import java.io.File;

/**
 * One joke of the server list, cached as JSON with these field names. The resource zip unpacks to
 * getPath(), the preview gif zip next to it under "_gif".
 */
@Keep
public class FaceJokeListData {

    private int resourceId;
    private String faceJokeName;
    private String coverImageUrl;
    private String coverVideoUrl;
    private String resourceZipUrl;
    private String gifZipUrl;
    private VideoSceneData sceneData;
    private boolean needPay;
    private boolean needMouth;
    /**
     * Kept only once it is usable, so a joke still downloading is read again next time.
     */
    private transient FaceJokeResource extractResource;

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getFaceJokeName() {
        return faceJokeName;
    }

    public void setFaceJokeName(String faceJokeName) {
        this.faceJokeName = faceJokeName;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setCoverVideoUrl(String coverVideoUrl) {
        this.coverVideoUrl = coverVideoUrl;
    }

    public String getResourceZipUrl() {
        return resourceZipUrl;
    }

    public void setResourceZipUrl(String resourceZipUrl) {
        this.resourceZipUrl = resourceZipUrl;
    }

    public String getGifZipUrl() {
        return gifZipUrl;
    }

    public void setGifZipUrl(String gifZipUrl) {
        this.gifZipUrl = gifZipUrl;
    }

    public VideoSceneData getSceneData() {
        return sceneData;
    }

    public void setSceneData(VideoSceneData sceneData) {
        this.sceneData = sceneData;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public void setNeedMouth(boolean needMouth) {
        this.needMouth = needMouth;
    }

    /**
     * The folder the resource zip unpacks to: the cache folder plus the joke name.
     */
    public String getPath() {
        // getCacheDir already ends with a separator, so none is added here. A null name gives a
        // folder ending in "null".
        return FaceJokeResources.getCacheDir() + faceJokeName;
    }

    public String getGifLocalPath() {
        // E.g. a joke named "cat" keeps its gif at <cache>cat_gif/preview.gif.
        return FaceJokeResources.getCacheDir() + faceJokeName + "_gif" + File.separator + "preview.gif";
    }

    public FaceJokeResource getExtractResource() {
        // Once a usable resource is kept, the folder is not read again, even if its files are
        // removed later.
        if (extractResource != null) {
            return extractResource;
        }
        FaceJokeResource resource = FaceJokeResource.fromDirectory(getPath());
        if (resource.isDataValid()) {
            extractResource = resource;
        }
        return resource;
    }

    public boolean isResourceReady() {
        // Until the joke is usable, each call reads the folder and parses face.json again.
        return getExtractResource().isDataValid();
    }

    @Override
    public String toString() {
        return "FaceJokeListData{resourceId=" + resourceId + ", faceJokeName='" + faceJokeName + "', resourceZipUrl='"
                + resourceZipUrl + "', gifZipUrl='" + gifZipUrl + "', needPay=" + needPay + ", needMouth=" + needMouth + '}';
    }
}
