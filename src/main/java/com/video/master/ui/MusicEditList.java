/*
 * Keeps the list of music clips laid on the video timeline and edits it; the code relies on that
 * list being ordered by start position. The synchronized editors (insert, add, trim, move, remove)
 * find free gaps with getPrevEnd and getNextStart and change the clips list held by the base
 * AudioPlayer. Each then calls saveChanges, which sets userEdited and hands the list to
 * StartupLauncher.initialize. transformClips turns a clip list into the playable list:
 * buildClipList fills every gap and the tail up to the video length with silence clips, and the
 * result is published to VideoEditDataManager. syncWithVideo trims or drops clips after the video
 * length changes, and userEdited decides whether removeThemeMusic may clear the list.
 */
package com.video.master.ui;

import android.content.Context;

import com.video.master.application.WowApplication;
import com.video.master.audio.AudioPlayer;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.trim.DensityUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.launch.StartupLauncher;

public class MusicEditList extends AudioPlayer {
   private boolean userEdited; // 用户是否已经进行过编辑

   public MusicEditList(Context ctx) {
      super(ctx);
   }

   /**
    * Each gap between the previous clip's end and the next clip's start becomes silence. Example:
    * for a 30000 ms video with one clip at 5000 to 15000, the result is silence from 0 to 5000,
    * the clip, then silence from 15000 to 30000, split as 10352 plus 4648.
    */
   private List<MusicEditInfo> buildClipList(List<MusicEditInfo> musicList) {
      if(musicList.isEmpty()) {
         return new ArrayList<>(); // 列表为空
      } else {
         List<MusicEditInfo> namedClips = new ArrayList<>();
         int videoDuration = getVideoDuration();
         int count = musicList.size();
         // The silence file must exist before createClip queries its duration through setClipEnd.
         SilenceClip.ensureSilenceFile();
         int prevEndTimeMs = 0;

         for(int i = 0; i < count; ++i) {
            MusicEditInfo clip = musicList.get(i);
            int startTimeMs = clip.getStartPositionMs();
            if(startTimeMs >= videoDuration) {
               break; // 视频长度已经到末尾,后面的音乐直接丢弃
            }

            // 中间有空隙, 插入静音...
            if(startTimeMs > prevEndTimeMs) {
               List<MusicEditInfo> list = splitRange(prevEndTimeMs, startTimeMs);
               namedClips.addAll(list);
            }

            // prevEndTimeMs tracks the last appended clip's end, so the next gap is measured from
            // there.
            prevEndTimeMs = clip.getEndPositionMs();
            namedClips.add(clip);
         }

         // 最后不够的补上静音...
         if(prevEndTimeMs < videoDuration) {
            List<MusicEditInfo> extendable = splitRange(prevEndTimeMs, videoDuration);
            namedClips.addAll(extendable);
         }

         return namedClips; // 返回新列表
      }
   }

   /**
    * Computes value / (min(index, maxSpeedLimit) / 1000 * px of 42 dp) * index. With a 30000 ms
    * video, a limit of 60000 and 126 px per 42 dp, a value of 1890 gives 1890 / 3780 * 30000 =
    * 15000.
    */
   private int toSampleOffset(int value, int index, int maxSpeedLimit) {
      float togglePadding = (float)Math.min(index, maxSpeedLimit) / 1000.0F
         * (float)DensityUtils.dpToPx(this.context, 42);
      return (int)((float)value / togglePadding * (float)index);
   }

   // 根据指定段的范围和速度限制,计算出指定段的实际时长
   private int calcDurationFrames(int targetRange, int maxSpeedLimit) {
      // The second parameter acts as the duration compared against 60000. A 120000 ms duration
      // gives ratio 2, so 10000 ms of range becomes 10000 / 2 / 1000 = 5 units of 42 dp in pixels.
      float percentRange = getSpeedRatio(maxSpeedLimit, 60000); // 根据指定的范围, 计算速度系数
      float timeFrames = targetRange / percentRange / 1000.0f;
      int screenPxUnit = DensityUtils.dpToPx(this.context, 42);
      return (int)(timeFrames * (float)screenPxUnit);
   }

