package com.video.master.function.edit.text.bean;

import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸分类（贴纸页的一个tab）：内置分类带本地图片，服务器分类带素材包下载地址，
 * 素材包解压到 saveDir/folderName 下
 */
public class TextStickerCategoryBean {
    private long id;
    private String name;
    private int iconRes;
    private String iconUrl;
    private String downloadUrl;
    /**
     * Four columns unless the server gives a positive span count.
     */
    private int columnCount = 4;
    private boolean isNew;
    private boolean dynamic;
    private boolean displayed;
    private List<TextBean> textBeans = new ArrayList<>();

    public TextStickerCategoryBean() {
    }

    /**
     * Builds a category from server data; iconRes stays 0 and the sticker list stays empty until
     * setTextBeans.
     */
    public TextStickerCategoryBean(StickerMaterialBean material) {
        id = material.getId();
        name = material.getName();
        iconUrl = material.getIcon();
        downloadUrl = material.getMaterialUrl();
        isNew = material.isNew();
        dynamic = material.isDynamicSticker();
        // A span of 0 means the server gave none; the default column count stays.
        if (material.getSpanCount() > 0) {
            columnCount = material.getSpanCount();
        }
    }

    /**
     * Tags every sticker of this category with the category name and id, which the sticker
     * reports and the timeline read back from each placed sticker.
     */
    public void init() {
        // Must run after the stickers are set; stickers added later are untagged, and a bean in
        // two categories keeps the tags of the last init.
        for (TextBean bean : textBeans) {
            bean.setGroupName(name);
            bean.setPacketName(name);
            bean.setPacketId(id);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public List<TextBean> getTextBeans() {
        return textBeans;
    }

    /**
     * The list is kept as given; passing null makes init and toString throw.
     */
    public void setTextBeans(List<TextBean> textBeans) {
        this.textBeans = textBeans;
    }

    /**
     * Folder under the sticker root that holds this kind of pack.
     */
    public String getSaveDir() {
        // Separate folders keep a dynamic and a static pack with the same id from overwriting each
        // other.
        return dynamic ? "dynamic" : "static";
    }

    /**
     * The pack zip is saved as folderName.zip and unzipped into a folder of that name.
     */
    public String getFolderName() {
        // For example, a dynamic pack with id 12 is saved as 12.zip and unzipped into dynamic/12
        // under the sticker root.
        return String.valueOf(id);
    }

    @Override
    public String toString() {
        return "TextStickerCategoryBean{id=" + id + ", name='" + name + "', dynamic=" + dynamic
                + ", isNew=" + isNew + ", displayed=" + displayed + ", stickers=" + textBeans.size() + '}';
    }
}
