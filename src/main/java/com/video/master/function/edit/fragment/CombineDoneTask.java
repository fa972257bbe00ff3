/*
 * Runnable that AudioCombineListener posts. On the UI thread it passes the mixed file's path and
 * the export's view to the fragment's onExportFinished.
 */
package com.video.master.function.edit.fragment;

class CombineDoneTask implements Runnable {
  final AudioCombineListener audioListener;
  final String path;

  CombineDoneTask(AudioCombineListener audioListener, String path) {
    this.audioListener = audioListener;
    this.path = path;
  }

  @Override
  public void run() {
    final ExportListener listener = audioListener.listener;
    listener.fragment.onExportFinished(path, listener.view);
  }
}