   // 根据指定的范围, 计算出速度系数
   private float getSpeedRatio(int actualDuration, int maxSpeedLimit) {
      // Returns 1 up to the limit and grows linearly beyond it; for example, 90000 against 60000
      // gives 1.5.
      return actualDuration <= maxSpeedLimit? 1: (float)actualDuration / (float)maxSpeedLimit;
   }

   // 将指定范围内填充为静音
   private List<MusicEditInfo> splitRange(int startTimeUs, int endTimeUs) {
      List namedClips = new ArrayList();
      int durationMs = endTimeUs - startTimeUs;

      // 按 10352 毫秒分段填充静音
      int step = durationMs / 10352;
      for (int i = 0; i < step; ++i) {
         SilenceClip silenceFile = SilenceClip.createClip(startTimeUs, 10352);
         namedClips.add(silenceFile);
         startTimeUs += 10352;
      }

      int remainDuration = durationMs - 10352 * step;
      // createClip also caps each silence length at the silence file's duration.
      SilenceClip remainFile = SilenceClip.createClip(startTimeUs, remainDuration);
      namedClips.add(remainFile);
      return namedClips;
   }

   // 计算剪辑列表数组元素的长度（也就是剪辑的音乐长度）
   private int calcClipLength(int musicDuration, int videoDuration, int referDuration) {
      // A zero or negative video length returns 0 before any division. Otherwise the shorter of
      // music and video is divided by the speed ratio of the video against referDuration, turned
      // into seconds and multiplied by the pixel size of 42 dp. Example: 30000 ms of music on a
      // 120000 ms video with refer 60000 gives 30000 / 2 / 1000 = 15 units.
      if(videoDuration <= 0) {
         return 0;
      } else {
         float displayTime;
         int totalPxUnit;
         if(musicDuration >= videoDuration) {
            displayTime = (float)videoDuration / this.getSpeedRatio(videoDuration, referDuration) / 1000.0F;
            totalPxUnit = DensityUtils.dpToPx(this.context, 42);
            return (int)(displayTime * (float)totalPxUnit);
         } else {
            displayTime = (float)musicDuration / this.getSpeedRatio(videoDuration, referDuration) / 1000.0F;
            totalPxUnit = DensityUtils.dpToPx(this.context, 42);
            return (int)(displayTime * (float)totalPxUnit);
         }
      }
   }

   // 当前音乐的(下一段)起始时间
   private int getNextStart(int index) {
      // Returns the start of the clip after index, or the video end when index is the last clip.
      // Index -1 on an empty list also yields the video end, so the gap before position i runs
      // from getPrevEnd(i) to getNextStart(i - 1).
      return index >= this.clips.size() - 1? this.getVideoDuration(): this.clips.get(index + 1).getStartPositionMs();
   }

   // 当前音乐的(上一段)结束时间
   private int getPrevEnd(int index) {
      // Returns the end of the clip before index, or 0 at the front of the list.
      return index <= 0? 0: this.clips.get(index - 1).getEndPositionMs();
   }

   // 保存当前列表修改
   private void saveChanges() {
      // 标记用户已编辑
      this.userEdited = true;
      this.logMusicList(); // DebugCode
      // Passes the clips list itself, not a copy; insert, add, trim, move and remove each reach
      // this only on success.
      StartupLauncher.initialize(this.clips);
   }

