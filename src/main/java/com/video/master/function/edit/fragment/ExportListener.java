/*
 * Receives progress and completion from the VideoRecorder of one export started by
 * VideoEditTopFragment.startExport. It shares that fragment's session, progress view, music path,
 * cancel set and audio factory. On completion it either finishes at once through ExportDoneTask or
 * passes the file to the audio factory, whose AudioCombineListener completes the export.
 */
package com.video.master.function.edit.fragment;

import android.view.View;

import com.video.master.av.edit.VideoRecorder;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.utils.file.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Follows the video render; when a music track is selected, the last fifth of the
 * progress belongs to mixing it in.
 */
class ExportListener implements VideoRecorder.RecordListener {
  final VideoEditTopFragment fragment;
  final VideoEditActivity activity;
  final View view;
  /**
   * Export start time. It is the base for reported durations and, cast to int, the key into the
   * fragment's cancelledTasks.
   */
  final long startMillis;

  ExportListener(VideoEditTopFragment fragment, VideoEditActivity activity, View view,
      long startMillis) {
    this.fragment = fragment;
    this.activity = activity;
    this.view = view;
    this.startMillis = startMillis;
  }

  @Override
  public void onComplete(File file) {
    // The cancel handler in startExport stores the same (int) cast of the start time. A cancelled
    // export's output is deleted and nothing else happens.
    if (fragment.cancelledTasks.get((int) startMillis, false)) {
      FileUtils.deleteFile(file.getAbsolutePath());
      return;
    }

    // The mix is skipped when no music is set, the music file is gone, there is no theme bean, or
    // the theme id is 0. Only when none of these holds does the file go to mixWithMusic.
    if (fragment.musicPath == null ||
        !FileUtils.fileExists(fragment.musicPath) ||
        activity.readThemeBean() == null || activity.readThemeBean().getId() == 0) {
      activity.setFilePath(file.getAbsolutePath());
      fragment.editSession.removeItem(0);
      fragment.editSession.addVideo(file.getAbsolutePath());

      EditEventReporter.reportProsSucceeded(view.getTag().toString(),
          String.valueOf(System.currentTimeMillis() - startMillis));
      activity.runOnUiThread(new ExportDoneTask(this, file));
    } else {
      fragment.progressView.setProgess(0.8f);
      // The '.' decimal separator lets AudioCombineListener read the formatted text back with
      // Float.parseFloat whatever the device locale.
      DecimalFormat format = new DecimalFormat("0.0#");
      DecimalFormatSymbols symbols = new DecimalFormatSymbols();
      symbols.setDecimalSeparator('.');
      format.setDecimalFormatSymbols(symbols);
      fragment.audioFactory.mixWithMusic(file.getAbsolutePath(),
          new AudioCombineListener(this, format));
    }
  }

  @Override
  public void onProgress(float progress, long delta) {
    if (fragment.progressView == null) return;

    if (fragment.musicPath == null ||
        !FileUtils.fileExists(fragment.musicPath)) {
      fragment.progressView.setProgess(progress);
    } else {
      // With a music file present, the render fills only 0..0.8; for example, 0.5 shows as 0.4.
      // This check does not look at the theme bean, unlike onComplete.
      fragment.progressView.setProgess(0.8f * progress);
    }
  }
}
