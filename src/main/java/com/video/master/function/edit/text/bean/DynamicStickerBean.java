/*
 * A sticker that adds an ordered list of frame image paths to every TextBean field; the list
 * travels through a Parcel after the parent's fields and gets its own copy on clone.
 */
package com.video.master.function.edit.text.bean;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态贴纸：在静态贴纸的基础上带一组序列帧图片路径
 */
public class DynamicStickerBean extends TextBean {
    private List<String> frames = new ArrayList<>();

    public DynamicStickerBean() {
    }

    protected DynamicStickerBean(Parcel in) {
        super(in);
        // Frames are read last because writeToParcel writes them after super's fields, and the two
        // orders must match.
        frames = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(frames);
    }

    public static final Creator<DynamicStickerBean> CREATOR = new Creator<DynamicStickerBean>() {
        @Override
        public DynamicStickerBean createFromParcel(Parcel in) {
            return new DynamicStickerBean(in);
        }

        @Override
        public DynamicStickerBean[] newArray(int size) {
            return new DynamicStickerBean[size];
        }
    };

    /**
     * The copy has its own frame list.
     */
    @Override
    public DynamicStickerBean clone() {
        DynamicStickerBean copy = (DynamicStickerBean) super.clone();
        // super.clone copies only the list reference, so without this line both beans would add to
        // one shared list.
        copy.frames = new ArrayList<>(frames);
        return copy;
    }

    public void addFramePath(String path) {
        frames.add(path);
    }

    public List<String> getFrames() {
        return frames;
    }
}
