package com.video.master;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.video.master.application.EventBusHelper;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Map;

/**
 * Draws a screen as the user sees it (tests run it under {@code @GraphicsMode(NATIVE)} at a phone size,
 * {@code @Config(qualifiers = "w360dp-h760dp-xhdpi")}) into target/screens/NAME.png, and checks that a control
 * can be seen.
 */
public final class Screens {

    private Screens() {
    }

    /** Native graphics sets up its buffer classes on the main thread before a worker decodes an image. */
    public static void prepare() {
        // Two by two pixels at 2 bytes each in RGB_565 is exactly 4 shorts; a smaller buffer makes
        // copyPixelsToBuffer throw.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
        bitmap.copyPixelsToBuffer(ShortBuffer.allocate(4));
    }

    /** Returns the screen as drawn (also written to target/screens/NAME.png). */
    public static Bitmap draw(Activity activity, String name) throws IOException {
        return draw(activity.getWindow().getDecorView(), name);
    }

    public static Bitmap draw(View view, String name) throws IOException {
        // A view not yet laid out is 0 wide or high, and createBitmap throws on a zero size, so
        // such a view gives a 1 x 1 picture.
        Bitmap shot = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run; a picture of the same name is overwritten.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return shot;
    }

    /** The text's colour stands out from the screen's colour at the view's right end, clear of its words. */
    public static void assertReadable(TextView text, Bitmap screen, View behind) {
        int[] at = new int[2];
        behind.getLocationInWindow(at);
        // Contrast ratio is (lighter + 0.05) / (darker + 0.05): white on black gives 1.05 / 0.05 =
        // 21, and 4.5 is the bar.
        float a = Color.luminance(text.getCurrentTextColor()) + 0.05f;
        // Samples 16 px in from the right edge at half height; `behind` must be wider than 16 px
        // and lie inside the bitmap, or getPixel throws.
        float b = Color.luminance(screen.getPixel(at[0] + behind.getWidth() - 16, at[1] + behind.getHeight() / 2)) + 0.05f;
        assertTrue(text.getText() + " does not stand out", Math.max(a, b) / Math.min(a, b) >= 4.5f);
    }

    /** The view is shown, has room on the screen and lies inside the window. */
    public static void assertVisible(View view) {
        assertTrue(view + " is not shown", view.isShown());
        assertTrue(view + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        // Passes when any part overlaps the window, so a view half off the screen still counts as
        // visible.
        assertTrue(view + " lies outside the window", at[0] < root.getWidth() && at[1] < root.getHeight()
                && at[0] + view.getWidth() > 0 && at[1] + view.getHeight() > 0);
    }

    /** Earlier tests' screens are never destroyed: their fragments and activities leave the shared event bus. */
    public static void forgetEarlier() {
        // Reads the bus's private subscriber map by field name, so it depends on EventBus keeping
        // a field of this name.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBusHelper.getBus(), "typesBySubscriber");
        // Iterates over a copy, because unregister removes entries from this same map during the
        // loop.
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            // Only screens are dropped; other subscribers stay registered.
            if (subscriber instanceof Fragment || subscriber instanceof Activity) {
                EventBusHelper.getBus().unregister(subscriber);
            }
        }
    }
}
