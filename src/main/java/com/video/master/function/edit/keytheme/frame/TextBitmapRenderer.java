/*
 * Renders text into bitmaps for theme title frames. The instance path is: construct with a
 * Context, call setTextBean, then call getBitmap. getBitmap picks a font through loadTypeface,
 * lays the bean's text out with a StaticLayout and draws it centred into a new ARGB_8888 bitmap.
 * Most static helpers allocate an ARGB_4444 bitmap of the requested size and pass a fixed font,
 * size and colour to drawCenteredText, which delegates to drawWrappedText. drawWrappedText chooses
 * a line count from the orientation, estimates how many characters fit, and draws a centred layout
 * onto the canvas. measureTextHeight repeats that estimate after rescaling the sizes with
 * scaleToReference, and returns only the layout height.
 */
package com.video.master.function.edit.keytheme.frame;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.utils.DensityUtils;

import java.io.File;

public class TextBitmapRenderer {

  private final Context context;
  /**
   * Must be set before getBitmap, which reads it without a null check.
   */
  private TextBean textBean;

  public TextBitmapRenderer(Context context) {
    this.context = context;
  }

  public void setTextBean(TextBean textBean) {
    this.textBean = textBean;
  }

  /**
   * Draws the bean's text in its font, centred and wrapped. A bean with a size is drawn into that
   * size with the text shrunk to fit; a bean without one gets a bitmap measured around the text at
   * 36dp. Two colours give a top-to-bottom gradient, one colour a flat fill.
   */
  public Bitmap getBitmap() {
    // An empty text falls back to the style name, and a null result becomes an empty string so the
    // layout always receives a non-null CharSequence.
    String text = TextUtils.isEmpty(textBean.getText()) ? textBean.getStyleName() : textBean.getText();
    if (text == null) {
      text = "";
    }
    TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    paint.setTypeface(loadTypeface(context, textBean));
    // The padding is kept on every side, so the usable box is width minus 2·padding by height
    // minus 2·padding.
    int padding = DensityUtils.dpToPx(context, 6);
    int width = textBean.getWidth();
    int height = textBean.getHeight();
    StaticLayout layout;
    if (width > 0 && height > 0) {
      // The search starts at half the box height and shrinks the size by 10% per pass until the
      // layout fits the padded box or the size reaches 4 or less. For height 200 it tries 100, 90,
      // 81 and so on. The layout kept is the one built before the last shrink.
      float size = height / 2f;
      do {
        paint.setTextSize(size);
        // Math.max(1, …) keeps the wrap width positive when the padding is wider than the bitmap.
        layout = new StaticLayout(text, paint, Math.max(1, width - padding * 2), Alignment.ALIGN_CENTER, 1.0f, 0f, false);
        size *= 0.9f;
      } while (size > 4 && (layout.getHeight() > height - padding * 2 || widestLine(layout) > width - padding * 2));
    } else {
      paint.setTextSize(DensityUtils.dpToPx(context, 36));
      // The desired width is the widest paragraph unwrapped, so the layout breaks only at the
      // text's own newlines and the bitmap is sized around it.
      int textWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
      layout = new StaticLayout(text, paint, Math.max(1, textWidth), Alignment.ALIGN_CENTER, 1.0f, 0f, false);
      width = textWidth + padding * 2;
      height = layout.getHeight() + padding * 2;
    }
    int[] colors = textBean.getColors();
    if (colors != null && colors.length > 1) {
      // The gradient runs over the layout's height in layout coordinates, because the canvas is
      // translated to the layout's origin before drawing. Colours after the first two are ignored.
      paint.setShader(new LinearGradient(0, 0, 0, layout.getHeight(), colors[0], colors[1], Shader.TileMode.CLAMP));
    } else {
      paint.setColor(colors != null && colors.length == 1 ? colors[0] : Color.WHITE);
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.translate((width - layout.getWidth()) / 2f, (height - layout.getHeight()) / 2f);
    layout.draw(canvas);
    return bitmap;
  }

  /**
   * StaticLayout.getWidth returns the wrap width rather than the inked width, so the real line
   * widths are needed to detect horizontal overflow.
   */
  private static float widestLine(StaticLayout layout) {
    float widest = 0;
    for (int i = 0; i < layout.getLineCount(); i++) {
      widest = Math.max(widest, layout.getLineWidth(i));
    }
    return widest;
  }

  /**
   * A downloaded font file wins; otherwise the font is looked up in the assets, and the default
   * typeface stands in when there is none.
   */
  public static Typeface loadTypeface(Context context, TextBean bean) {
    // isFile guards against a missing or stale path. An asset that fails to load gives the default
    // typeface instead of an exception.
    if (bean.getFontPath() != null && new File(bean.getFontPath()).isFile()) {
      return Typeface.createFromFile(bean.getFontPath());
    }
    if (bean.getFontFileName() != null) {
      try {
        return Typeface.createFromAsset(context.getAssets(), bean.getFontFileName());
      } catch (RuntimeException e) {
        return Typeface.DEFAULT;
      }
    }
    return Typeface.DEFAULT;
  }

  public static Bitmap createBoldTitleBitmap(String text, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
    Canvas canvas = new Canvas(bitmap);

    Bitmap innerBitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
    // The plate is filled black first, because the DST_OUT paint clears the destination wherever
    // glyphs are drawn. This leaves transparent letters cut out of an opaque plate.
    canvas.drawColor(Color.BLACK);
    TextPaint paint = drawCenteredText(text, canvas, width, height, 44, 50, -1, Color.BLACK, "Montserrat-Bold.ttf", PorterDuff.Mode.DST_OUT);

    canvas.drawBitmap(innerBitmap, 0, 0, paint);
    return bitmap;
  }

  public static Bitmap createKroftsmannBitmap(String text, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
    Canvas canvas = new Canvas(bitmap);

    // The sizes passed by these presets are raw pixels, and maxEnd -1 means the character limit
    // comes from the estimate in drawWrappedText.
    drawCenteredText(text, canvas, width, height, 66, 25, -1, 0xFFBCE208, "Kroftsmann.ttf", null);
    return bitmap;
  }

  public static Bitmap createBlackBloxxBitmap(String text, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
    Canvas canvas = new Canvas(bitmap);
    Bitmap innerBitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
    canvas.drawColor(Color.BLACK);
    TextPaint paint = drawCenteredText(text, canvas, width, height, 42, 50, -1, Color.BLACK, "BorisBlackBloxx.ttf", PorterDuff.Mode.DST_OUT);
    canvas.drawBitmap(innerBitmap, 0, 0, paint);

    // The caller owns the returned bitmap, while the temporary one is released here.
    innerBitmap.recycle();
    return bitmap;
  }

  public static Bitmap createGligothBitmap(String text, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
    Canvas canvas = new Canvas(bitmap);

    drawCenteredText(text, canvas, width, height, 70, 50, -1, Color.WHITE, "gligoth.ttf", null);
    return bitmap;
  }

  public static Bitmap createMontserratBitmap(String text, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
    Canvas canvas = new Canvas(bitmap);
    drawCenteredText(text, canvas, width, height, 48, 50, -1, Color.WHITE, "Montserrat-Bold.ttf", null);
    return bitmap;
  }

  public static Bitmap createTextBitmap(String text, int width, int height, int textSize, int horizontalMargin,
                                        int maxEnd, int textColor, String font, PorterDuff.Mode xfermode) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
    Canvas canvas = new Canvas(bitmap);

    drawCenteredText(text, canvas, width, height, textSize, horizontalMargin, maxEnd, textColor, font, xfermode);
    return bitmap;
  }

