/*
 * Runnable posted when no music mix is needed. It passes the rendered file's absolute path and the
 * export's view to onExportFinished.
 */
package com.video.master.function.edit.fragment;

import java.io.File;

class ExportDoneTask implements Runnable {
  final ExportListener listener;

  final File file;

  ExportDoneTask(ExportListener listener, File file) {
    this.listener = listener;
    this.file = file;
  }

  @Override
  public void run() {
    listener.fragment.onExportFinished(file.getAbsolutePath(), listener.view);
  }
}
