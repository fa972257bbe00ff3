package com.video.master.function.joke.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.video.master.base.activity.BaseActivity;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.function.joke.model.UserFaceManager;
import com.video.master.function.joke.result.FaceJokeResultActivity;
import com.video.master.utils.ToastUtils;
import com.zalmevik.video.master.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cuts the face out of the user's photo (its centred square, where the camera screen frames the
 * face) and, once the user accepts it, makes it the face of every joke and goes back to the joke.
 */
public class FaceJokeCropActivity extends BaseActivity implements View.OnClickListener {

    private ImageView faceView;
    private View confirmButton;
    private String facePath;

    /**
     * Every joke takes the same face crop, so the resource is only the caller's proof that the joke
     * is ready; where the photo came from is kept in FaceJokeResources.fromCamera by the caller.
     */
    public static void start(Activity activity, FaceJokeResource resource, String path, boolean fromCamera) {
        // Only the photo path travels with the intent; the resource and fromCamera are not passed
        // on.
        activity.startActivity(new Intent(activity, FaceJokeCropActivity.class)
                .putExtra("key_take_photo_save_path", path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_joke_crop);
        faceView = findViewById(R.id.face_crop_image);
        confirmButton = findViewById(R.id.face_crop_confirm);
        // Stays disabled until showFace has a cropped file, so confirm never runs with facePath
        // still null.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.face_crop_back).setOnClickListener(this);

        String photoPath = getIntent().getStringExtra("key_take_photo_save_path");
        // Decoding, cropping and writing a full photo is too slow for the main thread; only the
        // result is handed back to it.
        new Thread(() -> {
            String cropped = cropFace(photoPath);
            runOnUiThread(() -> showFace(cropped));
        }, "face crop").start();
    }

    private void showFace(String cropped) {
        // The user may have left while the crop ran; nothing is shown then.
        if (isFinishing()) {
            return;
        }
        if (cropped == null) {
            ToastUtils.showToastResId(this, R.string.open_file_error);
            finish();
            return;
        }
        facePath = cropped;
        faceView.setImageBitmap(BitmapFactory.decodeFile(cropped));
        confirmButton.setEnabled(true);
    }

    /**
     * The photo's centred square, at most 720 pixels a side, written as a PNG under the joke cache;
     * null if the photo cannot be read or written.
     */
    static String cropFace(String photoPath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the photo's size, without decoding any pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halves while the short side stays at least 720 after halving, so the decoded photo is
        // never smaller than the crop needs. Example: 4000x3000 gives 1500, then 750, then stops
        // at 375, so inSampleSize is 4 (about 1000x750). An unreadable file reports -1 sizes, so
        // the loop stops at 1.
        while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= 720) {
            options.inSampleSize *= 2;
        }
        Bitmap photo = BitmapFactory.decodeFile(photoPath, options);
        if (photo == null) {
            return null;
        }
        int side = Math.min(photo.getWidth(), photo.getHeight());
        // Centres the square: for 1000x750, side is 750 and the crop starts at x 125, y 0.
        Bitmap face = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
        // Sampling only goes down by powers of two, so the square can still be over 720; 750
        // becomes 720 here.
        if (side > 720) {
            face = Bitmap.createScaledBitmap(face, 720, 720, true);
        }
        // A new file name for every crop, so an earlier face is never overwritten.
        File out = new File(FaceJokeResources.getCacheDir(), "user_face_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.face_crop_back) {
            finish();
        } else if (v.getId() == R.id.face_crop_confirm) {
            UserFaceManager.getInstance().getSelectedFace().setValue(new UserFaceInfo(facePath));
            // CLEAR_TOP with SINGLE_TOP returns to the result screen already on the stack and
            // drops the screens above it, instead of opening a second one.
            startActivity(new Intent(this, FaceJokeResultActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
    }
}
