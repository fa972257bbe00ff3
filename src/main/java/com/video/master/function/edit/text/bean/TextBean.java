/*
 * Holds one text style or sticker item: its text and colors, font file and download state, size,
 * image sources and sticker pack tags. It is written to a Parcel and read back field by field in
 * one fixed order, leaving out the preview bitmap. clone gives a copy with its own colors array.
 * DynamicStickerBean adds its frame list after these fields on both paths.
 */
package com.video.master.function.edit.text.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.wowhttp.DownloadState;

/**
 * 文字/贴纸条目：文字样式（字体、颜色）或贴纸图片，以及字体的下载状态
 */
public class TextBean implements Parcelable, Cloneable {
    /**
     * 字体id，下载的字体文件按 id + fontFileName 保存
     */
    long id;
    String text;
    /**
     * 样式名，如 subtitle1、title2
     */
    String styleName;
    int[] colors;
    String fontFileName;
    /**
     * 本地字体文件路径
     */
    String fontPath;
    /**
     * 字体下载地址，内置字体为null
     */
    String downloadUrl;
    /**
     * Starts as STATE_INITIAL, so a new item with a download url counts as not yet downloaded in
     * the font grid.
     */
    DownloadState downloadState = DownloadState.STATE_INITIAL;
    /**
     * Download percentage, shown as text and on the progress bar in the font grid while
     * downloading.
     */
    int progress;
    /**
     * Size of the rendered text image in pixels: the text sticker clears it before rendering and
     * sets it from the bitmap afterwards, and the sticker view falls back to it while its content
     * has no size yet.
     */
    int width;
    int height;
    /**
     * Drawable of a built-in sticker; 0 means none, and the sticker view then tries the dynamic
     * frames, then iconPath, then imagePath.
     */
    int resId;
    String iconPath;
    String imagePath;
    String prefix;
    String suffix;
    String groupName;
    String typeName;
    String stickerId;
    String packetName;
    long packetId;
    String stickerType;
    String stickerCategory;
    /**
     * 预览图，不写入Parcel
     */
    Bitmap previewBitmap;

    public TextBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added on one side must
     * go in the same place on the other, and subclasses read their own fields after these.
     */
    protected TextBean(Parcel in) {
        id = in.readLong();
        text = in.readString();
        styleName = in.readString();
        // A null colors array written by writeIntArray comes back here as null.
        colors = in.createIntArray();
        fontFileName = in.readString();
        fontPath = in.readString();
        downloadUrl = in.readString();
        // The state travels as its ordinal and is looked up in values(), so the writer and the
        // reader need the same constant order; an ordinal out of range throws
        // ArrayIndexOutOfBoundsException.
        downloadState = DownloadState.values()[in.readInt()];
        progress = in.readInt();
        width = in.readInt();
        height = in.readInt();
        resId = in.readInt();
        iconPath = in.readString();
        imagePath = in.readString();
        prefix = in.readString();
        suffix = in.readString();
        groupName = in.readString();
        typeName = in.readString();
        stickerId = in.readString();
        packetName = in.readString();
        packetId = in.readLong();
        stickerType = in.readString();
        stickerCategory = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order by TextBean(Parcel).
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeString(styleName);
        dest.writeIntArray(colors);
        dest.writeString(fontFileName);
        dest.writeString(fontPath);
        dest.writeString(downloadUrl);
        dest.writeInt(downloadState.ordinal());
        dest.writeInt(progress);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(resId);
        dest.writeString(iconPath);
        dest.writeString(imagePath);
        dest.writeString(prefix);
        dest.writeString(suffix);
        dest.writeString(groupName);
        dest.writeString(typeName);
        dest.writeString(stickerId);
        dest.writeString(packetName);
        dest.writeLong(packetId);
        dest.writeString(stickerType);
        dest.writeString(stickerCategory);
    }

    @Override
    public int describeContents() {
        // No flag bits are set, as no field is a file descriptor.
        return 0;
    }

    public static final Creator<TextBean> CREATOR = new Creator<TextBean>() {
        @Override
        public TextBean createFromParcel(Parcel in) {
            return new TextBean(in);
        }

        @Override
        public TextBean[] newArray(int size) {
            return new TextBean[size];
        }
    };

    /**
     * The copy has its own colors array; the preview bitmap is shared.
     */
    @Override
    public TextBean clone() {
        try {
            // Object.clone copies every field as it is, so the strings, which are immutable, and
            // the preview bitmap stay shared with the original.
            TextBean copy = (TextBean) super.clone();
            if (colors != null) {
                // Without a new array, changing an element of the copy's colors would change the
                // original style too.
                copy.colors = colors.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; an unchecked error lets
            // clone go without a throws clause.
            throw new AssertionError(e);
        }
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStyleName() {
        return styleName;
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public String getFontFileName() {
        return fontFileName;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getResId() {
        return resId;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public void setPacketName(String packetName) {
        this.packetName = packetName;
    }

    public void setPacketId(long packetId) {
        this.packetId = packetId;
    }

    public void setStickerType(String stickerType) {
        this.stickerType = stickerType;
    }

    public void setStickerCategory(String stickerCategory) {
        this.stickerCategory = stickerCategory;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Null unless it has been set, and always null on a bean read from a Parcel.
     */
    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }
}
