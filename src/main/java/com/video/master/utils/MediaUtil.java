/*
 * Works out H.264 (AVC) video sizes the device's codecs accept, decodes local images scaled down
 * to fit ImageInfo.MAX_SIZE, and reads media durations, titles and video metadata.
 * getSupportedResolutions scales a source to 480, 720 and 1080 on its short side, then aligns each
 * size through alignSizeToCodec and tests it with isSizeAndRateSupported. decodeBitmapRotated
 * shrinks with scaleDownAndAlign and falls back to computeAlignedSize480 when the encoder rejects
 * the result. Each codec query creates and releases its own MediaCodec instances, so no state is
 * shared between calls. The two nested Parcelable classes carry audio and video metadata between
 * components.
 */
package com.video.master.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.utils.logging.DebugLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaUtil {

    // gcd 最大公约数

    /**
     * <br> 功能简述:二个数的最大公约数
     */
    private static int gcd(int a, int b) {
        // Euclid's algorithm by recursion: gcd(16, 2) gives 16 % 2 = 0, so it returns 2. A b of 0
        // throws ArithmeticException from the modulo.
        int remainder = a % b;
        if (remainder != 0) {
            return gcd(b, remainder);
        } else {
            return b;
        }
    }

    // lcm 最小公倍数 = 两个数的乘积除以它们的最大公约数

    /**
     * <br> 功能简述:求二个数的最小公倍数
     */
    public static int lcm(int a, int b) {
        // The product is taken in int before dividing, so lcm(4, 6) = 24 / 2 = 12 and lcm(16, 2) =
        // 32 / 2 = 16.
        return a * b / gcd(a, b);
    }

    /**
     * @param width  原始视频宽度
     * @param height 原始视频高度
     * @return 以 480、720、1080 为键的对齐后宽高
     */
    public static SparseArray<int[]> getSupportedResolutions(int width, int height) {
        // Keys are the tiers 480, 720 and 1080. Any tier may be missing, so callers must check
        // before using an entry.
        SparseArray<int[]> result = new SparseArray<>();

        // Collects the labels of tiers whose aligned size the codecs rejected. It is sent in the
        // report at the end.
        String reportMark = "";
        int[] supportedSize = new int[]{480, 720, 1080};
        for (int i = 0; i < 3; i++) {
            int[] size = new int[2];
            int w = 0, h = 0;
            // The short side is set to the tier and the long side keeps the aspect ratio. For
            // 1920x1080 at tier 720: w = round(720 * 1920 / 1080) = 1280 and h = 720.
            if (width >= height) {
                w = Math.round((float) (supportedSize[i] * width) / height);
                h = supportedSize[i];
            } else {
                w = supportedSize[i];
                h = Math.round((float) (supportedSize[i] * height) / width);
            }

            // Only from API 21 can codec capabilities be queried for alignment and support.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // size is always filled here, even when the next check fails.
                alignSizeToCodec(w, h, size);
                if (isSizeAndRateSupported(size[0], size[1])) {
                    if (i == 0) {
                        result.put(480, size);
                    } else if (i == 1) {
                        result.put(720, size);
                    } else {
                        result.put(1080, size);
                    }
                } else {
                    // A rejected 480 size is still kept, so some size is available at the lowest
                    // tier. Rejected 720 and 1080 sizes are left out and only recorded in
                    // reportMark.
                    if (i == 0) {
                        result.put(480, size);
                        reportMark += "480_";
                    } else if (i == 1) {
                        reportMark += "720_";
                    } else {
                        reportMark += "1080";
                    }
                }

            } else {
                // 低版本不提供 1080p
                if (i == 2) {
                    // Skipping here means the map never holds 1080 below API 21.
                    continue;
                }
                // Rounds up to the next multiple of 16: 853 % 16 = 5, so w becomes 853 + 11 = 864.
                if (w % 16 != 0) {
                    w += 16 - (w % 16);
                }
                if (h % 16 != 0) {
                    h += 16 - (h % 16);
                }
                size[0] = w;
                size[1] = h;

                if (i == 0) {
                    result.put(480, size);
                } else {
                    result.put(720, size);
                }
            }
        }

        // Three entries can only arise on API 21+ with every tier accepted. Below API 21 at most
        // two entries exist and reportMark stays empty.
        if(result.size() == 3){
            EditEventReporter.reportSaveClicked("null");
        } else {
            EditEventReporter.reportSaveClicked(reportMark);
        }
        return result;
    }

    public static Bitmap drawBitmapRightHalf(Bitmap bitmap , Bitmap right){
        // The source is the right half of the canvas bounds. The destination is the right half of
        // the width of the right bitmap. Both rectangles are in pixels.
        Canvas canvas = new Canvas(bitmap);
        // A Canvas built on a bitmap starts with clip bounds that cover that bitmap.
        Rect rect = new Rect(canvas.getClipBounds());
        // Moves the left edge to the midpoint, truncated: a right edge of 101 gives 50.
        rect.left = (int) (rect.right / 2f);

        RectF rightF = new RectF();
        rightF.left = right.getWidth() / 2f;
        rightF.right = right.getWidth();
        rightF.top = 0;
        rightF.bottom = right.getHeight();

        // rect is measured from the target canvas but selects pixels out of right, and rightF
        // places them on the canvas. The passed bitmap is drawn into and returned, so it must be
        // mutable.
        canvas.drawBitmap(right, rect, rightF, null);
        return bitmap;
    }

    /**
     * 按编解码器的对齐值对齐宽高，编码器不支持时退回短边为 480 的对齐尺寸
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void computeAlignedSize480(int oriWidth, int oriHeight, int[] value) {
        // API 21以后
        int wAlign = 16;
        // The 16 defaults remain if codec creation or querying fails. The 480 fallback below then
        // uses them.
        int hAlign = 16;
        MediaCodec encodec = null;
        MediaCodec decodec = null;
        try {
            // Both the default AVC encoder and decoder are created only to read their alignment.
            // The finally block releases them.
            encodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            decodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            int decodecHAlign = 16;
            int decodecWAlign = 16;
            int encodecWAlign = 16;
            int encodecHAlign = 16;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                encodecWAlign = encodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities().getWidthAlignment();
                encodecHAlign = encodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities().getHeightAlignment();

                decodecWAlign = decodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities().getWidthAlignment();
                decodecHAlign = decodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities().getHeightAlignment();

                // Taking the lcm makes the size a multiple of both codecs' alignment. For example,
                // encoder 16 and decoder 2 give 16.
                wAlign = lcm(encodecWAlign, decodecWAlign);
                hAlign = lcm(encodecHAlign, decodecHAlign);

                int alignedWidth;
                int alignedHeight;
                if (oriWidth % wAlign == 0) {
                    alignedWidth = oriWidth;
                } else {
                    // Rounds up to the alignment: 1001 % 16 = 9, so 1001 + 16 - 9 = 1008.
                    alignedWidth = oriWidth + wAlign - (oriWidth % wAlign);
                }
                if (oriHeight % hAlign == 0) {
                    alignedHeight = oriHeight;
                } else {
                    alignedHeight = oriHeight + hAlign - (oriHeight % hAlign);
                }

                // The aligned original size is returned only when the encoder accepts it. A
                // rejection or an exception falls through to the 480 path, using whatever
                // alignment was set by then.
                if(isEncoderSizeSupported(alignedWidth , alignedHeight)){
                    value[0] = alignedWidth;
                    value[1] = alignedHeight;
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (encodec != null) {
                encodec.release();
            }
            if (decodec != null) {
                decodec.release();
            }
        }
        // The fallback sets the short side to 480 and scales the other side, then rounds both up
        // to the alignment. For 4000x3000: newW = round(480 * 4000 / 3000) = 640 and newH = 480,
        // both already multiples of 16.
        int max = 480;
        // 按比例计算短边为 480 的宽高
        int newW = max;
        int newH = max;
        int alignedW, alignedH;
        if (oriWidth >= oriHeight) {
            newW = Math.round((float) (max * oriWidth) / oriHeight);
            newH = max;
        } else {
            newW = max;
            newH = Math.round((float) (max * oriHeight) / oriWidth);
        }
        if (newW % wAlign == 0) {
            alignedW = newW;
        } else {
            alignedW = newW + wAlign - (newW % wAlign);
        }
        if (newH % hAlign == 0) {
            alignedH = newH;
        } else {
            alignedH = newH + hAlign - (newH % hAlign);
        }
        value[0] = alignedW;
        value[1] = alignedH;

    }

    /**
     * @param oriWidth  原图宽度
     * @param oriHeight 原图高度
     * @param temp      缩小后的宽高
     */
    public static void scaleDownSize(int oriWidth, int oriHeight, int[] temp, int max, int min) {
        // When max <= min nothing is written, and temp keeps whatever the caller put in it.
        if (max > min) {
            // Both sides shrink by max/min. With max 5000 and min 2000, the ratio is 2.5 and
            // 3000x4000 becomes 1200x1600.
            float ratio = max / (float) min;
            // Adding 0.5 before floor rounds halves up: 1200.5 becomes 1200 and 1200.6 becomes
            // 1201.
            int w = (int) Math.floor((oriWidth / ratio) + 0.5d);
            int h = (int) Math.floor((oriHeight / ratio) + 0.5d);
            // From API 21 the scaled size is returned unaligned. Below API 21 it is rounded up to
            // multiples of 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                temp[0] = w;
                temp[1] = h;
                return;
            }
            int wAlign = 16;
            int hAlign = 16;
            int alignedWidth;
            int alignedHeight;
            if (w % wAlign != 0) {
                alignedWidth = w + (wAlign - w % wAlign);
            } else {
                alignedWidth = w;
            }
            if (h % hAlign != 0) {
                alignedHeight = h + (hAlign - h % hAlign);
            } else {
                alignedHeight = h;
            }
            temp[0] = alignedWidth;
            temp[1] = alignedHeight;
        }
    }

    /**
     * @param oriWidth  原图宽度
     * @param oriHeight 原图高度
     * @param temp      缩小后的宽高
     */
    public static void scaleDownAndAlign(int oriWidth, int oriHeight, int[] temp, int max, int min) {
        // Unlike scaleDownSize, the original size is written out unchanged when max <= min.
        int w = oriWidth, h = oriHeight,
                alignedW, alignedH;
        if (max > min) {
            float ratio = max / (float) min;
            w = (int) Math.floor((oriWidth / ratio) + 0.5d);
            h = (int) Math.floor((oriHeight / ratio) + 0.5d);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // First aligns to the codecs. If the encoder still rejects that size, the size is
                // replaced by the short-side-480 size from computeAlignedSize480.
                alignSizeToCodec(w, h, temp);
                alignedW = temp[0];
                alignedH = temp[1];
                if(!isEncoderSizeSupported(alignedW , alignedH)){
                    computeAlignedSize480(alignedW, alignedH, temp);
                    alignedW = temp[0];
                    alignedH = temp[1];
                }
                return;
            }
            // Below API 21 both sides are rounded up to multiples of 16, as in scaleDownSize.
            int wAlign = 16;
            int hAlign = 16;
            if (w % wAlign != 0) {
                w = w + wAlign - (w % wAlign);
            }
            if (h % hAlign != 0) {
                h = h + hAlign - (h % hAlign);
            }
        }
        temp[0] = w;
        temp[1] = h;
    }

    /**
     * value[0] : aligned width
     * value[1] : aligned height
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void alignSizeToCodec(int oriWidth, int oriHeight, int[] value) {
        // Precondition: value must hold at least two slots, otherwise a RuntimeException is
        // thrown.
        if (value == null || value.length < 2) {
            throw new RuntimeException("value数组长度要大于等于2");
        }
        // A size the codecs accept is kept as it is, without alignment. It is also kept unaligned
        // when the support check throws, because that check then returns true.
        if(isSizeAndRateSupported(oriWidth, oriHeight)){
            value[0] = oriWidth;
            value[1] = oriHeight;
            return;
        }
        // API 21以后
        int wAlign = 16;
        int hAlign = 16;
        MediaCodec encodec = null;
        MediaCodec decodec = null;
        try {
            encodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            decodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // Without codec info the alignment stays at 16 for both sides.
            if(encodec.getCodecInfo() != null && decodec.getCodecInfo() != null){
                int encodecWAlign = encodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities().getWidthAlignment();
                int encodecHAlign = encodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities().getHeightAlignment();

                int decodecWAlign = decodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities().getWidthAlignment();
                int decodecHAlign = decodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities().getHeightAlignment();

                wAlign = lcm(encodecWAlign, decodecWAlign);
                hAlign = lcm(encodecHAlign, decodecHAlign);
            }

            int alignedWidth;
            int alignedHeight;
            // Rounds each side up to a multiple of its alignment, leaving exact multiples
            // unchanged.
            if (oriWidth % wAlign == 0) {
                alignedWidth = oriWidth;
            } else {
                alignedWidth = oriWidth + wAlign - (oriWidth % wAlign);
            }
            if (oriHeight % hAlign == 0) {
                alignedHeight = oriHeight;
            } else {
                alignedHeight = oriHeight + hAlign - (oriHeight % hAlign);
            }
            value[0] = alignedWidth;
            value[1] = alignedHeight;
        } catch (Exception e) {
            // On failure the same rounding is repeated with whatever alignment was set before the
            // exception, 16 if it happened before the lcm step. This way value is written on every
            // path that does not throw.
            e.printStackTrace();
            int alignedWidth;
            int alignedHeight;
            if (oriWidth % wAlign == 0) {
                alignedWidth = oriWidth;
            } else {
                alignedWidth = oriWidth + wAlign - (oriWidth % wAlign);
            }
            if (oriHeight % hAlign == 0) {
                alignedHeight = oriHeight;
            } else {
                alignedHeight = oriHeight + hAlign - (oriHeight % hAlign);
            }
            value[0] = alignedWidth;
            value[1] = alignedHeight;
        } finally {
            if (encodec != null) {
                encodec.release();
            }
            if (decodec != null) {
                decodec.release();
            }
        }
    }

    /**
     * 解码加载本地图片
     */
    public static Bitmap decodeBitmap(String path) {
        // Returns null when the image size cannot be read.
        Point imageSize = BitmapUtils.getImageSize(path);
        if (imageSize == null) {
            return null;
        }
        int oriWidth = imageSize.x;
        int oriHeight = imageSize.y;
        // 开始加载缩放适度的图片
        Bitmap decodedBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        options.inScaled = true;
        // The pixel diagonal serves as the source density. BitmapFactory scales by inTargetDensity
        // / inDensity and does no scaling while the target stays 0, so images under the limit
        // decode at full size.
        int densityDpi = (int) Math.sqrt(oriWidth * oriWidth + oriHeight * oriHeight);
        options.inDensity = densityDpi;

        if (densityDpi > ImageInfo.MAX_SIZE) {
            int[] temp = new int[2];
            // With a diagonal of 5000 and a limit of 2000, 3000x4000 shrinks to 1200x1600. The
            // target density then becomes that size's diagonal, 2000, so the decode scales by 0.4.
            MediaUtil.scaleDownSize(oriWidth, oriHeight, temp, densityDpi, ImageInfo.MAX_SIZE);
            int targetDensityDpi = (int) Math.sqrt(temp[0] * temp[0] + temp[1] * temp[1]);
            options.inTargetDensity = targetDensityDpi;
        }
        try {
            // Any Throwable, including OutOfMemoryError, is swallowed, and null is returned.
            decodedBitmap = BitmapFactory.decodeFile(path, options);

        } catch (Throwable maybeOutOfMem) {
        }

        return decodedBitmap;
    }

    /**
     * 解码加载本地图片并按角度旋转
     */
    public static Bitmap decodeBitmapRotated(String path, float oriWidth, float oriHeight, int degree) {
        // Leaves a breadcrumb in the Crashlytics log, so a later crash report shows the input size
        // and angle.
        FirebaseCrashlytics.getInstance().log("原图宽：" + oriWidth + "， 高：" + oriHeight+ "， 角度：" + degree);
        // 开始加载缩放适度的图片
        Bitmap decodedBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        options.inScaled = true;
        int densityDpi = (int) Math.sqrt(oriWidth * oriWidth + oriHeight * oriHeight);
        options.inDensity = densityDpi;

        if (densityDpi > ImageInfo.MAX_SIZE) {
            int[] temp = new int[2];
            // On API 21+ the target is codec-aligned. oriWidth and oriHeight are replaced by the
            // scaled size, so the encoder check below tests the size that will actually be
            // decoded.
            MediaUtil.scaleDownAndAlign((int) oriWidth, (int) oriHeight, temp, densityDpi, ImageInfo.MAX_SIZE);
            int targetDensityDpi = (int) Math.sqrt(temp[0] * temp[0] + temp[1] * temp[1]);
            options.inTargetDensity = targetDensityDpi;
            oriWidth = temp[0];
            oriHeight = temp[1];
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // When the encoder rejects the size, the target density is recomputed from the
            // short-side-480 size. inDensity stays the original diagonal, so the decode scales
            // straight from the source.
            if (!isEncoderSizeSupported((int) oriWidth, (int) oriHeight)) {
                int[] temp = new int[2];
                MediaUtil.computeAlignedSize480((int) oriWidth, (int) oriHeight, temp);
                int targetDensityDpi = (int) Math.sqrt(temp[0] * temp[0] + temp[1] * temp[1]);
                options.inTargetDensity = targetDensityDpi;
            }
        }
        // Asks BitmapFactory for a mutable bitmap.
        options.inMutable = true;

        try {
            decodedBitmap = BitmapFactory.decodeFile(path, options);
            if (degree != 0 && decodedBitmap != null) {
                Matrix m = new Matrix();
                m.postRotate(degree);
                // Rotates the whole decoded image about its origin, with filtering turned on.
                Bitmap generatedBitmap = Bitmap.createBitmap(
                        decodedBitmap, 0, 0,
                        decodedBitmap.getWidth(),
                        decodedBitmap.getHeight(), m,
                        true);
                // The source is recycled only when the hash codes differ, so a source instance
                // handed back by createBitmap stays usable.
                if (decodedBitmap.hashCode() != generatedBitmap.hashCode()) {
                    decodedBitmap.recycle();
                }
                decodedBitmap = generatedBitmap;
            }
        } catch (Throwable maybeOutOfMem) {
            // 解码失败时使用备用图片
            decodedBitmap = BitmapUtils.getEmptyBitmap();
        }

        return decodedBitmap;
    }

    private static int readInt32(byte[] data) {
        // Reads a big-endian unsigned 32-bit value into an int. Masking with 0xFF stops sign
        // extension, so bytes 00 00 00 20 give 32. A leading byte of 0x80 or more gives a negative
        // int.
        return (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
    }

    private static long readInt64(byte[] data) {
        // Each byte is widened to long before shifting, so shifts of 32 bits or more keep their
        // bits.
        return (long) (data[0] & 0xFF) << 56 | (long) (data[1] & 0xFF) << 48 | (long) (data[2] & 0xFF) << 40 | (long) (data[3] & 0xFF) << 32
                | (long) (data[4] & 0xFF) << 24 | (long) (data[5] & 0xFF) << 16 | (long) (data[6] & 0xFF) << 8 | (long) (data[7] & 0xFF);
    }

    /**
     * 从 moov/mvhd 中读取时长（秒）
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static float getDurationSeconds(String videoPath) {
        // Holds one box header: a 4-byte big-endian size followed by a 4-byte type.
        byte[] atom = new byte[8];
        long size, timeScale = 0, duration = 0;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(videoPath);
            while (stream.read(atom) != -1) {
                // The top-level moov box is found by its type bytes.
                if (atom[4] == 'm' && atom[5] == 'o' && atom[6] == 'o' && atom[7] == 'v') {
                    // A size field of 1 means a 64-bit size follows the type, so those 8 bytes are
                    // skipped.
                    if (readInt32(atom) == 1) {
                        stream.skip(8);
                    }
                    while (stream.read(atom) != -1) {
                        // Inside moov each child box is checked until mvhd appears.
                        if (atom[4] == 'm' && atom[5] == 'v' && atom[6] == 'h' && atom[7] == 'd') {
                            if (readInt32(atom) == 1) {
                                stream.skip(8);
                            }
                            // Skips the version/flags, creation time and modification time fields
                            // to reach the timescale and the duration. For example, a timescale of
                            // 1000 and a duration of 12500 give 12.5 seconds.
                            stream.skip(12);
                            stream.read(atom, 0, 4);
                            timeScale = readInt32(atom);
                            stream.read(atom, 0, 4);
                            duration = readInt32(atom);
                            stream.skip(80);
                            return (float) duration / timeScale;
                        } else {
                            // A child that is not mvhd is skipped by its declared size minus the 8
                            // header bytes already read.
                            stream.skip(readInt32(atom) - 8L);
                        }
                    }
                    // If moov is scanned without finding mvhd, the outer loop ends and 0 is
                    // returned.
                    break;
                } else {
                    // Other top-level boxes are skipped. A size of 1 reads the 64-bit size and
                    // skips it minus the 16 header bytes. Sizes 0 and 2 to 7 skip only 8 bytes.
                    size = readInt32(atom);
                    if (size < 8) {
                        if (size == 1) {
                            stream.read(atom);
                            size = readInt64(atom);
                            stream.skip(size - 16);
                        } else {
                            stream.skip(8);
                        }
                    } else {
                        stream.skip(size - 8);
                    }
                }
            }
            // When the file ends without a usable mvhd, 0 is logged and returned.
            float time = 0;
            DebugLog.warn("MYJ ", "time--> " + time + " duration--> " + duration + " timeScale---> " + timeScale);
            return time;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an I/O failure, which also yields 0.
        return 0;
    }

    /**
     * @return ms
     */
    public static int getDuration(String audioPath) {
        // Returns milliseconds, delegating to getDurationMs.
        return getDurationMs(audioPath);
    }

    public static String getAudioTitle(Context context, String audioPath) {
        String title = "";
        // A null path or a missing content resolver gives an empty title.
        if (audioPath == null
                || context.getContentResolver() == null) {
            return title;
        }
        String[] proj = {MediaStore.Audio.Media.DISPLAY_NAME};
        Cursor cursor = null;
            // Looks up the row whose DATA column matches the path. Rows are sorted by TITLE_KEY in
            // descending order.
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    , proj, MediaStore.Audio.Media.DATA + " is ?"
                    , new String[]{audioPath}, MediaStore.Audio.Media.TITLE_KEY + " DESC");
        if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // Every row is visited, and the title from the last row wins.
            do {
                String displayName = cursor.getString(0);
                int index = displayName.lastIndexOf(".");
                // Drops the extension and keeps the text before the first "__": "song__12.mp3"
                // becomes "song". A name without a dot makes substring throw.
                title = displayName.substring(0, index).split("__")[0];
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // 查询不到时从路径中取文件名
            String[] strs = audioPath.split(StorageUtils.getMusicDir());
            if (strs[1] != null) {
                title = strs[1];
                int index = title.lastIndexOf(".");
                title = title.substring(0, index).split("__")[0];
            }
        }
        return title;
    }

    /**
     * @return ms
     */
    public static int getDurationMs(String audioPath) {
        // Any failure gives 0. This includes a null path, a source that cannot be opened, and a
        // missing duration that makes parseInt throw.
        if (audioPath == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int duration = 0;
        try {
            retriever.setDataSource(audioPath);
            String audioDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.parseInt(audioDuration);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Release runs on every path, so the retriever's native resources are freed even after
            // a failure.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }

        return duration;
    }

    public static VideoInfo getVideoInfo(String videoPath){
        // path is always set. If parsing stops partway, the fields set before the failure are kept
        // and the later ones stay 0.
        VideoInfo editInfo = new VideoInfo();
        editInfo.path = videoPath;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String degree = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            editInfo.setWidth(Integer.parseInt(width));
            editInfo.setHeight(Integer.parseInt(height));
            // The rotation is stored as a whole number of degrees. frameRate is not set here and
            // stays 0.
            editInfo.setDegree(Integer.parseInt(degree));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }

        return editInfo;
    }

    /**
     * @return 编解码器都支持宽高返回true 任意一个不支持返回false，出现异常时返回true
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isSizeAndRateSupported(int width, int height) {
        // Both codecs are checked at 30 frames per second. The decoder is created only after the
        // encoder query succeeds.
        boolean encodecSupported = false;
        boolean decodecSupported = false;
        MediaCodec encodec = null;
        MediaCodec decodec = null;
        try {
            encodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaCodecInfo.VideoCapabilities encodecCap = encodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities();
            encodecSupported = encodecCap.areSizeAndRateSupported(width , height , 30);
            decodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaCodecInfo.VideoCapabilities decodecCap = decodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities();
            decodecSupported = decodecCap.areSizeAndRateSupported(width , height , 30);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception counts as supported. The finally block still releases whatever was
            // created.
            return true;
        } finally {
            if (encodec != null) {
                encodec.release();
            }
            if (decodec != null) {
                decodec.release();
            }
        }

        return encodecSupported && decodecSupported;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isEncoderSizeSupported(int width, int height) {
        // Checks only the encoder, at 30 frames per second.
        MediaCodec encodec = null;
        try {
            encodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaCodecInfo.VideoCapabilities encodecCap = encodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities();
            return encodecCap.areSizeAndRateSupported(width , height , 30);
        } catch (Exception e) {
            e.printStackTrace();
            // 默认统统支持
        } catch (NoSuchMethodError e){
            e.printStackTrace();
        }
        finally {
            if (encodec != null) {
                encodec.release();
            }
        }
        // Reached only after a caught failure, which counts as supported.
        return true;
    }

    public static String getAudioTitleSafe(Context context, String audioPath) {
        // Turns any exception from getAudioTitle, such as those from a missing dot or directory,
        // into "UNKNOWN".
        try {
            return getAudioTitle(context, audioPath);
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    /**
     * Parcelable holder for audio duration, sample rate and codec name. The no-argument
     * constructor starts them at 0, 0 and "".
     */
    public static class AudioInfo implements Parcelable {
        public long duration;
        public int sampleRate;
        public String codecName;

        public AudioInfo(){
            this.duration = 0;
            this.sampleRate = 0;
            this.codecName = "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the read order in the Parcel constructor: duration,
            // sampleRate, codecName.
            dest.writeLong(this.duration);
            dest.writeInt(this.sampleRate);
            dest.writeString(this.codecName);
        }

        protected AudioInfo(Parcel in) {
            this.duration = in.readLong();
            this.sampleRate = in.readInt();
            this.codecName = in.readString();
        }

        /**
         * The framework uses CREATOR to rebuild instances and arrays from a Parcel.
         */
        public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
            @Override
            public AudioInfo createFromParcel(Parcel source) {
                return new AudioInfo(source);
            }

            @Override
            public AudioInfo[] newArray(int size) {
                return new AudioInfo[size];
            }
        };
    }

    /**
     * Fields are package-private, so getVideoInfo sets path directly. The other fields go through
     * setters.
     */
    public static class VideoInfo implements Parcelable {
        String path;
        int width;
        int height;
        int degree;
        int frameRate;

        /**
         * path starts as null, and degree and frameRate start at their default of 0.
         */
        public VideoInfo(){
            this.width = 0;
            this.height = 0;
        }

        public int getDegree() {
            return degree;
        }

        public int getHeight() {
            return height;
        }

        public String getPath() {
            return path;
        }

        public int getWidth() {
            return width;
        }

        public void setDegree(int degree) {
            this.degree = degree;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is path, width, height, degree, frameRate, and the Parcel constructor must
            // read them back in the same order.
            dest.writeString(this.path);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeInt(this.degree);
            dest.writeInt(this.frameRate);
        }

        protected VideoInfo(Parcel in) {
            this.path = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
            this.degree = in.readInt();
            this.frameRate = in.readInt();
        }

        public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
            @Override
            public VideoInfo createFromParcel(Parcel source) {
                return new VideoInfo(source);
            }

            @Override
            public VideoInfo[] newArray(int size) {
                return new VideoInfo[size];
            }
        };

        @Override
        public String toString() {
            // Prints all five fields under the label EditInfo, for logging.
            return "EditInfo{" +
                    "mPath='" + path + '\'' +
                    ", mWidth=" + width +
                    ", mHeight=" + height +
                    ", mDegree=" + degree +
                    ", mFrameRate=" + frameRate +
                    '}';
        }
    }

}
