/*
 * Holds the data of one filter: its id, type, display name, local or remote source, icon path,
 * selection flag, intensity range and pro or rate-lock flags. The two full constructors mark the
 * filter as local and resolve the name by looking up resName as a string resource, while the
 * no-argument constructor leaves every field at its default for the setters to fill.
 */
package app.filter.manager;

import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction2;

public class FilterBean {
    private long filterId;
    /**
     * Read by FilterBitmapCache to choose a template: 0 to 3 each have their own, and any other
     * value uses the movie template.
     */
    private int filterType;

    private String name;
    private int nameResId;
    /**
     * Only local filters get a rendered thumbnail file; for the others the cache reports iconPath
     * as it is.
     */
    private boolean isLocal;
    private String path;
    private int resourcesId;

    private boolean selected;
    private String iconPath;
    private WowFunction2 functionInfo;
    /**
     * Starts at 1.0 unless the intensity constructor sets it; setIntensity stores the value as
     * given, without clamping it to minIntensity and maxIntensity.
     */
    private float intensity = 1.0f;
    private boolean isPro;
    private boolean lockForRate = false;

    /**
     * Public and mutable, so callers can change the range directly; only maxIntensity has a
     * getter.
     */
    public float minIntensity = 0.0f;
    public float maxIntensity = 1.0f;

    public float getMaxIntensity() {
        return maxIntensity;
    }

    public String getIconPath() {
        return iconPath;
    }

    public long getFilterId() {
        return filterId;
    }

    public int getFilterType() {
        return filterType;
    }

    public WowFunction2 getFunctionInfo() {
        return functionInfo;
    }

    public float getIntensity() {
        return intensity;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getPath() {
        return path;
    }

    public int getResourcesId() {
        return resourcesId;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isLockForRate() {
        return lockForRate;
    }

    public boolean isPro() {
        return isPro;
    }

    /**
     * Reads the same field as isSelected.
     */
    public boolean isSelectedState() {
        return selected;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setFilterId(long filterId) {
        this.filterId = filterId;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "FilterBean{" +
                "mFilterId=" + filterId +
                ", mFilterType=" + filterType +
                ", mName='" + name + '\'' +
                ", mNameResourceId=" + nameResId +
                ", mIsLocal=" + isLocal +
                ", mPath='" + path + '\'' +
                ", mResourcesId=" + resourcesId +
                ", mIsSelected=" + selected +
                ", mFilterIconPath='" + iconPath + '\'' +
                ", mIntensity=" + intensity +
                ", mIsPro=" + isPro +
                ", mIsLockForRate=" + lockForRate +
                '}';
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FilterBean() {
    }

    public FilterBean(long filterId, int filterType, String resName,
                      int resourcesId, WowFunction2 functionInfo) {
        // Passes isPro as false; intensity keeps its 1.0 default and the range stays 0.0 to 1.0.
        this(filterId, filterType, resName, resourcesId, functionInfo, false);
    }

    public FilterBean(long filterId, int filterType, String resName,
                      int resourcesId, WowFunction2 functionInfo, boolean isPro) {
        this.filterId = filterId;
        this.filterType = filterType;
        // getIdentifier returns 0 when resName is not a string resource there, and getString(0)
        // then throws Resources.NotFoundException, so resName must exist.
        this.nameResId = WowApplication.getApp().getResources().getIdentifier(
                resName, "string", "com.zalmevik.video.master");
        this.resourcesId = resourcesId;
        this.isLocal = true;
        this.name = WowApplication.getApp().getResources().getString(nameResId);
        this.functionInfo = functionInfo;
        this.isPro = isPro;
    }

    /**
     * Leaves resourcesId at 0 and sets the range and starting intensity; for example 0.0, 2.0 and
     * 0.5 allow values from 0.0 to 2.0 starting at 0.5.
     */
    public FilterBean(long filterId, int filterType, String resName,
                      WowFunction2 functionInfo, float minIntensity, float maxIntensity,
                      float defaultIntensity, boolean isPro) {
        this.filterId = filterId;
        this.filterType = filterType;
        this.nameResId = WowApplication.getApp().getResources().getIdentifier(
                resName, "string", "com.zalmevik.video.master");
        this.isLocal = true;
        this.name = WowApplication.getApp().getResources().getString(nameResId);
        this.functionInfo = functionInfo;
        this.isPro = isPro;

        this.intensity = defaultIntensity;
        this.maxIntensity = maxIntensity;
        this.minIntensity = minIntensity;
    }
}