   // 插入音乐到指定片段索引的位置
   public synchronized boolean insertMusic(int insertIndex, String insertMusicPath) {
      MusicEditInfo insertMusic = new MusicEditInfo(insertMusicPath);
      // insertIndex may equal the size, which appends. Example: with clips at 0 to 5000 and 12000
      // to 20000, index 1 gives a 5000 to 12000 gap. The new clip then starts at 5000 with a cut
      // from 0 to 7000, further capped by its file duration.
      if (insertIndex >= 0 && insertIndex <= this.clips.size()) {
         int prevEnd = this.getPrevEnd(insertIndex);
         int nextStart = this.getNextStart(insertIndex - 1);
         int clipRange = nextStart - prevEnd;
         // A range of zero or less means the neighbours touch, so there is no room.
         if (clipRange <= 0) {
            DebugLog.verbose("MusicOperation", "No enough space to insert Music");
            return false;
         } else {
            insertMusic.initClip(prevEnd, 0, clipRange);
            this.clips.add(insertIndex, insertMusic);
            saveChanges();
            return true;
         }
      } else {
         DebugLog.verbose("MusicOperation", "insertMusicIndex is not valid");
         return false;
      }
   }

   // 剪裁指定索引位置的音乐
   public synchronized boolean trimMusic(int trimMusicIndex, int clipStart, int clipEnd) {
      MusicEditInfo trimMusic;
      if(!ListUtils.isValidIndex(this.clips, trimMusicIndex)) {
         return false;
      } else if (clipStart >= 0 && clipEnd >= 0 && clipStart <= clipEnd) {
         trimMusic = this.clips.get(trimMusicIndex);
         // The new length must fit between the clip's current timeline start and the next clip's
         // start, or the video end for the last clip. The start position itself does not move.
         if (trimMusic.getStartPositionMs() + (clipEnd - clipStart) > this.getNextStart(trimMusicIndex)) {
            DebugLog.verbose("MusicOperation", "Music clip not enough space");
            return false;
         } else if(clipEnd > trimMusic.getMusicDurationMs()) {
            DebugLog.verbose("MusicOperation", "Music clip range incorrect");
            return false;
         } else {
            // The start is set before setClipEnd so the end clamp sees the new start.
            trimMusic.setClipStartTimeMs(clipStart);
            trimMusic.setClipEnd(clipEnd);
            int dataTotal = trimMusic.getClipLength();
            // The stored max is calcClipLength of the new length against the total trimmed video
            // length, with a limit of 60000.
            trimMusic.setMaxDurationMs(this.calcClipLength(dataTotal,
               VideoEditDataManager.getInstance().sumTrimmedDurations(), 60000));
            this.saveChanges();
            return true;
         }
      } else {
         DebugLog.verbose("MusicOperation", "Music clip argument invalid");
         return false;
      }
   }

   // 音乐列表未被用户编辑过或为空
   public boolean isEditable() {
      // setMusic clears userEdited, so a list that holds only background music counts as editable.
      return !this.isUserEdited() || ListUtils.isEmpty(this.clips);
   }

   // 删除指定片段索引的音乐
   public synchronized boolean removeMusic(int removeMusicIndex) {
      if (!ListUtils.isValidIndex(this.clips, removeMusicIndex)) {
         return false;
      } else {
         this.clips.remove(removeMusicIndex);
         // 保存当前列表修改
         this.saveChanges();
         return true;
      }
   }

   // 活动视频的总播放时长
   public int getVideoDuration() {
      return VideoEditDataManager.getInstance().sumTrimmedDurations();
   }

   // 音乐编辑列表管理器是否已经编辑过
   public boolean isUserEdited() {
      return this.userEdited;
   }

   // --- 返回指定索引位置的音乐可用时长
   public float getAvailableDuration(int index) {
      // The index must be valid. For the last clip the room runs to the video end, otherwise to
      // the next clip's start, and either way it is capped by the file duration. Example: a clip
      // starting at 10000 with the next at 18000 and a 30000 ms file gives 8000.
      return this.clips.size() <= index + 1?
         (float)Math.min(VideoEditDataManager.getInstance().sumTrimmedDurations() - this.clips.get(index).getStartPositionMs(),
            this.clips.get(index).getMusicDurationMs()):
         (float)Math.min(this.clips.get(index + 1).getStartPositionMs() - this.clips.get(index).getStartPositionMs(),
            this.clips.get(index).getMusicDurationMs());
   }

