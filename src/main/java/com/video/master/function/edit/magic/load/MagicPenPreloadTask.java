/*
 * Decodes a list of magic pen frame PNGs into MagicViewManager's bitmap cache in the background,
 * without building a config. Frames already cached under paintId + name are skipped. The result is
 * 0 on success or a null list, and -1 when a frame cannot be decoded. The UI-thread callbacks show
 * and reset the loading overlay around this work and show a toast on -1.
 */
package com.video.master.function.edit.magic.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.magic.MagicPaintBean;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.edit.text.view.LoadingOverlay;

import java.io.File;
import java.util.ArrayList;

public class MagicPenPreloadTask extends AsyncTask<ArrayList<String>, Void, Integer> {

    private ViewGroup container;
    private Context context;
    private LoadingOverlay.OnRetryListener listener;
    private MagicPaintBean config;

    public MagicPenPreloadTask(@Nullable ViewGroup container,
                               @Nullable LoadingOverlay.OnRetryListener listener,
                               MagicPaintBean config) {
        this.container = container;
        context = WowApplication.getApp();
        this.listener = listener;
        this.config = config;
    }

    @Override
    protected Integer doInBackground(ArrayList<String>... params) {
        // Same scaling as the full load: a 720-pixel-wide PNG on a 480 dpi screen decodes 480
        // pixels wide.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inMutable = true;
        op.inDensity = 720;
        op.inScreenDensity = op.inTargetDensity = metrics.densityDpi;
        op.inScaled = true;

        Bitmap bitmap = null;
        // params[0] holds the frame names; a null list counts as success.
        if (params[0] == null) {
            return 0;
        }
        for (int i = 0; i < params[0].size(); i++) {
            bitmap = MagicViewManager.getInstance().getBitmap(config.getPaintId() + params[0].get(i));
            if (bitmap != null) {
                continue;
            }
            try {
                // params[1].get(0) is the folder, so folder "/x" and name "f1" give "/x/f1.png". A
                // failed frame stops the loop, keeping frames cached so far.
                bitmap = BitmapFactory.decodeFile(params[1].get(0) + File.separator + params[0].get(i) + ".png", op);
                if (bitmap == null) {
                    return -1;
                }
                MagicViewManager.getInstance().cacheBitmap(config.getPaintId() + params[0].get(i), bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        super.onPostExecute(errorCode);
        // Any other code, including 0, needs no message.
        if (errorCode == -1) {
            Toast.makeText(context, "MagicPen load fail", Toast.LENGTH_SHORT).show();
        }
        // Reset runs for both outcomes; container stays set after it.
        if (container != null) {
            LoadingOverlay.getInstance(WowApplication.getApp()).reset();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (container != null) {
            LoadingOverlay.getInstance(context).showTransparent(container, listener);
        }
    }
}
