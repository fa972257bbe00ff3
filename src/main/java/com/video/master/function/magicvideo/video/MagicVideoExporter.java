/*
 * Turns the selected magic effect into an MP4, then opens it in the video editor or on the share
 * page. The export button or the edit dialog's confirm calls exportVideo. It builds a 1080x1080
 * composed filter through the host's fragment actions, picks the picture or the video encoder, and
 * feeds encoder progress into the GenerateProgressHolder overlay. When output is ready,
 * onFileSaved stores it publicly and waits for the media scan, then hides the overlay on the UI
 * thread and calls finishExport. The exporting flag is set when export starts and cleared on both
 * the success and the failure path.
 */
package com.video.master.function.magicvideo.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.media.MediaParams;
import app.stats.StatReporter;

import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.av.encode.PicVideoMaker;
import com.video.master.av.encode.VideoEncoder;
import com.video.master.av.encode.VideoMaker;
import com.video.master.function.base.ModuleContract;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.function.edit.view.GenerateVideoProgressDialog;
import com.video.master.function.magicvideo.MagicVideoActivity;
import com.video.master.function.magicvideo.base.MagicVideoHost;
import com.video.master.function.magicvideo.video.compose.FilterGroupComposer;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.function.share.ShareReporter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.TipDialog;
import com.video.master.ui.AudioFlags;
import com.video.master.utils.ListUtils;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.ViewUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MagicVideoExporter {
    private MagicVideoHost activityHost;
    /**
     * Set true at the start of exportVideo and cleared in the scan callback or in onExportFailed.
     * Callers read it through isExporting.
     */
    private boolean exporting;
    private GenerateProgressHolder progressHolder;
    /**
     * Taken just before encoding starts. finishExport subtracts it from the current time, so a
     * start at 10000 ms and a finish at 14500 ms reports 4500.
     */
    private long exportStartTime;

    public MagicVideoExporter(MagicVideoHost host) {
        this.activityHost = host;
        // The overlay is added to the host's container layout and is inflated with the lifecycle
        // owner as its context.
        this.progressHolder = new GenerateProgressHolder(host.getLifecycleOwner(), activityHost.getContainerLayout());
    }

    private void onFileSaved(File tempFile, boolean editReuse) {
        // The media scan runs on the file that saveToPublicDir returns, and the path given to
        // finishExport comes from the scan callback, not from the encoder's file.
        File outFile = StorageUtils.saveToPublicDir(WowApplication.getApp(), tempFile, "video/mp4");
        StorageUtils.scanFile(WowApplication.getApp(), outFile, null, (String path, Uri uri, int mediaStoreId) -> {
            // The host's lifecycle owner must be a MagicVideoActivity for the cast below. The
            // overlay, launch and flag work is posted to its UI thread because it touches views
            // and starts activities.
            ModuleContract host = activityHost;
            if (host == null) {
                return;
            }

            ((MagicVideoActivity) host.getLifecycleOwner()).runOnUiThread(() -> {
                progressHolder.hideProgressView();
                // Resets the bar so the next export starts from zero.
                progressHolder.updateProgress(0.0F);
                finishExport(path, editReuse);
                // Cleared last, after the next screen has been launched.
                exporting = false;
            });
        });
    }

    private void openVideoEditor(String path) {
        Bundle params = new Bundle();

        // Removes every existing edit item from the shared manager before seeding it with the
        // single exported path. Iterating from the end keeps the indices still to visit valid as
        // items are removed.
        List<EditMediaItem> list = VideoEditDataManager.getInstance().getEditItems();
        if (!ListUtils.isEmpty(list)) {
            for (int i = list.size() - 1; i >= 0; i--) {
                VideoEditDataManager.getInstance().removeItem(i);
            }
        }

        List<String> paths = new ArrayList<>();
        paths.add(path);
        VideoEditDataManager.getInstance().initWithPaths(paths);

        // The selected magic id reaches the editor under intent_res_id.
        params.putInt("intent_res_id", activityHost.getPageSelector().getSelectedMagicId());
        VideoEditActivity.start(activityHost.getLifecycleOwner(), path, "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 701, 0, "17", params);
        // This screen finishes after launching the editor, so going back from the editor doesn't
        // return here.
        activityHost.getLifecycleOwner().finish();
    }

    private void shareVideo(String path) {
        Intent intent = VideoEditShareActivity.createIntent(activityHost.getLifecycleOwner(), path, false, "MagicVideo");
        intent.putExtra("TYPE_ENTRANCE", 1);
        activityHost.getLifecycleOwner().startActivity(intent);
    }

    /**
     * Failure path: hides the overlay, shows a toast on the UI thread, and clears exporting so
     * another export can start. The encoders' onFinish callbacks also lead here.
     */
    private void onExportFailed() {
        progressHolder.hideProgressView();
        ToastUtils.showToastOnUiThread(activityHost.getLifecycleOwner(), "Generate Failed.");
        exporting = false;
    }

    // editReuse opens the result in the editor, otherwise the share page is shown
    private void finishExport(String path, boolean editReuse) {
        if (editReuse) {
            openVideoEditor(path);
        } else {
            shareVideo(path);
        }

        // Reported after either branch, with the time elapsed since encoding began.
        ShareReporter.reportSaveSuccessDetail(System.currentTimeMillis() - exportStartTime, "3", "4");
    }

    /**
     * editReuse true comes from the edit dialog and writes to an output video file. False comes
     * from the export button and writes to a temp file.
     */
    private void exportVideo(final boolean editReuse) {
        this.exporting = true;
        this.progressHolder.showProgressView();
        this.progressHolder.updateProgress(0.0f);
        EditEventReporter.reportEditSaved("4", "3");
        // The watermark follows AudioFlags.verboseLog. The preview never uses one.
        boolean useWatermark = AudioFlags.verboseLog;

        VideoComposeSource.VideoComposeSourceBuilder builder = VideoComposeSource.builder();
        // Export fixes a composed 1080x1080 source. MagicVideoFragment's buildEditParams keeps
        // these values and fills only the missing magic data, the body data and any non-positive
        // sizes.
        builder.setUseCompose(true);
        builder.setParentWidth(1080);
        builder.setParentHeight(1080);
        builder.setUseWatermark(useWatermark);
        FilterGroupComposer composer = activityHost.getFragmentActions().buildEditParams(builder);
        EditMediaItem item = composer.getEditData();
        BaseFilter filter = composer.compose();

        final MediaParams mediaParams = new MediaParams();
        final File sourceFile = new File(item.getMediaInfo().getPath());
        File outFile = !editReuse ? StorageUtils.getTempFile() : StorageUtils.getOutputVideoFile(activityHost.getLifecycleOwner(), 2);
        exportStartTime = System.currentTimeMillis();
        // Picture sources and video sources use different encoders
        if (item.isImage()) {
            // A picture source is encoded for its trimmed duration. Both branches output 1080x1080
            // and take the crop type from a fresh MediaParams.
            PicVideoMaker.startEncoding(item, mediaParams, sourceFile, outFile, item.getTrimInfo().getDuration(),
                    (FilterGroup) filter, 1080, 1080, 0, mediaParams.cropType, mediaParams.cropRatio, false, 0, false, 0.0f,
                    0.0f, 0.0f, 0.0f, new VideoEncoder.EncoderListener() {
                        @Override
                        public void onOutputReady(File file) {
                            onFileSaved(file, editReuse);
                        }

                        @Override
                        public void onProgress(float progress, long duration) {
                            // Progress values go straight to the overlay, which posts them to its
                            // view.
                            progressHolder.updateProgress(progress);
                        }

                        @Override
                        public void onFinish() {
                            // onFinish is routed to the failure path: the overlay is hidden, a
                            // toast is shown and exporting is cleared.
                            MagicVideoExporter.this.onExportFailed();
                        }
                    }, format -> {});
        } else {
            VideoMaker.encode(item, mediaParams, sourceFile, outFile, (FilterGroup) filter, 1080, 1080, 0, mediaParams.cropType,
                    0.0f, 0.0f, 0.0f, 1.0f,
                    new VideoEncoder.EncoderListener() {
                        @Override
                        public void onOutputReady(File file) {
                            onFileSaved(file, editReuse);
                        }

                        @Override
                        public void onProgress(float progress, long duration) {
                            progressHolder.updateProgress(progress);
                        }

                        @Override
                        public void onFinish() {
                            // Same routing as the picture branch.
                            onExportFailed();
                        }
                    }, format -> {});
        }
    }

    private void showEditDialog() {
        TipDialog tipDialog = new TipDialog(activityHost.getLifecycleOwner(), false);
        tipDialog.setTextGravity(Gravity.CENTER);
        tipDialog.setText(activityHost.getLifecycleOwner().getString(R.string.face_joke_edit_dialog));
        tipDialog.setConfirmText(activityHost.getLifecycleOwner().getString(R.string.yes));
        tipDialog.setCancelText(activityHost.getLifecycleOwner().getString(R.string.no));
        tipDialog.setButtonCallback(new ButtonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                // Rapid repeat taps are ignored, so one confirm starts one export.
                if (ViewUtils.isFastClick()) {
                    return;
                }
                // Confirm reports 1, while back and cancel both report 2. Only confirm exports,
                // with editReuse true.
                StatReporter.report("c000_funny_edit_pop", "1", "2");
                MagicVideoExporter.this.exportVideo(true);
            }

            @Override
            public void onBack() {
                StatReporter.report("c000_funny_edit_pop", "2", "2");
            }

            @Override
            public void onCancel() {
                StatReporter.report("c000_funny_edit_pop", "2", "2");
            }
        });
        tipDialog.show();
    }

    public void startEditFlow() {
        // Playback is paused before the dialog so the preview stays still while the user decides.
        activityHost.getFragmentActions().pausePlayer();
        showEditDialog();
    }

    public boolean isExporting() {
        return exporting;
    }

    public void onExportClicked() {
        // Fast clicks are dropped. Otherwise the preview is paused and a share-mode export starts.
        if (ViewUtils.isFastClick()) {
            return;
        }
        activityHost.getFragmentActions().pausePlayer();
        exportVideo(false);
    }

    /**
     * Owns the progress overlay. It is inflated lazily on the first show, re-added on later shows
     * and detached on hide. Show touches the view hierarchy directly, while hide and progress
     * updates post to the view's queue.
     */
    public static class GenerateProgressHolder {
        private Context context;
        private ViewGroup container;
        private View progressView;
        private GenerateVideoProgressDialog progressDialog;

        public GenerateProgressHolder(Context host, ViewGroup parent) {
            context = host;
            container = parent;
        }

        private void showProgressView() {
            // The first show inflates. Later shows re-add the same view if hide removed it, and a
            // view that is already attached is only logged.
            if (progressView == null) {
                inflateProgressView();
            } else if (progressView.getParent() == null) {
                container.addView(progressView);
            } else {
                DebugLog.error("MagicVideoConst", "View has been added");
            }
        }

        private void hideProgressView() {
            if (progressView != null) {
                // Removal is posted to the container, and the parent is checked again when it
                // runs.
                container.post(() -> {
                    if (progressView.getParent() != null) {
                        ((ViewGroup) progressView.getParent()).removeView(progressView);
                    }
                });
            }
        }

        private void inflateProgressView() {
            // Inflating with the container as root attaches the layout to it. The progress view
            // and its dialog are then found inside.
            progressView = View.inflate(context, R.layout.kx, container).findViewById(R.id.a_q);
            progressDialog = progressView.findViewById(R.id.sp);
        }

        private void updateProgress(float progress) {
            // Updates before the first show are dropped, because the dialog view doesn't exist
            // yet.
            if (progressDialog != null) {
                progressDialog.post(() -> progressDialog.setProgress(progress));
            }
        }
    }
}