   // 添加音乐到指定的时间轴位置，如果在范围内已经存在音乐，则不添加
   public synchronized boolean addMusic(int timelineTimeMs, String sourceName, String musicPath) {
      MusicEditInfo addMusic = new MusicEditInfo(musicPath);
      addMusic.setSourceName(sourceName);
      addMusic.setTitle(MediaUtil.getAudioTitleSafe(this.context, musicPath));
      addMusic.setVolume(timelineTimeMs);
      int externalDuration = VideoEditDataManager.getInstance().sumTrimmedDurations();
      int taskSize = 60000;
      // timelineTimeMs is converted by toSampleOffset against the trimmed video length and 60000,
      // and only a result in [0, video length) is placed.
      int computeSize = this.toSampleOffset(timelineTimeMs, externalDuration, taskSize);
      if(computeSize >= 0 && computeSize < this.getVideoDuration()) {
         // Tries each gap i from the front: the gap before clips[i], or after the last clip when i
         // equals the size. A position inside an existing clip fails every gap, because the gap
         // before that clip ends at its start and later gaps begin at or after its end.
         for(int i = 0; i < this.clips.size() + 1; ++i) {
            int prevEnd = this.getPrevEnd(i);
            int nextStart = this.getNextStart(i - 1);
            int remainSize = nextStart - computeSize;
            if (computeSize >= prevEnd && remainSize > 0) {
               // The clip is cut from 0 to the room left before the next clip, then capped by its
               // file duration. Inserting at i keeps the start order.
               addMusic.initClip(computeSize, 0, remainSize);
               int clipDuration = addMusic.getClipLength(); // 剪辑时长
               // The max is the smaller of calcClipLength on the cut length and calcDurationFrames
               // on the room left.
               int musicRange = Math.min(
                  this.calcClipLength(clipDuration, externalDuration, taskSize),
                  this.calcDurationFrames(remainSize, externalDuration)
               );
               addMusic.setMaxDurationMs(musicRange);
               this.clips.add(i, addMusic);
               this.saveChanges();
               return true;
            }
         }

         DebugLog.verbose("MusicOperation", "No enough space to insert Music");
         return false;
      } else {
         return false;
      }
   }

   public boolean containsTime(int timeMs) {
      Iterator clips = this.clips.iterator();

      while(clips.hasNext()) {
         MusicEditInfo piece = (MusicEditInfo)clips.next();
         // Both ends are inclusive, so a time exactly at a clip's end counts as covered.
         if (timeMs >= piece.getStartPositionMs() && timeMs <= piece.getEndPositionMs()) {
            return true;
         }
      }

      return false;
   }

