/*
 * Holds one downloadable resource: id, names, a url, image and description strings, a link derived
 * from the url, and an optional list of extra urls. parse fills a caller-supplied instance from a
 * JSONObject, so subclasses are populated in place, and calls deriveLink after the url is set.
 * writeToParcel and the Parcel constructor use the same field order.
 */
package com.video.master.wowhttp.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WowHttpResourceBean implements Parcelable {
    protected long id;
    protected String name;
    protected String icon;
    protected String url;
    protected String images;
    protected String description;
    protected String extra;
    protected String link;
    protected List<String> urls;

    public WowHttpResourceBean() {
    }

    // 取 url 中最后一个 "." 起的部分
    private static <T extends WowHttpResourceBean> void deriveLink(T resource) {
        // For "a/b.mp4" the link becomes ".mp4", dot included; for "x.y/z" it becomes ".y/z",
        // because the last dot is taken wherever it falls. An empty url, or one with no dot,
        // leaves link as it was.
        if (!TextUtils.isEmpty(resource.getUrl()) && resource.getUrl().contains(".")) {
            int lastIndex = resource.getUrl().lastIndexOf(".");
            resource.setLink(resource.getUrl().substring(lastIndex));
        }
    }

    public static <T extends WowHttpResourceBean>  T parse(JSONObject jsonObject, T resource) {
        if (jsonObject == null || resource == null ) throw new IllegalArgumentException("argument can not be null");

        String jsonString = jsonObject.toString();

        // A "{}" object returns the resource untouched. Otherwise optString gives "" and optLong
        // gives 0 for absent keys, so missing fields are set to those defaults, not to null.
        if (TextUtils.isEmpty(jsonString) || "{}".equals(jsonString)) return resource;

        resource.setId(jsonObject.optLong("id"));
        resource.setName(jsonObject.optString("name"));
        resource.setIcon(jsonObject.optString("icon"));
        resource.setUrl(jsonObject.optString("url"));
        resource.setImages(jsonObject.optString("images"));
        resource.setDescription(jsonObject.optString("description"));
        resource.setExtra(jsonObject.optString("extra"));
        // Runs after setUrl so the link reflects the url just parsed; when that url has no dot,
        // any earlier link is kept.
        deriveLink(resource);

        JSONArray contents = jsonObject.optJSONArray("contents");
        if (contents != null && contents.length() != 0) {
            try {
                final int length = contents.length();
                // Each element adds its "url" string, or "" when that key is missing. Any
                // exception, such as a non-object element, is swallowed and urls keeps its earlier
                // value, because it is assigned only after the loop.
                List<String> urls = new ArrayList<String>();

                for (int i = 0; i < length; i++) {
                    JSONObject content = contents.getJSONObject(i);
                    String url = content.optString("url");
                    urls.add(url);
                }

                resource.urls = urls;
            } catch (Exception e) {
            }
        }

        return resource;
    }

    public String getDescription() { return description; }
    public String getExtra() { return extra; }
    public String getIcon() { return icon; }
    public long getId() { return id; }
    public String getImages() { return images; }
    public String getName() { return name; }
    public String getLink() { return link; }
    public String getUrl() { return url; }
    /**
     * Null for a freshly constructed resource until parse finds at least one contents element.
     */
    public List<String> getUrls() { return urls; }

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
    public void setImages(String images) {
        this.images = images;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public void setUrl(String url) { this.url = url; }


    @Override
    public String toString() {
        // link and urls are not included in this text.
        return "GoHttpResourceBean{" +
                "mId=" + id +
                ", mName='" + name + '\'' +
                ", mIcon='" + icon + '\'' +
                ", mUrl='" + url + '\'' +
                ", mImages='" + images + '\'' +
                ", mDescription='" + description + '\'' +
                ", mExtra='" + extra + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field, ending with link and then
        // the urls list.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.url);
        dest.writeString(this.images);
        dest.writeString(this.description);
        dest.writeString(this.extra);
        dest.writeString(this.link);
        dest.writeStringList(this.urls);
    }

    protected WowHttpResourceBean(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.icon = in.readString();
        this.url = in.readString();
        this.images = in.readString();
        this.description = in.readString();
        this.extra = in.readString();
        this.link = in.readString();
        this.urls = in.createStringArrayList();
    }

    public static final Creator<WowHttpResourceBean> CREATOR = new Creator<WowHttpResourceBean>() {
        @Override
        public WowHttpResourceBean createFromParcel(Parcel source) {return new WowHttpResourceBean(source);}

        @Override
        public WowHttpResourceBean[] newArray(int size) {return new WowHttpResourceBean[size];}
    };
}