  public static Bitmap createMagnoliaBitmap(String text, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
    Canvas canvas = new Canvas(bitmap);

    drawCenteredText(text, canvas, width, height, 44, 50, -1, Color.WHITE, "Magnolia-Script.otf", null);
    return bitmap;
  }

  public static TextPaint drawCenteredText(String text, Canvas canvas, int width, int height, int textSize,
                                           int horizontalMargin, int maxEnd, int textColor, String font, PorterDuff.Mode xfermode) {

    // lineCount 0 tells drawWrappedText to choose the line count itself.
    return drawWrappedText(text, canvas, width, height, textSize, horizontalMargin, maxEnd, textColor,
        font, xfermode, 0);
  }

  public static TextPaint drawWrappedText(String text, Canvas canvas, int width, int height, int textSize,
                                          int horizontalMargin, int maxEnd, int textColor, String font, PorterDuff.Mode xfermode,
                                          int lineCount) {
    if (lineCount == 0) {
      // Portrait or square frames allow 5 lines and landscape frames allow 2.
      lineCount = width <= height ? 5 : 2;
    }

    TextPaint textPaint = new TextPaint();
    textPaint.setColor(textColor);
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.createFromAsset(WowApplication.getApp().getAssets(), font));
    if (xfermode != null) {
      textPaint.setXfermode(new PorterDuffXfermode(xfermode));
    }

    float textWidth = width - (horizontalMargin * 2);

