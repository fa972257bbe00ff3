/*
 * Finishes an export once music has been mixed into the rendered video. It swaps the session's
 * first edit item for the mixed file, resets the audio edit info and reports the elapsed time,
 * then hands off to CombineDoneTask on the UI thread. While mixing runs, it maps the mixer's
 * progress onto the last fifth of the progress bar.
 */
package com.video.master.function.edit.fragment;

import com.video.master.audio.AudioFactory;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.utils.StorageUtils;

import java.text.DecimalFormat;

class AudioCombineListener implements AudioFactory.AudioCallback {
  final ExportListener listener;
  final DecimalFormat format;

  AudioCombineListener(ExportListener listener, DecimalFormat format) {
    this.listener = listener;
    this.format = format;
  }

  @Override
  public void onAudioReady(String filePath) {
    // Music picked from the temp music directory is dropped from the fragment and playback is
    // paused. Any other music path stays set until onExportFinished clears it.
    if (listener.fragment.musicPath.startsWith(StorageUtils.getTempMusicDir())) {
      listener.fragment.musicPath = null;

      if (listener.fragment.getPlayerFragment() != null) {
        listener.fragment.getPlayerFragment().pausePlayback();
      }
    }

    listener.activity.setFilePath(filePath);

    listener.fragment.editSession.removeItem(0);
    listener.fragment.editSession.addVideo(filePath);
    listener.fragment.editSession.resetAudioEditInfo();

    EditEventReporter.reportProsSucceeded(listener.view.getTag().toString(),
        String.valueOf(System.currentTimeMillis() - listener.startMillis));

    // The final step, onExportFinished, changes views, so it is queued through runOnUiThread
    // rather than called here.
    listener.activity.runOnUiThread(new CombineDoneTask(this, filePath));
  }

  @Override
  public void onProgress(float progress) {
    // Mixer progress is scaled to 0..0.2 and rounded with the "0.0#" pattern, then shifted past
    // the render's 0.8. For example, 0.333 becomes 0.0666, which formats as "0.07" and gives 0.87.
    // Parsing works in any locale because ExportListener sets '.' as the separator.
    listener.fragment.progressView.setProgess(
        Float.parseFloat(format.format(progress * 0.2f)) + 0.8f);
  }
}
