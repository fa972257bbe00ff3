/*
 * Holds one item of a module: descriptive strings, a url, a type and a list of resources of type
 * T, filled from JSON and parceled for transfer. parse fills an instance the caller creates, so
 * subclasses are populated in place, and builds each resource by creating a T reflectively and
 * passing its JSON object to WowHttpResourceBean.parse. The Parcel constructor reads the fields in
 * the order writeToParcel writes them and restores resources through WowHttpResourceBean.CREATOR.
 */
package com.video.master.wowhttp.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WowHttpModuleResBean <T extends WowHttpResourceBean> implements Parcelable {
    protected long id;
    protected String name;
    protected String icon;
    protected String banner;
    protected String description;
    protected String extra;
    protected List<T> resources;
    protected String url;
    protected String type;

    public WowHttpModuleResBean() {
        this.resources = new ArrayList<>();
    }

    /**
     * Fills and returns the given bean. A null bean throws IllegalArgumentException before any
     * other check; null, empty or "{}" input returns the bean untouched. On a JSONException,
     * fields already set stay, resources keep their previous value, and the stack trace is
     * printed.
     */
    public static <T extends WowHttpResourceBean> WowHttpModuleResBean<T> parse(String jsonString, WowHttpModuleResBean<T> moduleResBean, Class<T> tClass) throws IllegalAccessException, java.lang.InstantiationException {
        if(null == moduleResBean) throw new IllegalArgumentException("bean can not be null");
        if (TextUtils.isEmpty(jsonString) || "{}".equals(jsonString)) return moduleResBean;
        try {
            JSONObject root = new JSONObject(jsonString);
            moduleResBean.setId(root.optLong("id"));
            moduleResBean.setName(root.optString("name"));
            moduleResBean.setIcon(root.optString("icon"));
            moduleResBean.setBanner(root.optString("banner"));
            moduleResBean.setDescription(root.optString("description"));
            moduleResBean.setExtra(root.optString("extra"));
            moduleResBean.setUrl(root.optString("url"));
            // type has no setter, so it is assigned directly.
            moduleResBean.type = root.optString("type");

            // Child resources come from the "contents" key, not from a "resources" key.
            JSONArray contents = root.optJSONArray("contents");

            if (contents == null || contents.length() == 0) return moduleResBean;

            final int length = contents.length();
            final List<T> resources = new ArrayList<>();

            for (int i = 0; i < length; i++) {
                JSONObject resource = contents.getJSONObject(i);
                final T resourceBean = tClass.newInstance();
                WowHttpResourceBean.parse(resource, resourceBean);
                resources.add(resourceBean);

            }

            // Assigned only after every element parses, so a single non-object element leaves the
            // previous resources in place.
            moduleResBean.setResources(resources);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return moduleResBean;
    }

    /**
     * Built by string concatenation, so id 42 gives "42" and an unparsed bean gives "0".
     */
    public String getIdString() { return "" + this.id; }
    public String getBanner() { return banner; }
    public List<T> getResources() { return resources; }
    public String getDescription() { return description; }
    public String getExtra() { return extra; }
    public String getIcon() { return icon; }
    public long getId() { return id; }
    public String getName() { return name; }
    public String getUrl() { return url; }
    public String getType() { return type; }

    public void setBanner(String banner) {
        this.banner = banner;
    }
    public void setResources(List<T> resources) {
        this.resources = resources;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setUrl(String url) { this.url = url; }

    @Override
    public String toString() {
        // url and type are not included in this text.
        return "GoHttpModuleResBean{" +
                "mId=" + id +
                ", mName='" + name + '\'' +
                ", mIcon='" + icon + '\'' +
                ", mBanner='" + banner + '\'' +
                ", mDescription='" + description + '\'' +
                ", mExtra='" + extra + '\'' +
                ", mContents=" + resources +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field, with url and type between
        // extra and resources.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.banner);
        dest.writeString(this.description);
        dest.writeString(this.extra);
        dest.writeString(this.url);
        dest.writeString(this.type);

        dest.writeTypedList(this.resources);
    }

    protected WowHttpModuleResBean(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.icon = in.readString();
        this.banner = in.readString();
        this.description = in.readString();
        this.extra = in.readString();
        this.url = in.readString();
        this.type = in.readString();
        // Elements are rebuilt by WowHttpResourceBean.CREATOR, and the unchecked cast stores that
        // list as List<T> without checking each element.
        this.resources = (List<T>) (List<?>) in.createTypedArrayList(WowHttpResourceBean.CREATOR);
    }

    public static final Creator<WowHttpModuleResBean> CREATOR = new Creator<WowHttpModuleResBean>() {
        @Override
        public WowHttpModuleResBean createFromParcel(Parcel source) {return new WowHttpModuleResBean(source);}

        @Override
        public WowHttpModuleResBean[] newArray(int size) {return new WowHttpModuleResBean[size];}
    };
}
