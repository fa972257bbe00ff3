/*
 * Top bar of the video editor, with a back button and a save button, plus the two export paths
 * behind them. Saving either picks a resolution itself or posts ResSelectEvent. The chosen
 * ResolutionSize reaches onEvent, which runs finishEdit: release the player, report usage, fill
 * the EditState singleton and, once theme effects load, start SaveVideoService. EditShareSaveEvent
 * then leads to the success screen. startExport is a separate in-place render: progress overlay,
 * VideoRecorder, ExportListener, FadeInTask and the audio mix listeners, ending in
 * onExportFinished.
 */
package com.video.master.function.edit.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.filter.manager.FilterBean;
import app.filter.manager.FilterManager;
import app.media.MediaParams;
import app.stats.StatReporter;
import app.stats.event.StatEvent;

import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.audio.AudioFactory;
import com.video.master.audio.AudioRecombiner;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.av.edit.VideoRecorder;
import com.video.master.av.effect.ThemeEffectLoader;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.VideoSaveSuccessTransferActivity;
import com.video.master.function.edit.adjust.AdjustFilterManager;
import com.video.master.function.edit.adjust.AdjustLogger;
import com.video.master.function.edit.animbackground.AnimBackgroundItem;
import com.video.master.function.edit.animbackground.AnimFrameSet;
import com.video.master.function.edit.data.AdjustType;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.fragment.state.EditState;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.session.OneKeyThemeManager;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.player.NoOpMediaPlayerListener;
import com.video.master.function.edit.resolution.EditShareCancelEvent;
import com.video.master.function.edit.resolution.EditShareFlagEvent;
import com.video.master.function.edit.resolution.EditShareSaveEvent;
import com.video.master.function.edit.resolution.EditShareStartEvent;
import com.video.master.function.edit.resolution.ResSelectEvent;
import com.video.master.function.edit.resolution.ResolutionSize;
import com.video.master.function.edit.service.SaveVideoService;
import com.video.master.function.edit.view.PrefromProgressView;
import com.video.master.function.share.ShareReporter;
import com.video.master.function.share.misc.ShareHolder;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.GPUEmptyFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.watermark.WatermarkBean;
import com.video.master.subscribe.opp.OppFlags;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.FormatUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditTopFragment extends VideoEditBaseFragment implements View.OnClickListener {
  private View rootView;
  private View backButton;
  private View saveButton;
  private ClickFilter clickGuard;
  /**
   * Set in onCreateView to the VideoEditDataManager singleton, the same object other methods fetch
   * with getInstance().
   */
  VideoEditDataManager editSession;
  /**
   * Set only while an in-place export's overlay is shown. ExportListener.onProgress checks it for
   * null, and onExportFinished sets it back to null.
   */
  PrefromProgressView progressView;
  /**
   * Keys are export start times cast to int. The cancel handler in startExport sets a key, and
   * ExportListener.onComplete reads it to discard the output.
   */
  SparseBooleanArray cancelledTasks = new SparseBooleanArray();
  AudioFactory audioFactory;
  /**
   * ExportListener mixes music only when this is non-null and the file exists. It is cleared after
   * a finished export and, for temp-dir music, by AudioCombineListener.
   */
  String musicPath;
  /**
   * While nonzero, handleBackPressed reports and consumes the back press. onExportFinished resets
   * it to 0.
   */
  private long playStartTime = 0;
  /**
   * Last resolution chosen in onEvent. finishEdit reports its level, or "0" if none has arrived.
   */
  private ResolutionSize lastExportEvent;
  /**
   * Output size from the last ResolutionSize. buildKeyThemeData reads it, and fillExportParams
   * stores it in EditState.
   */
  private int outputWidth = 0, outputHeight = 0;

  /**
   * Counts photo items by their ImageInfo type, counts edited videos through the session, and
   * reports both with the level-1 function string. A separate event is sent when grouped videos
   * exist.
   */
  private void reportAllFunctions() {
    List<EditMediaItem> items = VideoEditDataManager.getInstance().getEditItems();
    int photoCount = 0;
    for (EditMediaItem item : items) {
      if (item.getMediaInfo() instanceof ImageInfo) {
        photoCount++;
      }
    }
    int videoCount = VideoEditDataManager.getInstance().countEditedVideos();

    final WowFunctionManager.WowFunctionProvider provider = WowFunctionManager.newProvider();
    provider.setLevel(1);
    final String functions = provider.toDefaultString();

    EditEventReporter.reportSaveDetail(String.valueOf(videoCount),
        String.valueOf(photoCount), functions);

    if (VideoEditDataManager.getInstance().hasGroupedVideo()) {
      EditEventReporter.reportSplitUsed();
    }

    DebugLog.verbose("WowFunctionManager", "statisticsAllFunctions functions = " + functions);
  }

  private void openSaveSuccess() {
    startActivity(
        VideoSaveSuccessTransferActivity.Launcher.newIntent(getContext(), 0));
  }


  /**
   * Each item's kept length is end/1000 minus start/1000, with integer division on each term. For
   * example, start 0 and end 3000000 give 3000; with a media duration of 5000, the item is counted
   * and adds 2000 to the cut total. totalDuration ends as the last item's media duration. Nothing
   * is reported when every kept length equals its duration.
   */
  private void reportTrimStats() {
    int totalVideos = 0;
    long totalDuration = 0;
    long saveDuration = 0;
    long totalCutDuration = 0;
    for (EditMediaItem editItem : editSession.getEditItems()) {
      long dur = editItem.getTrimInfo().getEndTime() / 1000 -
          editItem.getTrimInfo().getStartTime() / 1000;
      totalDuration = editItem.getMediaInfo().getDuration();
      if (totalDuration != dur) {
        totalVideos += 1;
      }
      saveDuration = dur;
      totalCutDuration += (totalDuration - saveDuration);
    }
    if (totalVideos == 0) {
      return;
    }
    EditEventReporter.reportTrimUsed(totalCutDuration, totalDuration, totalVideos);
  }


  /**
   * Index 0 in both the normal and art lists means no filter, so nothing is reported. filterType 1
   * reports the normal filter and 2 reports the art filter; any other value reports nothing.
   */
  private void reportFilterUsage() {
    if(FilterManager.getSelectedIndex() == 0
            && FilterManager.getSelectedArtIndex() == 0){
      return;
    }

    if (VideoEditFilterFragment.filterType == 1) {
      EditEventReporter.reportFilterUsed(
          FilterManager.getFilterName(FilterManager.getSelectedIndex()),
          FilterManager.getSelectedFilter().getFilterType(),
          FilterManager.getSelectedFilter().getIntensity(),
          FilterManager.getSelectedFilter().getFilterId());
    } else if (VideoEditFilterFragment.filterType == 2) {
      EditEventReporter.reportArtUsed(
          FilterManager.getArtFilterName(FilterManager.getSelectedArtIndex()),
          getFilterProgress(),
          FilterManager.getSelectedArtFilter().getFilterId());
    }
  }

  /**
   * Joins every item's speed with "_", formatted in the US locale so the decimal point is '.'. For
   * example, speeds 1, 0.5 and 2 give "1_0.5_2". The event is sent only if some item is not at
   * normal speed, and its duration is the sum of all items' scaled durations.
   */
  private void reportFastEdit() {
    boolean isUsedFastEdit = false;
    StringBuilder speedIds = new StringBuilder();
    NumberFormat format = NumberFormat.getInstance(Locale.US);
    List<EditMediaItem> items = VideoEditDataManager.getInstance().getEditItems();
    long scaledDuration = 0;
    for (int i = 0; i < items.size(); i++) {
      EditMediaItem item = items.get(i);
      final String speed = format.format(item.getTrimInfo().getSpeed());
      speedIds.append(speed);
      if (i != items.size() - 1) {
        speedIds.append("_");
      }
      if (!item.getTrimInfo().isNormalSpeed()) {
        isUsedFastEdit = true;
      }
      scaledDuration += item.getTrimInfo().getScaledDuration();
    }

    if (!isUsedFastEdit) {
      return;
    }

    StatEvent statEvent = new StatEvent("c000_edit_fast_used");

    statEvent.ids = speedIds.toString();
    statEvent.duration = String.valueOf(scaledDuration);
    StatReporter.report(statEvent);
  }

  /**
   * Bakes the animated background into the export as watermarks spanning the whole video. The
   * overlay filter is added when there is a background or at least one layer.
   */
  final void applyFinalFrames(FilterGroup filterGroup, int outputWidth, int outputHeight) {
    // Reads the frames and scale type live from the player's animated background, so a player
    // fragment must exist.
    applyFinalFrames(getResources(), getPlayerFragment().getAnimBackground().getFinalFrames(),
        getPlayerFragment().getAnimBackground().getScaleType(), filterGroup, outputWidth, outputHeight);
  }

  /**
   * The same for frames and a scale type kept apart from the player (SaveVideoService reads the
   * ones fillExportParams kept in EditState).
   */
  public static void applyFinalFrames(Resources resources, AnimFrameSet frames,
      ImageView.ScaleType scaleType, FilterGroup filterGroup, int outputWidth, int outputHeight) {
    // Without a frame set nothing is added, and the filter group is left unchanged.
    if (frames == null) return;

    OverlayFilter overlayFilter = new OverlayFilter();

    // The background bitmap becomes a one-time item covering the whole timeline. Because it is
    // one-time, createFrameLayer stretches it to the full output under FIT_START and FIT_END too.
    if (frames.getBgBitmap() != null) {
      AnimBackgroundItem frameBg = new AnimBackgroundItem();
      frameBg.setStartTime(0);
      frameBg.setEndTime(Long.MAX_VALUE);
      frameBg.setDrawable(new BitmapDrawable(resources, frames.getBgBitmap()));
      frameBg.setOneTime(true);
      overlayFilter.addItemData(createFrameLayer(frameBg, scaleType, outputWidth, outputHeight));
    }

    // A set loaded without frame layers holds a null list (AnimFrameSet), not an empty one.
    boolean hasLayers = frames.getFrames() != null && !frames.getFrames().isEmpty();
    if (hasLayers) {
      for (AnimBackgroundItem layerBg : frames.getFrames()) {
        overlayFilter.addItemData(createFrameLayer(layerBg, scaleType, outputWidth, outputHeight));
      }
    }
    if (frames.getBgBitmap() != null || hasLayers) {
      filterGroup.addFilter(overlayFilter);
    }
  }

  /**
   * Returns false, so that onClick posts ResSelectEvent, when the activity, state holder, emoji
   * fragment or text fragment is missing, or when the preview flag is off. Sticker usage and all
   * selections are cleared before the flag check, so they are cleared on the flag-off path as
   * well.
   */
  private boolean trySubscribedExport() {
    if (getEditActivity() == null || getEditStateHolder() == null
        || getEditStateHolder().getEmojiFragment() == null
        || getEditStateHolder().getTextFragment() == null) {
      return false;
    }

    WowFunctionManager.removeByFunction(WowFunction.Sticker);
    getEditStateHolder().getCollageFragment().clearSelection();
    getEditStateHolder().getEmojiFragment().clearSelection();
    MagicViewManager.getInstance().clearState();

    if (!OppFlags.isPreviewEnabled()) {
      return false;
    }

    // Export right away at the first supported resolution: 720, then 1080, else 480.
    final MediaParams params = editSession.getMergeParams();
    SparseArray<int[]> resolutions =
        MediaUtil.getSupportedResolutions(params.videoWidth, params.videoHeight);
    if (resolutions.get(720) != null) {
      onEvent(new ResolutionSize(resolutions.get(720)[0], resolutions.get(720)[1], 720));
    } else if (resolutions.get(1080) != null) {
      onEvent(new ResolutionSize(resolutions.get(1080)[0], resolutions.get(1080)[1], 1080));
    } else {
      onEvent(new ResolutionSize(resolutions.get(480)[0], resolutions.get(480)[1], 480));
    }
    // true means onEvent has already run finishEdit synchronously.
    return true;
  }

  /**
   * Maps a background item onto a watermark in output pixels. FIT_XY, and one-time items under
   * FIT_START or FIT_END, cover the whole output. Otherwise the width is the output width and the
   * height follows the bitmap's aspect: at FIT_START the layer sits at the top, and at FIT_END at
   * the bottom. For example, a 720x1280 output with a 1080x540 bitmap gives a height of 360, and
   * at FIT_END y = 920. Other scale types leave size and position unset.
   */
  private static WatermarkBean createFrameLayer(AnimBackgroundItem item,
      ImageView.ScaleType scaleType, int outputWidth, int outputHeight) {
    WatermarkBean mark = new WatermarkBean();
    mark.setBitmap(item.getBitmap());

    switch (scaleType) {
      case FIT_XY:
        mark.setWidth(outputWidth);
        mark.setHeight(outputHeight);
        mark.setX(0);
        mark.setY(0);
        break;
      case FIT_START:
        if (item.isOneTime()) {
          mark.setWidth(outputWidth);
          mark.setHeight(outputHeight);
          mark.setX(0);
          mark.setY(0);
        } else {
          mark.setWidth(outputWidth);
          mark.setHeight(outputWidth * item.getBitmap().getHeight() / item.getBitmap().getWidth());
          mark.setX(0);
          mark.setY(0);
        }
        break;
      case FIT_END:
        if (item.isOneTime()) {
          mark.setWidth(outputWidth);
          mark.setHeight(outputHeight);
          mark.setX(0);
          mark.setY(0);
        } else {
          mark.setWidth(outputWidth);
          int layerHeight = outputWidth * item.getBitmap().getHeight() / item.getBitmap().getWidth();
          mark.setHeight(layerHeight);
          mark.setX(0);
          mark.setY(outputHeight - layerHeight);
        }
        break;
    }

    // Frame timing comes from the item, while the watermark itself spans the whole video from 0 to
    // Long.MAX_VALUE.
    mark.setStartTimes(item.getKeyStartTimes());
    mark.setFrameDuration(item.getDuration());
    mark.setStartTime(0);
    mark.setEndTime(Long.MAX_VALUE);
    return mark;
  }

  /**
   * Maps the art filter's intensity onto 0..100 between its min and max. For example, with min 0,
   * max 10 and intensity 3 the result is 30. Posterize mirrors the value first, so 3 becomes 7 and
   * the result is 70.
   */
  private int getFilterProgress() {
    FilterBean bean = FilterManager.getSelectedArtFilter();

    float endProgress = bean.getMaxIntensity();
    float startProgress = bean.minIntensity;
    float progress = bean.getIntensity();

    if (bean.getFunctionInfo() == WowFunction.ArtFilterPosterize) {
      progress = startProgress + endProgress - progress;
    }

    return Math.round(((progress - startProgress) / (endProgress - startProgress)) * 100f);
  }

  /**
   * Resets the selected theme's chain, stores its id as the last used theme, and copies the
   * selection into a new manager with smoothing off. The offset is the output size, and the
   * intensity is output width over GL surface width; for example, 1080 / 540 = 2.0. This relies on
   * onEvent having already set outputWidth and outputHeight.
   */
  private OneKeyThemeManager buildKeyThemeData() {
    final OneKeyThemeManager selectionBean =
        OneKeyThemeDataManager.getInstance().getSelection();

    selectionBean.getChain().reset();

    saveLastThemeId(selectionBean.getThemeId());

    final OneKeyThemeManager bean = new OneKeyThemeManager();
    bean.selectTheme(selectionBean.getThemeId());
    bean.setIntroEnabled(selectionBean.isIntroEnabled());
    bean.setEffectEnabled(selectionBean.isEffectEnabled());
    bean.setThemeTitle(selectionBean.getThemeTitle());

    bean.setSmoothEnabled(false);

    bean.setOffset(outputWidth, outputHeight);
    bean.setSize(getEditActivity().getPreviewWidth(), getEditActivity().getPreviewHeight());
    bean.setIntensity(outputWidth / (float) getPlayerFragment().getGlSurfaceView().getWidth());
    return bean;
  }

  /**
   * Without a player fragment, the activity finishes with result code 102 and its own intent, or,
   * if there is no activity either, the child back stack is popped.
   */
  final void onExportFinished(String outputPath, View view) {
    if (getPlayerFragment() == null) {
      if (getEditActivity() != null) {
        getEditActivity().setResult(102, getEditActivity().getIntent());
        getEditActivity().finish();
      } else {
        popChildBackStack();
      }
      return;
    }
    // Frees the animated background and clears the activity's music path before playback restarts
    // on the new file.
    getPlayerFragment().getAnimBackground().cancelPendingTasks();
    getPlayerFragment().getAnimBackground().releaseResources();
    getEditActivity().setMusicPath("");

    final EditMediaItem result = editSession.getEditItems().get(0);

    try {
      getPlayerFragment().refreshPlayback();
      getPlayerFragment().restartPlayback();
      // The remaining clean-up waits for the first seek after the restart. The listener removes
      // itself so it runs once. It then removes the overlay, clears musicPath and the music
      // selection, rebuilds the thumbnails and clicks the view that started the export.
      getPlayerFragment().addPlayerListener(new NoOpMediaPlayerListener() {
        @Override
        public void onSeekComplete(int position) {
          super.onSeekComplete(position);
          getPlayerFragment().removePlayerListener(this);
          getEditActivity().getChildClickLayout().removeView(progressView);
          if (progressView != null) {
            progressView.destroyDrawingCache();
            progressView = null;
          }
          if (musicPath != null) {
            musicPath = null;

            MusicDataManager.getInstance().clearSelectedStates();
          }
          getProgressFragment().setupThumbnails();
          view.performClick();
          playStartTime = 0;
        }
      });
    } catch (Exception exception) {
      // A playback failure on the new file is logged and reported with a fixed reason string. The
      // overlay stays in place because the seek listener never runs.
      DebugLog.verbose("SpliceThread", "exception:" + exception);

      EditEventReporter.reportProsFailed(view.getTag().toString(), getEditActivity().getEntrance(),
          "\u751f\u6210\u7684\u65b0\u89c6\u9891\u64ad\u653e\u5931\u8d25");
    }
  }

  /**
   * Does nothing without a player fragment or when the music list has no clips. Otherwise it saves
   * the player's video and music volumes into EditState and marks it active, stops music playback,
   * and stores a recombine builder. The builder uses the merge params' sample rate and channels,
   * 16-bit samples, and a WAV file in the audio temp directory; it is stored here but not run.
   */
  final void combineAudio() {
    MediaParams params = editSession.getMergeParams();
    if (getPlayerFragment() != null) {
      if (getPlayerFragment().getMusicEditList().isClipsEmpty()) return;

      float originalVolume = getPlayerFragment().getVolume();
      float originalAlpha = getPlayerFragment().getMusicVolume();

      EditState.Companion.get().setVolume(originalVolume);
      EditState.Companion.get().setAlpha(originalAlpha);
      EditState.Companion.get().setActive(true);

      getPlayerFragment().getMusicEditList().stop();
      AudioRecombiner.RecombineBuilder builder = AudioRecombiner.RecombineBuilder.create();
      builder.setSampleRate(params.audioSampleRate);
      builder.setChannels(params.audioChannels);
      builder.setBitWidth(16);
      builder.setAudioPath(AudioFactory.TEMP_DIR + "audio_combine.wav");
      builder.setItems(VideoEditDataManager.getInstance().getMediaItems());
      EditState.Companion.get().setRecombineBuilder(builder);
    }
  }

  private void saveLastThemeId(int selectedId) {
    AppManager.getInstance()
        .getPrefStore()
        .putInt("KEY_ONE_KEY_THEME_LAST_SELECTED_THEME_ID", selectedId);
  }

  /**
   * Does nothing while the session is working. Otherwise it releases the player and locks the save
   * button, prepares audio, and reports the usage of text, stickers, trims, filters, ratio,
   * resolution, photos, music, theme, adjustments and edit time. Finally it fills the export
   * state.
   */
  private void finishEdit(int width, int height) {
    if (editSession.isWorking()) {
      return;
    }

    reportFastEdit();
    EventBusHelper.post(new EditShareCancelEvent());

    VideoEditDataManager.getInstance().clearFrameCache();
    getPlayerFragment().releasePlayer();

    // The save button is locked until onSaveTaskFinished, a failed theme load in fillExportParams,
    // or an EditShareStartEvent unlocks it.
    saveButton.setClickable(false);

    combineAudio();
    // Clears any success screen still pending from an earlier save.
    EditState.Companion.get().setSaveSuccessPending(false);

    if (getEditStateHolder().getTextFragment().getTextCount() != 0) {
      EditEventReporter.reportTextUsed(getEditStateHolder().getTextFragment().getUsedFonts(),
          "" + getEditStateHolder().getTextFragment().getTextCount(),
          getEditStateHolder().getTextFragment().getUsedStyles());
      WowFunctionManager.addUsage(WowFunction.Text, true);
    } else {
      WowFunctionManager.removeByFunction(WowFunction.Text);
    }

    if (getEditStateHolder().getEmojiFragment().getStickerCount() != 0) {
      EditEventReporter.reportStickerUsed(getEditStateHolder().getEmojiFragment().buildFontSummary(),
          getEditStateHolder().getEmojiFragment().buildTextSummary(),
          "" + getEditStateHolder().getEmojiFragment().getStickerCount(),
          getEditStateHolder().getEmojiFragment().buildStyleSummary());
    }

    if (getEditStateHolder().getCollageFragment().getStickerCount2() != 0) {
      EditEventReporter.reportStickerUsed("collage", "collage",
          "" + getEditStateHolder().getCollageFragment().getStickerCount2(), "");
    }

    reportTrimStats();

    reportFilterUsage();

    EditEventReporter.reportRatioUsed(
        editSession.getMergeParams().cropType, editSession.getMergeParams().cropRatio);
    editSession.setPlaybackPosition(System.currentTimeMillis());

    getProgressFragment().cancelPollingAndStop();

    ResolutionSize resolutionEvent = lastExportEvent;
    EditEventReporter.reportEditSaved("1",
        resolutionEvent != null ? String.valueOf(resolutionEvent.level()) : "0");

    reportVideoAverages();

    // Builds three "_"-joined lists, one entry per clip: titles, source names (0 when null), and
    // category names ("My Music" when the source matches no category). For example, two clips give
    // "A_B".
    if (!getPlayerFragment().getMusicEditList().isClipsEmpty()) {

      List<MusicEditInfo> musicEditInfos = getPlayerFragment().getMusicEditList().getClips();
      StringBuilder musicNames = new StringBuilder();
      StringBuilder musicTypes = new StringBuilder();
      StringBuilder musicCategory = new StringBuilder();
      int size = musicEditInfos.size();
      for (int i = 0; i < size; i++) {
        MusicEditInfo musicEditInfo = musicEditInfos.get(i);
        musicNames.append(musicEditInfo.getTitle());
        musicTypes.append(
            musicEditInfo.getSourceName() == null ? 0 : musicEditInfo.getSourceName());

        final MusicCategoryBean categoryBean =
            MusicDataManager.getInstance().findCategoryById(musicEditInfo.getSourceName());
        if (categoryBean != null) {
          musicCategory.append(categoryBean.getCategoryName());
        } else {
          musicCategory.append("My Music");
        }

        // Skips the separator after the last clip.
        if (i == size - 1) continue;
        musicNames.append("_");
        musicTypes.append("_");
        musicCategory.append("_");
      }
      EditEventReporter.reportMusicUsed(musicNames.toString(), musicCategory.toString(),
          musicTypes.toString(), musicEditInfos.size());
    }

    if (getPlayerFragment().getAnimBackground().getVisibility() == View.VISIBLE) {
      getPlayerFragment().getAnimBackground().cancelPendingTasks();
      ShareReporter.reportEditThemeSave(getEditActivity().readThemeBean().getId(),
          getEditActivity().readThemeBean().getName(),
          getEditStateHolder().getTextFragment().getTextSummary());
    }

    List<AdjustType> adjustedTypes =
        AdjustFilterManager.INSTANCE.getAdjustedTypes();
    int[] adjustTypeArray = new int[adjustedTypes.size()];
    for (int i = 0; i < adjustedTypes.size(); i++) {
      adjustTypeArray[i] = adjustedTypes.get(i).getId();
    }

    AdjustLogger.logUsed(adjustTypeArray);

    EditEventReporter.reportActiveEditTime(
        FormatUtils.formatDecimal(getEditActivity().accumulateEditTime() / 1000f, 2));

    // Theme effects load asynchronously, so reportAllFunctions can run before SaveVideoService is
    // started.
    fillExportParams(width, height);

    reportAllFunctions();
  }

  /**
   * Fills the EditState singleton that SaveVideoService reads. Several setters take values
   * unrelated to their names, such as preview width into setLayerIndex and output width into
   * setCropIndex, so the reader must use the same pairing.
   */
  private void fillExportParams(int width, int height) {
    EditState.Companion.get().setTextColor(getPlayerFragment().getBgColorController().getBgColor());
    EditState.Companion.get().setThemeItem(getEditActivity().readThemeBean());
    EditState.Companion.get().setBackgroundColorIndex(getEditActivity().getPreSelectFilter());
    EditState.Companion.get().applyFilters(
        getPlayerFragment().getEditResources().getMergedFilters());
    EditState.Companion.get().setBgColor(getPlayerFragment().getBgColorController());
    EditState.Companion.get().setLayerIndex(getEditActivity().getPreviewWidth());
    EditState.Companion.get().setPageIndex(getEditActivity().getPreviewHeight());
    EditState.Companion.get().setGlitchListBak(
        getEditStateHolder().getCollageFragment().collectTextBeans(width, height));
    EditState.Companion.get().setGlitchList(
        getEditStateHolder().getEmojiFragment().collectTextBeans(width, height));
    EditState.Companion.get().setTextBeans(
        getEditStateHolder().getTextFragment().buildTextBeans(width, height));
    EditState.Companion.get().setRenderWidth(getPlayerFragment().getGlSurfaceView().getWidth());
    EditState.Companion.get().setAnimBackground(
        getPlayerFragment().getAnimBackground().getFinalFrames());
    EditState.Companion.get().setAnimIndex(getPlayerFragment().getPlayerContainer().getWidth());
    EditState.Companion.get().setFilterIndex(getPlayerFragment().getGlSurfaceView().getWidth());
    EditState.Companion.get().setBlendIndex(getPlayerFragment().getGlSurfaceView().getHeight());
    EditState.Companion.get().setScaleType(getPlayerFragment().getAnimBackground().getScaleType());
    EditState.Companion.get().setAlpha(getPlayerFragment().getMusicVolume());
    EditState.Companion.get().setCropIndex(outputWidth);
    EditState.Companion.get().setColorIndex(outputHeight);
    EditState.Companion.get().setFontName(getEditActivity().getEntrance());
    EditState.Companion.get().setCollageFragment(getEditStateHolder().getCollageFragment());
    EditState.Companion.get().setEmojiFragment(getEditStateHolder().getEmojiFragment());
    EditState.Companion.get().setTextFragment(getEditStateHolder().getTextFragment());
    EditState.Companion.get().setEnabled(true);

    // buildKeyThemeData reads outputWidth and outputHeight, which onEvent sets before finishEdit
    // runs.
    EditState.Companion.get()
        .setFilterConfig(buildKeyThemeData());

    // The service starts only after theme effects load successfully; on failure nothing is saved
    // and the save button is unlocked again.
    ThemeEffectLoader.INSTANCE.load((success, configList, themeEffects) -> {
      if (!success) {
        saveButton.post(() -> saveButton.setClickable(true));
        return;
      }

      // On success, the loaded theme effects go into EditState, the speed list is rebuilt, and the
      // items are backed up with the config list before the service starts.
      EditState.Companion.get().setSpeed(themeEffects);

      updateSpeedList();
      VideoEditDataManager.getInstance().backupItems(configList);
      getActivity().startService(
          new Intent(getActivity(), SaveVideoService.class));
    });
  }

  /**
   * Stores one speed per clip, in clip order, from the session's trim infos.
   */
  private void updateSpeedList() {
    List<TrimInfo> trimInfos =
        VideoEditDataManager.getInstance().getClipTimes();
    List<Float> mSpeedList = new ArrayList<>();
    for (int i = 0; i < trimInfos.size(); i++) {
      float mSpeed = trimInfos.get(i).getSpeed();
      mSpeedList.add(mSpeed);
    }
    VideoEditDataManager.getInstance().setSpeedList(mSpeedList);
  }

  private void onSaveTaskFinished() {
    // Unlocks the save button that finishEdit locked.
    saveButton.setClickable(true);

    // In the background the success screen is shown later, from onResume.
    if (!EditState.Companion.get().isInBackground()) {
      openSaveSuccess();
    } else {
      EditState.Companion.get().setSaveSuccessPending(true);
    }
  }

  /**
   * Renders the first edit item into a new temp file with its own size, rotation, bit rate and
   * locations, behind a progress overlay whose layout starts fully transparent. The filter group
   * starts with an empty filter; FadeInListener may add the background overlay before recording
   * starts. ExportListener follows the recorder's progress and completion.
   */
  public void startExport(View view) {
    final VideoEditActivity activity = getEditActivity();
    final FilterGroup filterGroup = new FilterGroup();
    filterGroup.addFilter(new GPUEmptyFilter());
    final File tempFile = StorageUtils.createOutputFile(WowApplication.getApp(), 2);
    final long startMillis = System.currentTimeMillis();
    progressView = new PrefromProgressView(WowApplication.getApp());
    LinearLayout layout = progressView.findViewById(R.id.a8j);
    layout.setAlpha(0f);
    activity.getChildClickLayout().addView(progressView);
    EditEventReporter.reportProsShown((String) view.getTag());
    final EditMediaItem item = editSession.getEditItems().get(0);
    final String path = item.getMediaInfo().getPath();
    try {
      final VideoRecorder recorder = new VideoRecorder(new File(path), tempFile,
          filterGroup,
          item.getMediaInfo().getWidth(),
          item.getMediaInfo().getHeight(),
          item.getMediaInfo().getDegrees(),
          item.getMediaInfo().getBitRate(),
          item.getMediaInfo().getLocations(),
          new ExportListener(this, activity, view, startMillis));

      // Cancelling reports the elapsed time, current progress and reason, marks this export's key,
      // and stops the recorder. ExportListener.onComplete then deletes the output.
      progressView.setCancel(reason -> {
        EditEventReporter.reportProsCancelled(view.getTag().toString(),
            String.valueOf(System.currentTimeMillis() - startMillis),
            String.valueOf(progressView.getProgess()),
            reason);
        cancelledTasks.put((int) startMillis, true);
        recorder.stopRecording();
      });
      // Posted after the overlay is added, so the fade, and through its listener the recording,
      // starts on a later UI pass.
      progressView.post(
          new FadeInTask(this, layout, path, activity, filterGroup, item,
              recorder));
    } catch (Exception exception) {
      // Clean-up if the recorder cannot be built: the overlay is removed, the temp file is
      // deleted and the failure reported.
      activity.getChildClickLayout().removeView(progressView);
      progressView = null;
      FileUtils.deleteFile(tempFile.getAbsolutePath());
      EventBusHelper.post(new ShareHolder());
      EditEventReporter.reportProsFailed(view.getTag().toString(), activity.getEntrance(),
          "\u6587\u4ef6IO\u6709\u95ee\u9898");
    }
  }

  @Override
  protected boolean handleBackPressed() {
    // Returns true, consuming the back press, after reporting elapsed seconds and the first item's
    // duration in seconds.
    if (playStartTime != 0) {
      EditEventReporter.reportMagicLoadBack(
          String.valueOf((System.currentTimeMillis() - playStartTime) / 1000.0f),
          String.valueOf(editSession.getEditItems().get(0).getMediaInfo().getDuration() / 1000.0f));
      return true;
    }
    return super.handleBackPressed();
  }

  @Override
  public void onClick(View v) {
    if (v.equals(backButton)) {
      getEditActivity().onBackPressed();
    } else if (v.equals(saveButton)) {
      // Repeated quick taps are ignored.
      if (clickGuard.isFastClick(saveButton)) return;

      // Stops any earlier SaveVideoService and clears EditState before a new save fills it again.
      getActivity().stopService(new Intent(getActivity(), SaveVideoService.class));

      EditState.Companion.clear();

      getPlayerFragment().pausePlayback();
      // If no resolution was chosen automatically, the resolution picker is requested instead.
      if (!trySubscribedExport()) {
        EventBusHelper.post(new ResSelectEvent());
      }
    }
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Subscribes to EventBus for resolution, save and share events; onDestroy unsubscribes.
    EventBusHelper.register(this);

    clickGuard = new ClickFilter();
    rootView = inflater.inflate(R.layout.ey, container, false);
    backButton = rootView.findViewById(R.id.ss);
    saveButton = rootView.findViewById(R.id.st);
    editSession = VideoEditDataManager.getInstance();
    backButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    return rootView;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBusHelper.unregister(this);
  }

  /**
   * Stores the size before finishEdit, which reads these fields through fillExportParams and
   * buildKeyThemeData.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ResolutionSize event) {
    outputWidth = event.getWidth();
    outputHeight = event.getHeight();
    lastExportEvent = event;
    finishEdit(outputWidth, outputHeight);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Posts true when the fragment becomes visible and false when it is hidden.
    EventBusHelper.post(new EditShareFlagEvent(!hidden));
  }

  @Override
  public void onResume() {
    super.onResume();
    // A save that finished while the fragment was stopped shows its success screen here, once.
    EditState.Companion.get().setInBackground(false);
    if (EditState.Companion.get().isSaveSuccessPending()) {
      EditState.Companion.get().setSaveSuccessPending(false);
      openSaveSuccess();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSaveFinishEvent(EditShareSaveEvent event) {
    onSaveTaskFinished();
  }

  @Override
  public void onStop() {
    super.onStop();
    // onSaveTaskFinished reads this flag to defer the success screen until onResume.
    EditState.Companion.get().setInBackground(true);
  }

  /**
   * Counts ImageInfo items and sums their trim end times, then reports the average divided by 1000
   * twice. For example, end times 3000000 and 5000000 give 8000000 / 1000 / 1000 / 2 = 4.0. With
   * no such items the average is "0".
   */
  public void reportVideoAverages() {
    int totalVideos = 0;
    long totalDuration = 0;
    List<EditMediaItem> items = VideoEditDataManager.getInstance().getEditItems();
    for (EditMediaItem item : items) {
      if (item.getMediaInfo() instanceof ImageInfo) {
        totalVideos++;
        totalDuration += item.getTrimInfo().getEndTime();
      }
    }
    EditEventReporter.reportPhotoUsed(String.valueOf(totalVideos),
        (totalVideos == 0) ? "0" : String.valueOf(totalDuration / 1000.0f / 1000.0f / totalVideos));
  }

  /**
   * An EditShareStartEvent unlocks the save button again.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(EditShareStartEvent event) {
    saveButton.setClickable(true);
  }
}
