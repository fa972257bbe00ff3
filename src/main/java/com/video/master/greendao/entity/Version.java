/*
 * Plain greenDAO row holding an app version code and name, with the id managed by the database.
 */
package com.video.master.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One installed version of the app (VersionManager records each new version code once).
 */
@Entity
public class Version {
    /**
     * Auto-incremented key, left null until the row is inserted.
     */
    @Id(autoincrement = true)
    private Long id;
    private int versionCode;
    private String versionName;

    /**
     * Leaves id null for new rows, so the database assigns one on insert.
     */
    public Version(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public Version(Long id, int versionCode, String versionName) {
        this.id = id;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    /**
     * No-argument constructor that greenDAO uses to build instances when loading rows.
     */
    public Version() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
