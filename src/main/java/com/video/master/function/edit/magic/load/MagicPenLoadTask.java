/*
 * Loads a magic pen effect from a folder on a background thread. It finds the folder's JSON
 * descriptor, parses frame names, durations and drawing settings into a MagicPenConfig, then
 * decodes each named PNG frame and the label image into MagicViewManager's bitmap cache. On the UI
 * thread, onPreExecute shows a transparent loading overlay over the container when one was given.
 * onPostExecute removes that overlay and then either applies the config to MagicViewManager or
 * shows a failure toast. Any read, parse or frame decode failure makes doInBackground return null,
 * which onPostExecute treats as the failure case.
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
import com.video.master.function.edit.magic.MagicPenConfig;
import com.video.master.function.edit.magic.MagicPenTouchLoc;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.edit.text.view.LoadingOverlay;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicPenLoadTask extends AsyncTask<String, Void, MagicPenConfig> {

    /**
     * Parent for the loading overlay; null means no overlay is shown or reset.
     */
    private ViewGroup container;
    private Context context;
    private LoadingOverlay.OnRetryListener listener;
    /**
     * Supplies the paint id that prefixes every cache key this task reads or writes.
     */
    private MagicPaintBean config;

    public MagicPenLoadTask(@Nullable ViewGroup container,
                            MagicPaintBean config,
                            @Nullable LoadingOverlay.OnRetryListener listener) {
        this.container = container;
        // Application context, used for display metrics and the failure toast.
        context = WowApplication.getApp();
        this.listener = listener;
        this.config = config;
    }

    @Override
    protected MagicPenConfig doInBackground(String... params) {
        // params[0] is the effect folder path; any further parameters are ignored.
        File floder = new File(params[0]);

        File jsonConfig = null;
        File[] files = floder.listFiles();
        if (files == null) {
            // not a directory or not readable.
            return null;
        }

        // The first entry whose name contains "json" anywhere is taken as the descriptor, in the
        // order listFiles returns.
        for (File f : files) {
            if (f.getName().contains("json")) {
                jsonConfig = f;
                break;
            }
        }

        StringBuffer sb = new StringBuffer();
        // If no entry matched, jsonConfig is still null, constructing the FileReader throws, and
        // the catch-all below returns null. Lines are joined with no separator, which JSON parsing
        // tolerates.
        try {
            BufferedReader br = new BufferedReader(new FileReader(jsonConfig));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ArrayList<String> imagePaths = new ArrayList<>();
        ArrayList<Integer> frameIndices = new ArrayList<>();
        float scale = 0;
        String label = "";
        String touchLoc = "";
        int cirStart = 0;
        int cirEnd = 0;
        int sampleCount = 0;

        // Every key read here is required: a missing key or wrong type throws JSONException and
        // the task returns null. itemList holds frame names without the .png extension.
        try {
            JSONObject jsonObject = new JSONObject(sb.toString());
            JSONArray array = jsonObject.getJSONArray("itemList");
            for (int i = 0; i < array.length(); i++) {
                imagePaths.add(array.getString(i));
            }

            array = jsonObject.getJSONArray("durations");
            for (int i = 0; i < array.length(); i++) {
                frameIndices.add(array.getInt(i));
            }

            scale = (float) jsonObject.getDouble("scale");
            label = jsonObject.getString("status");
            touchLoc = jsonObject.getString("penTouchLoc");
            cirStart = jsonObject.getInt("cirStart");
            cirEnd = jsonObject.getInt("cirEnd");
            sampleCount = jsonObject.getInt("mode");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        MagicPenConfig magicPenConfig = new MagicPenConfig();
        magicPenConfig.setFrameIndices(frameIndices);
        magicPenConfig.setImagePaths(imagePaths);
        magicPenConfig.setScale(scale);
        magicPenConfig.setLabel(label);
        // Only mode 3 takes the cirStart/cirEnd range; any other mode, for example 1, sets both
        // indices to 0.
        if (sampleCount == 3) {
            magicPenConfig.setStartIndex(cirStart);
            magicPenConfig.setEndIndex(cirEnd);
        } else {
            magicPenConfig.setStartIndex(0);
            magicPenConfig.setEndIndex(0);
        }
        magicPenConfig.setSampleCount(sampleCount);

        // A penTouchLoc string matching no case leaves the touch location unset by this task.
        switch (touchLoc) {
            case "RIGHT":
                magicPenConfig.setTouchLoc(MagicPenTouchLoc.RIGHT);
                break;
            case "BOTTOM_RIGHT":
                magicPenConfig.setTouchLoc(MagicPenTouchLoc.BOTTOM_RIGHT);
                break;
            case "BOTTOM":
                magicPenConfig.setTouchLoc(MagicPenTouchLoc.BOTTOM);
                break;
            case "CENTER":
                magicPenConfig.setTouchLoc(MagicPenTouchLoc.CENTER);
                break;
            case "BOTTOM_CENTER_HORIZONTAL":
                magicPenConfig.setTouchLoc(MagicPenTouchLoc.BOTTOM_CENTER_HORIZONTAL);
                break;
            case "CENTER_VERTICAL":
                magicPenConfig.setTouchLoc(MagicPenTouchLoc.CENTER_VERTICAL);
                break;
            case "CENTER_HORIZONTAL":
                magicPenConfig.setTouchLoc(MagicPenTouchLoc.CENTER_HORIZONTAL);
                break;
            case "NONE":
                magicPenConfig.setTouchLoc(MagicPenTouchLoc.NONE);
                break;
        }

        // Frames are treated as authored at 720 dpi and scaled to the screen density, so a
        // 720-pixel-wide PNG on a 480 dpi screen decodes 480 pixels wide. inMutable yields bitmaps
        // that can be modified.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inMutable = true;
        op.inDensity = 720;
        op.inScreenDensity = op.inTargetDensity = metrics.densityDpi;
        op.inScaled = true;

        Bitmap bitmap = null;
        if (magicPenConfig.getImagePaths() == null) {
            return null;
        }
        // A frame already cached under paintId + name is skipped, so a reload only decodes missing
        // frames. The first frame that fails to decode ends the task with null, leaving earlier
        // frames in the cache.
        for (int i = 0; i < magicPenConfig.getImagePaths().size(); i++) {
            bitmap = MagicViewManager.getInstance().getBitmap(config.getPaintId() + magicPenConfig.getImagePaths().get(i));
            if (bitmap != null) {
                continue;
            }
            try {
                bitmap = BitmapFactory.decodeFile(floder.getAbsolutePath() + File.separator + magicPenConfig.getImagePaths().get(i) + ".png", op);
                if (bitmap == null) {
                    return null;
                }
                MagicViewManager.getInstance().cacheBitmap(config.getPaintId() + magicPenConfig.getImagePaths().get(i), bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // The label image is optional: if it is absent or cannot be decoded, the config is still
        // returned without it.
        bitmap = BitmapFactory.decodeFile(floder.getAbsolutePath() + File.separator + magicPenConfig.getLabel() + ".png", op);
        if (bitmap != null) {
            MagicViewManager.getInstance().cacheBitmap(config.getPaintId() + magicPenConfig.getLabel(), bitmap);
        }

        return magicPenConfig;
    }

    @Override
    protected void onPostExecute(MagicPenConfig config) {
        super.onPostExecute(config);
        // The overlay is reset before the null check so it is dismissed on failure as well;
        // dropping container releases the view reference.
        if (container != null) {
            LoadingOverlay.getInstance(WowApplication.getApp()).reset();
            container = null;
        }
        if (config == null) {
            Toast.makeText(context, "MagicPen load fail", Toast.LENGTH_SHORT).show();
            return;
        }
        MagicViewManager.getInstance().applyConfig(config, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (container != null) {
            LoadingOverlay.getInstance(context).showTransparent(container, listener);
        }
    }
}
