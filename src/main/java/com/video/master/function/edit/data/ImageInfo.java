/*
 * Reads an image file's pixel size and EXIF rotation so it can serve as a media clip lasting 3000
 * ms. loadMetadata runs in the constructor and again from prepare. It reads raw dimensions (EXIF
 * tags for JPEG, a bounds-only decode for PNG) and keeps them as the original size. It then scales
 * them through MediaUtil.scaleDownAndAlign with MAX_SIZE as the cap. Finally it swaps width and
 * height for 90 or 270 degree rotations and stores the result as both the size and the corrected
 * size. reset zeroes all sizes until prepare reloads them.
 */
package com.video.master.function.edit.data;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.video.master.utils.MediaUtil;
import com.video.master.utils.image.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class ImageInfo implements MediaInfo {
    /**
     * (int) Math.sqrt(2,156,800) truncates 1468.6 to 1468.
     */
    public static final int MAX_SIZE = (int) Math.sqrt(2.1568E06);

    private int bitRate;
    private String[] locations = new String[0];
    private String path;
    private int width;
    private int height;
    private int degrees;
    private int originalWidth;
    private int originalHeight;
    private long duration;
    /**
     * Starts as an empty array, not null, and is replaced only through setChildren.
     */
    private ImageInfo[] children = new ImageInfo[0];
    private int correctedWidth;
    private int correctedHeight;

    public ImageInfo(String path) {
        this.path = path;
        loadMetadata();
    }

    @Override
    public String getPath() {
        return path;
    }


    public ImageInfo[] getChildren() {
        return children;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getRotationDegrees() {
        return degrees;
    }

    @Override
    public void reset() {
        // Degrees and duration are left unchanged; only the six size fields go to 0.
        width = height = originalWidth = originalHeight = correctedWidth = correctedHeight = 0;
    }

    @Override
    public void prepare() {
        loadMetadata();
    }

    public void loadMetadata() {
        // With an empty path, every field keeps its current value, including a duration of 0 on a
        // fresh object.
        if (TextUtils.isEmpty(path)) return;

        duration = 3000; // 默认3s
        // For types other than jpg and png, width and height keep their previous values (0 on the
        // first load) and still go through the scaling below.
        String type = ImageUtil.getImageType(new File(path));
        if ("jpg".equals(type)) {
            try {
                ExifInterface exif = new ExifInterface(path);
                // A missing size tag reads as 0.
                width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        degrees = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                    default:
                        // Any orientation other than the four plain rotations is treated as
                        // unrotated.
                        degrees = 0;
                }


            } catch (IOException e) {
                // On a read failure, the sizes and degrees keep whatever they held before, and
                // processing continues to the scaling step.
                e.printStackTrace();
            }
        } else if ("png".equals(type)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no bitmap is allocated; the result is read from
            // outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
            // PNG files carry no rotation here, so the size is never swapped for them.
            degrees = 0;
        }


        originalWidth = width;
        originalHeight = height;

        // The target is the image diagonal; 3000 by 4000 gives 5000. The squares are computed in
        // int, which holds them only while each side is at most 46,340.
        int targetSize = (int) Math.sqrt(originalWidth * originalWidth + originalHeight * originalHeight);
        int[] wh = new int[2];
        // Writes the scaled width and height into wh[0] and wh[1].
        MediaUtil.scaleDownAndAlign(originalWidth, originalHeight, wh, targetSize, MAX_SIZE);
        width = wh[0];
        height = wh[1];

        // The swap happens after scaling, so a 90 degree image stored as 1468 by 1101 ends up 1101
        // by 1468, in upright display order.
        if (isRotated()) {
            int tempWidth = width;
            width = height;
            height = tempWidth;
        }

        correctedWidth = width;
        correctedHeight = height;
    }

    public boolean isRotated() {
        return degrees == 90 || degrees == 270;
    }

    @Override
    public String[] getLocations() {
        return new String[0];
    }

    @Override
    public int getFrameRate() {
        return 0;
    }

    @Override
    public int getDegrees() {
        // Returns 0 even when degrees holds a rotation, since width and height are already
        // swapped; getRotationDegrees returns the stored value.
        return 0;
    }

    @Override
    public int getBitRate() {
        return bitRate;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setChildren(ImageInfo[] children) {
        this.children = children;
    }

    @Override
    public int getCorrectedHeight() {
        return correctedHeight;
    }

    @Override
    public String toString() {
        return "Path:" + path +
                "\n Location:" + Arrays.toString(locations) +
                ", mBitRate:" + bitRate +
                "\n Width:" + width +
                ", Height:" + height +
                "\n OriginalWidth:" + originalWidth +
                ", OriginalHeight:" + originalHeight +
                "\n Degrees:" + degrees +
                ", Duration:" + duration
                ;
    }

    @Override
    public int getCorrectedWidth() {
        return correctedWidth;
    }
}
