/*
 * A movable sticker view over the video: a framed content image inset by half a handle on each
 * side, with a delete handle at the top-start corner and a rotate-and-scale handle at the
 * bottom-end corner, both shown only while selected. onTouchEvent records each gesture in flags.
 * Once past a small threshold it moves the view by raw screen deltas, or it rotates and scales the
 * view around its screen centre, and it calls the listener on down and on up or cancel.
 * updatePlayTime swaps frames of dynamic stickers, and buildTextStyles turns the current image and
 * scale into styles for a time range.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.video.master.function.edit.text.bean.DynamicStickerBean;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.bean.TextStyle;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频上的一个贴纸：拖动移动，拖右下角手柄旋转缩放，点左上角手柄删除。
 * 触摸按下时回调 onTouching(widget, 1)，抬起时回调 onTouching(widget, 0)。
 */
public class TextStickerWidget extends FrameLayout {

    public interface OnTouchingListener {
        void onTouching(TextStickerWidget widget, int touchStatus);
    }

    /**
     * Frame time of dynamic stickers, 25 frames a second like the sticker grid.
     */
    private static final int FRAME_MS = 40;

    protected final ImageView contentView;
    private final ImageView deleteHandle;
    private final ImageView rotateHandle;
    /**
     * 24dp in pixels: each handle's side and also the total inset of the content, so the content
     * is handleSize narrower and shorter than the widget.
     */
    protected final int handleSize;
    protected TextBean textBean;
    private OnTouchingListener touchingListener;

    private boolean selecting;
    private boolean touching;
    private boolean moving;
    private boolean rotating;
    private boolean zooming;
    /**
     * Set when a down lands on the visible delete handle; it blocks dragging until the gesture
     * ends.
     */
    private boolean deleteHit;
    private boolean editEnd;
    private boolean hadScale;
    /**
     * Current uniform scale, mirrored into scaleX and scaleY; a drag on the rotate handle keeps it
     * between 0.5 and 3.
     */
    private float scale = 1f;
    /**
     * Index of the frame shown now, or -1 for none, so showFrame decodes a file only when the
     * index changes.
     */
    private int frameIndex = -1;

    protected int surfaceWidth;
    protected int surfaceHeight;
    protected int screenWidth;
    protected int screenHeight;

    /**
     * Last finger position in raw screen coordinates, which stay steady while the view itself
     * moves, unlike event.getX.
     */
    private float lastRawX;
    private float lastRawY;
    private double startAngle;
    private double startDistance;
    private float startScale;
    private float startRotation;

