package com.video.master.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.json.JSONObject;

/**
 * The newest camera theme announced by the server (ThemeDownloader keeps the last one in the
 * database). The JSON has the fields of a theme list item: id, name, icon; display_icon is the
 * preview shown on the camera screen.
 */
@Entity
public class NewThemeItemBean {
    /**
     * Keyed by the server's id as given, not by a generated number.
     */
    @Id
    private Long id;
    private String name;
    private String icon;
    private String displayIcon;

    public NewThemeItemBean(Long id, String name, String icon, String displayIcon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.displayIcon = displayIcon;
    }

    public NewThemeItemBean() {
    }

    public static NewThemeItemBean parseJsonResult(JSONObject json) {
        NewThemeItemBean bean = new NewThemeItemBean();
        // optLong gives 0 when id is missing or not a number, so a missing id is stored as 0, not
        // null.
        bean.id = json.optLong("id");
        // optString gives an empty string, never null, for a missing field. The same holds for
        // icon and display_icon.
        bean.name = json.optString("name");
        bean.icon = json.optString("icon");
        bean.displayIcon = json.optString("display_icon");
        return bean;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDisplayIcon() {
        return this.displayIcon;
    }

    public void setDisplayIcon(String displayIcon) {
        this.displayIcon = displayIcon;
    }

    @Override
    public String toString() {
        return "NewThemeItemBean{id=" + id + ", name='" + name + "', icon='" + icon + "', displayIcon='" + displayIcon + "'}";
    }
}