    // 按可用宽度和行数估算最多排版的字符数
    float textLength = textPaint.measureText(text);
    // Characters that fit ≈ length × available width × lines ÷ full text width, minus 4 as slack.
    // For 20 chars measuring 400px, width 1080 and margin 50: 20×980×5/400 − 4 = 241, capped below
    // to 20.
    int lineChar = (int) ((text.length() * textWidth * lineCount) / textLength) - 4;
    if (text.length() < lineChar) {
      lineChar = text.length();
    }
    // A non-negative maxEnd replaces the estimate entirely.
    lineChar = (maxEnd > -1 ? maxEnd : lineChar);

    String inputText = text;
    if (TextUtils.isEmpty(text)) {
      lineChar = 0;
      inputText = "";
      textWidth = 0;
    }
    // end is the index into the text where layout stops, so characters past it are dropped. A
    // non-positive limit becomes Integer.MAX_VALUE instead of an empty range.
    int end = lineChar <= 0 ? Integer.MAX_VALUE : lineChar;
    StaticLayout staticLayout;
    try {
      staticLayout = new StaticLayout(inputText, 0, end, textPaint, (int) textWidth, Alignment.ALIGN_CENTER, 1.0f,
          0.0f, false);

    } catch (Exception e) {
      // On failure nothing is drawn, the inputs are logged to Crashlytics, and the paint is still
      // returned.
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().log("一键主题的片头文字生成蹦了，e = " + e.toString()
          + ", inputText = " + inputText + ", end = " + end + ", textWidth = " + textWidth);
      return textPaint;
    }
    final int contentHeight = staticLayout.getHeight();
    final int marginTop = (height - contentHeight) / 2;
    // save and restore keep the centring translate from leaking into later draws on the same
    // canvas. The x offset works out to horizontalMargin, or width/2 for empty text.
    canvas.save();
    canvas.translate((width - textWidth) / 2.0f, marginTop);
    staticLayout.draw(canvas);
    canvas.restore();
    return textPaint;
  }

  public static int measureTextHeight(String text, Canvas canvas, int width, int height, int textSize,
                                      int horizontalMargin, int maxEnd, int textColor, String font, PorterDuff.Mode xfermode) {
    int lineCount;
    lineCount = width <= height ? 5 : 2;
    // Sizes are given relative to a 1920 reference, scaled to the frame's longer side, then
    // treated as dp. Callers using the raw-pixel presets, such as measureKroftsmannHeight,
    // therefore measure a differently sized layout than the one drawn.
    textSize = (DensityUtils.dpToPx(WowApplication.getApp(), scaleToReference(width, height, textSize)));
    horizontalMargin = DensityUtils.dpToPx(WowApplication.getApp(), scaleToReference(width, height, horizontalMargin));

    TextPaint textPaint = new TextPaint();
    textPaint.setColor(textColor);
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.createFromAsset(WowApplication.getApp().getAssets(), font));
    if (xfermode != null) {
      textPaint.setXfermode(new PorterDuffXfermode(xfermode));
    }

    float textWidth = width - (horizontalMargin * 2);

    // 按可用宽度和行数估算最多排版的字符数
    float textLength = textPaint.measureText(text);
    int lineChar = (int) ((text.length() * textWidth * lineCount) / textLength) - 4;
    if (text.length() < lineChar) {
      lineChar = text.length();
    }
    lineChar = (maxEnd > -1 ? maxEnd : lineChar);

    String inputText = text;
    if (TextUtils.isEmpty(text)) {
      lineChar = 0;
      inputText = "";
      textWidth = 0;
    }
    int end = lineChar <= 0 ? Integer.MAX_VALUE : lineChar;
    StaticLayout staticLayout;
    try {
      staticLayout = new StaticLayout(inputText, 0, end, textPaint, (int) textWidth, Alignment.ALIGN_CENTER, 1.0f,
          0.0f, false);
    } catch (Exception e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().log("一键主题的片头文字生成蹦了，e = " + e.toString()
          + ", inputText = " + inputText + ", end = " + end + ", textWidth = " + textWidth);
      // A failed layout reports a height of 0.
      return 0;
    }
    return staticLayout.getHeight();
  }

  public static int measureKroftsmannHeight(String text, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
    Canvas canvas = new Canvas(bitmap);

    // The bitmap and canvas exist only to satisfy measureTextHeight's signature, and nothing is
    // drawn on them.
    return measureTextHeight(text, canvas, width, height, 66, 25, -1, 0xFFBCE208, "Kroftsmann.ttf", null);
  }

  public static int scaleToReference(int width, int height, int size) {
    // 以1920为基准，按宽高中较长的一边等比缩放尺寸
    int ref;
    if (width > height) {
      ref = width;
    } else {
      ref = height;
    }
    // The multiplication happens before the integer division, which keeps the precision. For
    // 1280x720 and size 66 the result is 66×1280/1920 = 44; square frames use the height, which
    // gives the same value.
    return size * ref / 1920;
  }
}
