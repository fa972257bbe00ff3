/*
 * Helpers for GIFs shown in an ImageView through the GIF library's GifDrawable. start and stop act
 * only when the view currently holds a GifDrawable and its playing state differs from the one
 * requested; setGifFromPath installs a new drawable decoded from a file.
 */
package com.video.master.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifImageUtils {
    public static void stopGif(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof GifDrawable)) {
            return;
        }
        GifDrawable gifDrawable = (GifDrawable) drawable;
        if(gifDrawable.isPlaying()){
            gifDrawable.stop();
        }
    }

    public static void startGif(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof GifDrawable)) {
            return;
        }
        GifDrawable gifDrawable = (GifDrawable) drawable;
        if(!gifDrawable.isPlaying()){
            gifDrawable.start();
        }
    }

    public static void setGifFromPath(ImageView iv, String path) {
        try {
            iv.setImageDrawable(new GifDrawable(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