   // 移动音乐到指定位置
   // 判断移动的范围，是否跟前后的音乐位置冲突
   public synchronized boolean moveMusic(int sourceIndex, int targetTime) {
      // targetTime must lie in [0, video length), and sourceIndex must be valid.
      if(targetTime >= 0 && targetTime < this.getVideoDuration()) {
         if(!ListUtils.isValidIndex(this.clips, sourceIndex)) {
            return false;
         } else {
            int moveToIndex = -1; // 移动到的目标索引位置
            MusicEditInfo moveMusic = this.clips.get(sourceIndex);
            int clipDuration = moveMusic.getClipLength();
            long clipEnd = clipDuration + targetTime; // 剪辑终点时间

            // 查找能放得下剪辑时长的空隙
            for(int i = 0; i < this.clips.size() + 1; ++i) {
               int prevEnd = this.getPrevEnd(i);
               // At i == sourceIndex the upper bound skips the moved clip itself, so its old slot
               // joins the following gap. Example: with A at 0 to 5000, B at 8000 to 12000 and C
               // at 20000, moving B to 6000 passes at i = 1 with bounds 5000 and 20000. B then
               // only gets a new start.
               int nextStart = this.getNextStart(i == sourceIndex? i: i - 1);
               // Both comparisons are inclusive, so a clip can start exactly at prevEnd or end
               // exactly at nextStart.
               if (targetTime >= prevEnd && clipEnd <= (long)nextStart) {
                  moveToIndex = i; // 移动到的索引位置
                  break;
               }
            }

            if (moveToIndex >= 0) {
               moveMusic.setStartPositionMs(targetTime); // 设置开始时间
               if(moveToIndex < sourceIndex) { // 小于原位置的索引，则移除原索引位置，然后在对应位置插入音乐
                  this.clips.remove(sourceIndex);
                  this.clips.add(moveToIndex, moveMusic);
               } else if (moveToIndex > sourceIndex) {
                  // When moving later, the add comes first so sourceIndex still points at the
                  // original element when it is removed.
                  this.clips.add(moveToIndex, moveMusic);
                  this.clips.remove(sourceIndex);
               }

               this.saveChanges();
               return true;
            } else {
               DebugLog.verbose("MusicOperation", "音乐移动失败");
               return false;
            }
         }
      } else {
         return false;
      }
   }

   // DebugCode
   // 打印当前音乐列表信息，包含名称，开始时间，结束时间，裁剪开始，裁剪结束
   public void logMusicList() {
      // Returns early when DebugLog is disabled, so no listing is built.
      if(!DebugLog.enabled) {
         return;
      }

      if(this.clips.isEmpty()) {
         DebugLog.verbose("MusicOperation", "音乐列表信息：当前音频信息为空");
      } else {
         StringBuilder builder = new StringBuilder();
         for (MusicEditInfo clip : this.clips) {
            builder.append("音乐名称:").append(clip.getTitle());
            builder.append(", 起始时间:").append((float)clip.getStartPositionMs() / 1000.0f);
            builder.append(", 截止时间:").append((float)clip.getEndPositionMs() / 1000.0f);
            builder.append(", 裁剪开始:").append((float)clip.getClipStartTimeMs() / 1000.0f);
            builder.append(", 裁剪结束:").append((float)clip.getClipEndTimeMs() / 1000.0f);
            builder.append("\n");
         }
         DebugLog.verbose("MusicOperation", builder.toString());
      }
   }

   @Override
   protected List<MusicEditInfo> transformClips(List<MusicEditInfo> keys) {
      // Builds the playable list with silence fills and publishes it to VideoEditDataManager
      // before returning it; the input list is only read.
      List<MusicEditInfo> namedClips = buildClipList(keys);
      VideoEditDataManager.getInstance().setMediaItems(namedClips);
      return namedClips;
   }

   @Override
   public void prepare() {
      super.prepare();
   }

   // 移除主题音乐
   public synchronized void removeThemeMusic() {
      // Only a list the user has not edited is cleared, and reset also clears userEdited.
      if(this.userEdited) {
         DebugLog.verbose("MusicOperation", "用户已经编辑过音乐，不移除当前音乐");
      } else {
         DebugLog.verbose("MusicOperation", "移除当前主题音乐");
         this.reset();
      }
   }

   @Override
   public void reset() {
      super.reset();
      this.userEdited = false;
   }

   // 设置背景音乐
   public synchronized void setMusic(String sourceName, String musicPath) {
      this.clearClips();
      // addMusic calls saveChanges, which sets userEdited, so the flag is cleared afterwards to
      // keep this background music replaceable by removeThemeMusic. Timeline value 0 converts to
      // position 0.
      addMusic(0, sourceName, musicPath); // 从0位置添加背景音乐
      this.userEdited = false;
   }

