package com.video.master.function.joke.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.video.master.base.activity.BaseActivity;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.function.joke.model.UserFaceManager;
import com.video.master.function.joke.result.FaceJokeResultActivity;
import com.video.master.function.magicvideo.tensorflow.FaceDetectThread;
import com.video.master.utils.ToastUtils;
import com.zalmevik.video.master.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Cuts the largest face out of the user's photo and, once the user accepts it, makes it the face
 * of every joke and goes back to the joke.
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
        activity.startActivity(new Intent(activity, FaceJokeCropActivity.class)
                .putExtra("key_take_photo_save_path", path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_joke_crop);
        faceView = findViewById(R.id.p05_face_crop_image);
        confirmButton = findViewById(R.id.p05_face_crop_confirm);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.p05_face_crop_back).setOnClickListener(this);

        String photoPath = getIntent().getStringExtra("key_take_photo_save_path");
        FaceDetectThread.create(photoPath, (path, count, rects) -> {
            String cropped = count > 0 && rects != null ? cropLargestFace(path, rects) : null;
            runOnUiThread(() -> showFace(cropped));
        }).startDetection();
    }

    private void showFace(String cropped) {
        if (isFinishing()) {
            return;
        }
        if (cropped == null) {
            ToastUtils.showToastResId(this, R.string.time_machine_face_detect_failed);
            finish();
            return;
        }
        facePath = cropped;
        faceView.setImageBitmap(BitmapFactory.decodeFile(cropped));
        confirmButton.setEnabled(true);
    }

    /**
     * The largest face with a fifth more room on each side, kept inside the photo, written as a
     * PNG under the joke cache; null if the photo cannot be read or written.
     */
    static String cropLargestFace(String photoPath, List<Rect> faces) {
        Bitmap photo = BitmapFactory.decodeFile(photoPath);
        if (photo == null) {
            return null;
        }
        Rect face = faces.get(0);
        for (Rect rect : faces) {
            if (rect.width() * rect.height() > face.width() * face.height()) {
                face = rect;
            }
        }
        Rect area = new Rect(face);
        area.inset(-face.width() / 5, -face.height() / 5);
        if (!area.intersect(0, 0, photo.getWidth(), photo.getHeight())) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(photo, area.left, area.top, area.width(), area.height());
        File out = new File(FaceJokeResources.getCacheDir(), "user_face_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.p05_face_crop_back) {
            finish();
        } else if (v.getId() == R.id.p05_face_crop_confirm) {
            UserFaceManager.getInstance().getSelectedFace().setValue(new UserFaceInfo(facePath));
            startActivity(new Intent(this, FaceJokeResultActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
    }
}
