// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native library cannot
// load under Robolectric: decodes with the framework (ImageDecoder, animated from API 28; BitmapFactory,
// first frame only, below). Small replacement, not the library.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/** Wraps the framework's decoded drawable; like the library, it starts playing once created. */
public class GifDrawable extends Drawable implements Animatable, Drawable.Callback {
    private final Drawable frames;

    public GifDrawable(String filePath) throws IOException {
        if (Build.VERSION.SDK_INT >= 28) {
            // Read whole (GIFs are small): a byte source also decodes under Robolectric, a file source does not.
            byte[] bytes = Files.readAllBytes(new File(filePath).toPath());
            frames = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
        } else {
            frames = bitmapDrawable(null, BitmapFactory.decodeFile(filePath), filePath);
        }
        init();
    }

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        if (Build.VERSION.SDK_INT >= 28) {
            frames = ImageDecoder.decodeDrawable(ImageDecoder.createSource(res, id));
        } else {
            frames = bitmapDrawable(res, BitmapFactory.decodeResource(res, id), res.getResourceName(id));
        }
        init();
    }

    private static Drawable bitmapDrawable(Resources res, Bitmap bitmap, String name) throws IOException {
        if (bitmap == null) {
            // Failure here throws a plain IOException, where the library throws its GifIOException
            // subclass carrying an error code.
            throw new IOException("Cannot decode " + name);
        }
        return new BitmapDrawable(res, bitmap);
    }

    private void init() {
        frames.setCallback(this);
        setBounds(0, 0, frames.getIntrinsicWidth(), frames.getIntrinsicHeight());
        start();
    }

    public boolean isPlaying() {
        return isRunning();
    }

    @Override
    public void start() {
        if (frames instanceof Animatable) {
            ((Animatable) frames).start();
        }
    }

    @Override
    public void stop() {
        if (frames instanceof Animatable) {
            ((Animatable) frames).stop();
        }
    }

    @Override
    public boolean isRunning() {
        // Below API 28 the wrapped BitmapDrawable is not Animatable, so start() does nothing and
        // this returns false even after init(), unlike the library, which reports the GIF as
        // playing once it is created.
        return frames instanceof Animatable && ((Animatable) frames).isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        frames.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        frames.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return frames.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        frames.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        frames.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return frames.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
