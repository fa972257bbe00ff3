/*
 * Scatters 100 randomly timed, randomly colored stars over body points. The constructor calls the
 * inherited spawnPoints. Each drawPoint call builds a StarParams view centered on the given point,
 * with a random texture index, a random scale and a grow, hold, shrink timeline, and registers it
 * through addImageView. initRender decodes seven star images from the magic file directory into GL
 * textures. renderPoints later sets each star's layer to the texture its index picked, so
 * starTextures must be filled by initRender before renderPoints runs.
 */
package com.video.master.function.magicvideo.video.star;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.function.magicvideo.video.region.BodyPointEffect;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.ScaleAnimation2;
import com.video.master.gpuimage.util.GlUtils;

public class StarEffect extends BodyPointEffect {
    /**
     * Holds texture ids in the order white, blue, green, pink, yellow, purple, orange; until
     * initRender fills them, every entry is 0.
     */
    private int[] starTextures = new int[7];
    /**
     * Every star gets this width and height before scaling, and drawPoint subtracts half of each
     * to center the star on its point.
     */
    private Point starSize = new Point(207, 207);

    public StarEffect(VideoComposeSource source, int width, int height, EditMediaItem editData, Rect region) {
        super(source, width, height, editData, region);
        spawnPoints();
    }

    @Override
    public void drawPoint(int pointX, int pointY, int index) {

        StarParams params = new StarParams();
        // Rounding random()*6 yields 0 to 6. Index 0 covers only [0, 0.5) and index 6 only [5.5,
        // 6), so white and orange come up half as often as each of the other five colors.
        int texIndex = (int) Math.round(Math.random() * 6);
        params.textureIndex = texIndex;
        params.setWidth(starSize.x);
        params.setHeight(starSize.y);
        // Example: point (300, 400) with size 207 gives a top-left corner of (196.5, 296.5).
        params.setPosX(pointX - starSize.x / 2.f);
        params.setPosY(pointY - starSize.y / 2.f);

        ScaleAnimation2 appearAnim = new ScaleAnimation2();
        appearAnim.setFromScaleX(0.f);
        appearAnim.setFromScaleY(0.f);
        // The peak scale lies in [0.25, 0.75) and is shared by the appear, hold and disappear
        // animations.
        double factor = Math.random() * 0.5 + 0.25;
        // random start offset within the clip duration
        int dstStart = (int) (Math.random() * inputData.getTrimInfo().getDuration());
        float factorF = (float) factor;
        appearAnim.setToScaleX(factorF);
        appearAnim.setToScaleY(factorF);
        appearAnim.setTextureCrop(false);
        appearAnim.setInterpolator(new AccelerateInterpolator());
        appearAnim.setStartTime(dstStart);
        // Example timeline with dstStart 2000 and a hold of 450: the star grows from 2000 to 3000,
        // holds from 3000 to 3450, then shrinks and fades from 3450 to 4950.
        appearAnim.setEndTime(dstStart + 1000);
        params.addAnimation(appearAnim);

        ScaleAnimation2 constantAnim = new ScaleAnimation2();
        constantAnim.setToScaleX(factorF);
        constantAnim.setToScaleY(factorF);
        constantAnim.setAbsolute(true);
        constantAnim.setTextureCrop(false);
        constantAnim.setStartTime(appearAnim.getEndTime());
        // The hold lasts between 300 and 600.
        double lastTime = Math.random() * 300 + 300;
        constantAnim.setEndTime((long) (constantAnim.getStartTime() + lastTime));
        params.addAnimation(constantAnim);

        ScaleAnimation2 disappearAnim = new ScaleAnimation2();
        disappearAnim.setFromScaleX(factorF);
        disappearAnim.setFromScaleY(factorF);
        disappearAnim.setToScaleX(0.f);
        disappearAnim.setToScaleY(0.f);
        disappearAnim.setTextureCrop(false);
        disappearAnim.setStartTime(constantAnim.getEndTime());
        disappearAnim.setEndTime((long) (disappearAnim.getStartTime() + 1500));
        params.addAnimation(disappearAnim);

        // Pins the scale at 0 from time 0 until dstStart, so the star stays invisible before its
        // appear animation begins.
        ScaleAnimation2 resetAnim = new ScaleAnimation2();
        resetAnim.setToScaleX(0.f);
        resetAnim.setToScaleY(0.f);
        resetAnim.setAbsolute(true);
        resetAnim.setTextureCrop(false);
        resetAnim.setStartTime(0);
        resetAnim.setEndTime((long) dstStart);
        params.addAnimation(resetAnim);

        FloatAnimation fadeIn = new FloatAnimation();
        fadeIn.setStartValue(0.f);
        fadeIn.setEndValue(1.f);
        fadeIn.setFillAfter(true);
        fadeIn.setStartTime(appearAnim.getStartTime());
        // The fade-in ends 0.8 of the way through the appear duration (start plus 800).
        fadeIn.setEndTime((long) (appearAnim.getStartTime() + appearAnim.getDuration() * 0.8f));
        params.addAnimation(fadeIn);

        // Fades alpha from 1 to 0 over exactly the shrink span.
        FloatAnimation fadeOut = new FloatAnimation();
        fadeOut.setStartValue(1.f);
        fadeOut.setEndValue(0.f);
        fadeOut.setFillAfter(true);
        fadeOut.setStartTime(disappearAnim.getStartTime());
        fadeOut.setEndTime(disappearAnim.getEndTime());
        params.addAnimation(fadeOut);

        addImageView(params);
    }

