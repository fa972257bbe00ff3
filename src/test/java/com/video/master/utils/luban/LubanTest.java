/*
 * Checks Luban's sample-size rule on plain width and height pairs, then a full compression run
 * over three real PNG files. The run returns one File per input, in input order. A large picture
 * comes back as a new file at a reduced scale. A picture under the ignoreBy size, and one the
 * filter rejects, come back as the input File itself. NATIVE graphics mode lets Bitmap encode and
 * decode real pixels.
 */
package com.video.master.utils.luban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LubanTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void sampleSizeFollowsTheProportionsAndTheLongSide() {
        // Three 3:4 sizes with growing long sides give 1, 2 and 4, while the narrower 2700×5000
        // gives 3.
        assertEquals(1, Luban.computeSampleSize(1200, 1600));
        assertEquals(2, Luban.computeSampleSize(3000, 4000));
        assertEquals(4, Luban.computeSampleSize(6000, 8000));
        assertEquals(3, Luban.computeSampleSize(2700, 5000));
    }

    @Test
    public void largePicturesAreCompressedSmallAndRefusedOnesComeBackAsTheyAre() throws Exception {
        File large = picture("large.png", 1800, 2400);
        File small = picture("small.png", 20, 20);
        File refused = picture("refused.png", 1800, 2400);

        List<File> results = Luban.with(RuntimeEnvironment.getApplication())
                .load(Arrays.asList(large.getPath(), small.getPath(), refused.getPath()))
                .ignoreBy(100)
                .filter(path -> !path.contains("refused"))
                .get();

        assertNotEquals(large, results.get(0));
        assertTrue(results.get(0).length() > 0);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(results.get(0).getPath(), bounds);
        // The 1800×2400 picture comes out 900 wide, half its width.
        assertEquals(900, bounds.outWidth);
        assertEquals(small, results.get(1));
        assertEquals(refused, results.get(2));
    }

    /** A PNG of random pixels, so that it stays large on disk. */
    private File picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The fixed seed of 1 gives the same pixels, and so the same file sizes, on every run.
        Random random = new Random(1);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = temp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
