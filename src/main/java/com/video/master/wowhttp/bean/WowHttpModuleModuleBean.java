/*
 * Holds one module (id, name, icon, extra and a list of child items of type T), filled from a JSON
 * string and passed between components as a Parcelable. parse creates each child reflectively from
 * tClass and hands its JSON to WowHttpModuleResBean.parse, which fills the child's own resources
 * as E. writeToParcel and the Parcel constructor use the same field order.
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

public class WowHttpModuleModuleBean<T extends WowHttpModuleResBean> implements Parcelable {
    protected long id;
    protected String name;
    protected String icon;
    protected String extra;
    protected List<T> contents;

    public WowHttpModuleModuleBean() {
        this.contents = new ArrayList<>();
    }

    /**
     * Null, empty or literal "{}" input returns an empty bean. A JSONException is caught and
     * printed, and the bean keeps whatever fields were set before it; newInstance failures
     * propagate. tClass needs an accessible no-argument constructor.
     */
    public static <T extends WowHttpModuleResBean, E extends WowHttpResourceBean > WowHttpModuleModuleBean<T> parse(String jsonString, Class<T> tClass, Class<E> eClass) throws IllegalAccessException, java.lang.InstantiationException {
        WowHttpModuleModuleBean<T> bean = new WowHttpModuleModuleBean<T>();

        if (TextUtils.isEmpty(jsonString) || "{}".equals(jsonString)) return bean;
        try {
            JSONObject root = new JSONObject(jsonString);
            bean.setId(root.optLong("id"));
            bean.setName(root.optString("name"));
            bean.setIcon(root.optString("icon"));
            bean.setExtra(root.optString("extra"));

            JSONArray contents = root.optJSONArray("contents");
            // With no contents, the list created by the constructor stays, so a bean returned by
            // parse never has null contents.
            if (contents == null || contents.length() == 0) return bean;

            final int length = contents.length();
            final List<T> resources = new ArrayList<>();

            for (int i = 0; i < length; i++) {
                JSONObject resource = contents.getJSONObject(i);
                final T moduleResBean = tClass.newInstance();
                WowHttpModuleResBean.parse(resource.toString(), moduleResBean, eClass);
                resources.add(moduleResBean);
            }

            // The list is assigned only after the whole loop, so a non-object element aborts
            // parsing and leaves contents empty.
            bean.setContents(resources);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    public List<T> getContents() { return contents; }
    public void setContents(List<T> contents) {
        this.contents = contents;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: id, name, icon, extra, contents.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.extra);
        dest.writeList(this.contents);
    }

    protected WowHttpModuleModuleBean(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.icon = in.readString();
        this.extra = in.readString();
        // Elements are written with their class names, so each comes back through its own
        // class's CREATOR.
        this.contents = new ArrayList<>();
        in.readList(this.contents, WowHttpModuleResBean.class.getClassLoader());
    }

    public static final Creator<WowHttpModuleModuleBean> CREATOR = new Creator<WowHttpModuleModuleBean>() {
        @Override
        public WowHttpModuleModuleBean createFromParcel(Parcel source) {return new WowHttpModuleModuleBean(source);}

        @Override
        public WowHttpModuleModuleBean[] newArray(int size) {return new WowHttpModuleModuleBean[size];}
    };

}