   // --- 与视频源数据变更同步
   public synchronized boolean syncWithVideo() {
      // 片段列表或构建列表为空，直接判定为无法调整的
      if (this.clips.isEmpty() || ListUtils.isEmpty(this.getPlaylist())) {
         DebugLog.verbose("MusicOperation", "无音频信息或构建列表为空");
         return false;
      }

      List<MusicEditInfo> clips = this.getPlaylist();
      int videoDuration = this.getVideoDuration(); // 视频时长
      int clipsEndDuration = clips.get(clips.size() - 1).getEndPositionMs();
      if (videoDuration == clipsEndDuration) { // 不需要变更
         DebugLog.verbose("MusicOperation", "视频源长度没有变更，无需更新音频信息");
         return false;
      } else if (videoDuration > clipsEndDuration) { // 视频源长度变长,只需要增加空白音频就行了
         DebugLog.verbose("MusicOperation", "视频源长度变长，源音频信息无需变动，构建列表增长空白音频");
         return true;
      } else if (videoDuration <= 0) {
         this.clips.clear();
         DebugLog.verbose("MusicOperation", "视频源长度变为0，清除音频信息");
         return true;
      } else {
         Iterator iterator = this.clips.iterator();

         while(iterator.hasNext()) {
            MusicEditInfo clip = (MusicEditInfo)iterator.next();
            if(clip.getStartPositionMs() >= videoDuration) { // 当前音频已经超过视频时长,丢弃并移除这个音频
               // Iterator.remove deletes during the walk without a
               // ConcurrentModificationException.
               iterator.remove();
               DebugLog.verbose("MusicOperation", "调整:音频信息被移除:" + clip.getTitle());
            } else if(clip.getEndPositionMs() > videoDuration) { // 需要裁剪音频
               // The new end is clip start + (video length - timeline start), so the clip ends
               // exactly at the video end. Example: a clip at 20000 with a clip start of 3000 on a
               // 25000 ms video gets an end of 8000, a 5000 ms cut ending at 25000.
               clip.setClipEnd(videoDuration - clip.getStartPositionMs() + clip.getClipStartTimeMs());
               int clipLength = clip.getClipLength(); // 剪辑长度
               int dataDuration = this.calcClipLength(clipLength, videoDuration, 60000);
               clip.setMaxDurationMs(dataDuration);
               DebugLog.verbose("MusicOperation", "调整:音频信息被裁剪:" + clip.getTitle());
            }
         }

         return true; // 需要变更
      }
   }

   // 用于填充空白区域的静音片段
   private static class SilenceClip extends MusicEditInfo {
      /**
       * Resolved once at class load from the app's external cache directory.
       */
      private static final String SILENCE_FILE_PATH =
         WowApplication.getApp().getExternalCacheDir() + "/tens_silence.mp3";

      private SilenceClip() {
         super(SILENCE_FILE_PATH);
      }

      // 静音文件不存在时从 assets 复制到缓存目录
      public static void ensureSilenceFile() {
         // Copies the asset only when the cache file is missing, so later calls cost a single
         // existence check.
         if(!FileUtils.fileExists(SILENCE_FILE_PATH)) {
            FileUtils.copyAssetFile(WowApplication.getApp(), "ten_seconds_of_silence.mp3",
               WowApplication.getApp().getExternalCacheDir() + "/", "tens_silence.mp3");
            if(DebugLog.enabled && FileUtils.fileExists(SILENCE_FILE_PATH)) {
               DebugLog.verbose("MusicOperation", "生成静音视频成功...");
            }
         }
      }

      private static SilenceClip createClip(int startPositionMs, int durationMs) {
         SilenceClip clip = new SilenceClip();
         clip.setStartPositionMs(startPositionMs);
         // The clip start stays 0, so this sets the length, which setClipEnd clamps to the silence
         // file's duration.
         clip.setClipEnd(durationMs);
         return clip;
      }
   }
}
