/*
 * Holds one music clip placed on the video timeline: the source path, the cut window
 * clipStartTimeMs to clipEndTimeMs taken from the file, and mStartPositionMs, where that window
 * begins on the timeline. The timeline end is derived as start position plus clip length rather
 * than stored. setClipEnd and initClip keep the clip end inside the file's duration and not before
 * the clip start. They get that duration lazily through MediaUtil and cache it.
 */
package com.video.master.ui;

import androidx.annotation.RawRes;

import com.video.master.utils.MediaUtil;

public class MusicEditInfo implements Cloneable {
    private String mPath; // 音乐路径
    private String mTitle; // 音乐名称
    private String mSourceName; // 音乐来源名称

    private int mStartPositionMs; // 时间点位置，该参数在音频列表中有意义
    private int mMusicDurationMs; // 音乐时长
    private int clipStartTimeMs; // 剪辑开始时间
    private int clipEndTimeMs; // 剪辑结束时间
    private int mMaxDurationMs; // 最大有效时长

    private int mVolume;
    private boolean mFlag; // 标记位

    public MusicEditInfo(String path) {
        mPath = path;
    }

    public void setStartPositionMs(int timeMs) {
        this.mStartPositionMs = timeMs;
    }

    public String getSourceName() {
        return mSourceName;
    }

// --------------------- 剪辑时长 ----------------------------
   // 以下几个方法以及属性是剪辑的时间的计算方式
   public int getClipLength() {
      return this.clipEndTimeMs - this.clipStartTimeMs;
   }

   public int getClipEndTimeMs() {
      return this.clipEndTimeMs;
   }

   public int getClipStartTimeMs() {
      return this.clipStartTimeMs;
   }

   /**
    * Example: a clip placed at 5000 with a cut from 2000 to 9000 ends at 12000 on the timeline.
    */
   public int getEndPositionMs() {
      return this.mStartPositionMs + this.getClipLength();
   }

   public int getMaxDurationMs() {
      return this.mMaxDurationMs;
   }
// --------------------- 以上是剪辑时长 ----------------------------

   @Override
   public Object clone() throws CloneNotSupportedException {
      // Object.clone copies every field, and the only references are Strings, which are immutable,
      // so the copy shares nothing mutable.
      return super.clone();
   }

   // 获取音乐文件时长
   public int getMusicDurationMs() {
      // Only a positive duration is cached, so a file whose duration comes back 0 or negative is
      // queried again on every call.
      if (mMusicDurationMs > 0) return mMusicDurationMs; // 已经计算过直接返回

      // 计算音频文件播放时长
      mMusicDurationMs = MediaUtil.getDuration(mPath);

      return mMusicDurationMs;
   }

    public void setClipEndTimeMs(int clipEndTimeMs) {
        this.clipEndTimeMs = clipEndTimeMs;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPath() {
        return mPath;
    }

    public int getVolume() {
        return mVolume;
    }

    public int getStartPositionMs() {
        return mStartPositionMs;
    }

    public void setVolume(int volume) {
        this.mVolume = volume;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public boolean isFlagged() {
        return mFlag;
    }

    @Override
    public String toString() {
        return "MusicEditInfo{" +
                "mPath='" + mPath + '\'' +
                ", mStartPositionMs=" + mStartPositionMs +
                ", mMusicDurationMs=" + mMusicDurationMs +
                ", mClipStartTimeMs=" + clipStartTimeMs +
                ", mClipEndTimeMs=" + clipEndTimeMs +
                '}';
    }

    /**
     * Reads the path as a raw resource id in decimal text; any parse failure prints the stack
     * trace and yields 0.
     */
    @RawRes
    public int getRawResId() {
        try {
            return Integer.parseInt(mPath);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setSourceName(String sourceName) {
        this.mSourceName = sourceName;
    }

    public void setClipEnd(int endMs) {
        // Clamps in order: at least 0, at most the file duration, then at least clipStartTimeMs.
        // With a 30000 ms file and a start of 5000, 40000 becomes 30000 and 2000 becomes 5000.
        // Because the start check runs last, a start beyond the file duration leaves the end equal
        // to the start.
        if(endMs < 0) endMs = 0;
        if(endMs > getMusicDurationMs()) endMs = getMusicDurationMs();
        if(endMs < this.clipStartTimeMs) endMs = this.clipStartTimeMs;
        this.setClipEndTimeMs(endMs);
    }

    public void setClipStartTimeMs(int clipStartMs) {
        this.clipStartTimeMs = clipStartMs;
    }

    public void initClip(int elapsedTime, int startTimeMs, int endTimeMs) {
        // The clip start is set first because setClipEnd clamps against it.
        this.setClipStartTimeMs(startTimeMs);
        this.setClipEnd(endTimeMs);
        this.setStartPositionMs(elapsedTime);
    }

    public void setMaxDurationMs(int maxDuration) {
        this.mMaxDurationMs = maxDuration;
    }
}