    @Override
    public void renderPoints(GLImageView item) {
        // Every view that drawPoint adds is a StarParams, which is what this cast expects.
        StarParams params = (StarParams) item;
        int index = params.textureIndex;
        item.setLayer(starTextures[index]);
    }

    @Override
    public void initRender() {
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and the result
        // is passed to loadBitmapTexture unchecked.
        Bitmap whiteStarBitmap = BitmapFactory.decodeFile(source.getMagicFilePath() + "/white_star.png");
        Bitmap blueStarBitmap = BitmapFactory.decodeFile(source.getMagicFilePath() + "/blue_star.png");
        Bitmap greenStarBitmap = BitmapFactory.decodeFile(source.getMagicFilePath() + "/green_star.png");
        Bitmap pinkStarBitmap = BitmapFactory.decodeFile(source.getMagicFilePath() + "/pink_star.png");
        Bitmap yellowStarBitmap = BitmapFactory.decodeFile(source.getMagicFilePath() + "/yellow_star.png");
        Bitmap purpleStarBitmap = BitmapFactory.decodeFile(source.getMagicFilePath() + "/purple_star.png");
        Bitmap orangeStarBitmap = BitmapFactory.decodeFile(source.getMagicFilePath() + "/orange_star.png");
        starTextures[0] = GlUtils.loadBitmapTexture(whiteStarBitmap, -1, false);
        starTextures[1] = GlUtils.loadBitmapTexture(blueStarBitmap, -1, false);
        starTextures[2] = GlUtils.loadBitmapTexture(greenStarBitmap, -1, false);
        starTextures[3] = GlUtils.loadBitmapTexture(pinkStarBitmap, -1, false);
        starTextures[4] = GlUtils.loadBitmapTexture(yellowStarBitmap, -1, false);
        starTextures[5] = GlUtils.loadBitmapTexture(purpleStarBitmap, -1, false);
        starTextures[6] = GlUtils.loadBitmapTexture(orangeStarBitmap, -1, false);
    }

    @Override
    public int getPointCount() {
        // The star count is fixed at 100, independent of the clip or the region.
        return 100;
    }

    /**
     * An image view that also remembers which of the seven textures drawPoint chose for it.
     */
    private static class StarParams extends GLImageView {
        private int textureIndex;
    }
}