    public TextStickerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleSize = DensityUtils.dpToPx(context, 24);
        contentView = new ImageView(context);
        contentView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentView.setBackgroundResource(R.drawable.sticker_frame);
        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A margin of half a handle on each side puts each handle's centre on a corner of the
        // content.
        contentParams.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        addView(contentView, contentParams);
        deleteHandle = addHandle(context, Gravity.TOP | Gravity.START);
        rotateHandle = addHandle(context, Gravity.BOTTOM | Gravity.END);
        setSelecting(false);
    }

    private ImageView addHandle(Context context, int gravity) {
        ImageView handle = new ImageView(context);
        handle.setImageResource(R.drawable.sticker_handle);
        addView(handle, new LayoutParams(handleSize, handleSize, gravity));
        return handle;
    }

    public void setSurfaceSize(int surfaceWidth, int surfaceHeight, int screenWidth, int screenHeight) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Shows the sticker's image: a drawable, the first frame of a dynamic sticker, the icon file, or a
     * collage's photo file.
     */
    public void setTextBean(TextBean textBean) {
        this.textBean = textBean;
        // Reset so that showFrame(0) below decodes even when the previous bean was also showing
        // frame 0.
        frameIndex = -1;
        // A nonzero resId wins over every other source; when no source matches, the previous image
        // stays shown.
        if (textBean.getResId() != 0) {
            contentView.setImageResource(textBean.getResId());
        } else if (textBean instanceof DynamicStickerBean && !((DynamicStickerBean) textBean).getFrames().isEmpty()) {
            showFrame(0);
        } else if (textBean.getIconPath() != null) {
            contentView.setImageBitmap(BitmapFactory.decodeFile(textBean.getIconPath()));
        } else if (textBean.getImagePath() != null) {
            contentView.setImageBitmap(BitmapFactory.decodeFile(textBean.getImagePath()));
        }
    }

    public TextBean getTextBean() {
        return textBean;
    }

    public View getContentView() {
        return contentView;
    }

    public void setTouchingListener(OnTouchingListener touchingListener) {
        this.touchingListener = touchingListener;
    }

    /**
     * A selected sticker shows its frame and both handles.
     */
    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
        int visibility = selecting ? VISIBLE : INVISIBLE;
        deleteHandle.setVisibility(visibility);
        rotateHandle.setVisibility(visibility);
        contentView.setActivated(selecting);
    }

    public boolean getSelecting() {
        return selecting;
    }

    public boolean isTouching() {
        return touching;
    }

    public boolean isMoving() {
        return moving;
    }

    public boolean isRotating() {
        return rotating;
    }

    public boolean isZooming() {
        return zooming;
    }

    public boolean isDeleteHit() {
        return deleteHit;
    }

    /**
     * While editing has ended the sticker takes no touches.
     */
    public void setEditEnd(boolean editEnd) {
        this.editEnd = editEnd;
    }

    public void resetTouchState() {
        touching = false;
        moving = false;
        rotating = false;
        zooming = false;
        deleteHit = false;
    }

    /**
     * Multiplies the current scale by ratio; the sticker scales about its centre.
     */
    public void setScale(float ratio) {
        // There is no clamp here, unlike a drag on the rotate handle; a scale of 1.2 with a ratio
        // of 0.5 becomes 0.6.
        applyScale(scale * ratio);
    }

    private void applyScale(float value) {
        scale = value;
        setScaleX(value);
        setScaleY(value);
    }

    public float getScale() {
        return scale;
    }

    public void setHadScale(boolean hadScale) {
        this.hadScale = hadScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so the parent can handle it.
        if (editEnd) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // The delete handle is checked first, and either handle counts only while
                // selected, since hidden handles must not react.
                if (selecting && hit(deleteHandle, event)) {
                    deleteHit = true;
                } else if (selecting && hit(rotateHandle, event)) {
                    rotating = true;
                    zooming = true;
                    // Angle and distance are measured from the sticker's screen centre, so later
                    // moves rotate and scale about that centre.
                    startAngle = angleTo(event);
                    startDistance = distanceTo(event);
                    startScale = scale;
                    startRotation = getRotation();
                }
                if (touchingListener != null) {
                    touchingListener.onTouching(this, 1);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotating) {
                    // Rotation follows the change in finger angle: going from 30 to 75 degrees
                    // adds 45 to the rotation held at down.
                    setRotation((float) (startRotation + angleTo(event) - startAngle));
                    if (startDistance > 0) {
                        // Scale follows the distance ratio, clamped to 0.5 to 3: from a start
                        // scale of 1, a distance going from 100 to 150 px gives 1.5, and 100 to
                        // 400 px gives 3. The check above avoids a division by zero when the down
                        // lands exactly on the centre.
                        applyScale(Math.max(0.5f, Math.min(3f, (float) (startScale * distanceTo(event) / startDistance))));
                        hadScale = true;
                    }
                } else if (!deleteHit && event.getPointerCount() == 1) {
                    float dx = event.getRawX() - lastRawX;
                    float dy = event.getRawY() - lastRawY;
                    // Nothing moves until the sum of the absolute deltas passes a quarter handle,
                    // 18 px with a 72 px handle. The last position is not updated before that, so
                    // small moves add up; once moving, every move shifts the view.
                    if (moving || Math.abs(dx) + Math.abs(dy) > handleSize / 4f) {
                        moving = true;
                        setX(getX() + dx);
                        setY(getY() + dy);
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener runs before the flags are cleared, so it can still read
                // isDeleteHit, isMoving and the other flags for this gesture.
                if (touchingListener != null) {
                    touchingListener.onTouching(this, 0);
                }
                resetTouchState();
                return true;
            default:
                return true;
        }
    }

    private static boolean hit(View handle, MotionEvent event) {
        // Event coordinates are in this view's own space, the same space as a child's left, top,
        // right and bottom.
        return event.getX() >= handle.getLeft() && event.getX() <= handle.getRight()
                && event.getY() >= handle.getTop() && event.getY() <= handle.getBottom();
    }

    /**
     * Centre of the sticker in screen coordinates; rotation and scale keep it in place.
     */
    private float[] screenCenter() {
        int[] parent = new int[2];
        ((View) getParent()).getLocationOnScreen(parent);
        // getX and getWidth ignore scale and rotation, which pivot on the view's centre by
        // default, so this point matches the centre seen on screen.
        return new float[]{parent[0] + getX() + getWidth() / 2f, parent[1] + getY() + getHeight() / 2f};
    }

    private double angleTo(MotionEvent event) {
        float[] center = screenCenter();
        return Math.toDegrees(Math.atan2(event.getRawY() - center[1], event.getRawX() - center[0]));
    }

    private double distanceTo(MotionEvent event) {
        float[] center = screenCenter();
        return Math.hypot(event.getRawX() - center[0], event.getRawY() - center[1]);
    }

    /**
     * Dynamic stickers show the frame for the play time inside their range, looping.
     */
    public void updatePlayTime(int realTimeMs, int startTime, int endTime) {
        // Play times outside the sticker's range leave the current frame as it is.
        if (!(textBean instanceof DynamicStickerBean) || realTimeMs < startTime || realTimeMs > endTime) {
            return;
        }
        List<String> frames = ((DynamicStickerBean) textBean).getFrames();
        if (!frames.isEmpty()) {
            // Frames advance every FRAME_MS and wrap: with a start of 1000 ms and 10 frames, play
            // time 1250 gives 250 / 40 = 6, frame 6, and 1500 gives 12 % 10, frame 2.
            showFrame((realTimeMs - startTime) / FRAME_MS % frames.size());
        }
    }

    private void showFrame(int index) {
        if (index != frameIndex) {
            frameIndex = index;
            contentView.setImageBitmap(BitmapFactory.decodeFile(((DynamicStickerBean) textBean).getFrames().get(index)));
        }
    }

    /**
     * The sticker as it will be burnt into the video between startTime and endTime: its image at
     * the current scale (one style per frame for dynamic stickers, in frame order). Position,
     * rotation and sizes are filled in by the caller.
     */
    public List<TextStyle> buildTextStyles(long startTime, long endTime) {
        // The output size is the unscaled content size times scale, at least 1 px because a
        // zero-size bitmap cannot be created; content 200 px wide at scale 1.5 gives 300 px.
        int width = Math.max(1, Math.round(contentWidth() * scale));
        int height = Math.max(1, Math.round(contentHeight() * scale));
        List<Bitmap> images = new ArrayList<>();
        if (textBean instanceof DynamicStickerBean && !((DynamicStickerBean) textBean).getFrames().isEmpty()) {
            for (String path : ((DynamicStickerBean) textBean).getFrames()) {
                Bitmap frame = BitmapFactory.decodeFile(path);
                // Frames that fail to decode are skipped, so a dynamic sticker can give fewer
                // styles than it has frames.
                if (frame != null) {
                    images.add(Bitmap.createScaledBitmap(frame, width, height, true));
                }
            }
        } else if (contentView.getDrawable() != null) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Drawable drawable = contentView.getDrawable();
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            images.add(bitmap);
        }
        List<TextStyle> styles = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            TextStyle style = new TextStyle();
            style.setBitmap(images.get(i));
            // Every style spans the same time range; order keeps the frame order, and the layer
            // index is the number of images.
            style.setFrames(new long[]{startTime, endTime});
            style.setOrder(i);
            style.setLayerIndex(images.size());
            style.setScaleX(scale);
            styles.add(style);
        }
        return styles;
    }

    private int contentWidth() {
        // Uses the laid-out content width, else the layout width minus handleSize (the content's
        // two half-handle margins), else the bean's stored width, which covers a sticker not yet
        // laid out.
        return contentView.getWidth() > 0 ? contentView.getWidth() : getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width - handleSize : textBean.getWidth();
    }

    private int contentHeight() {
        return contentView.getHeight() > 0 ? contentView.getHeight() : getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height - handleSize : textBean.getHeight();
    }
}
