/*
 * Runs the overlay layer, sized to the video surface, where the user drops and drags animated GIF
 * stickers during video editing. VideoEditActivity sends touches to handleTouchEvent once
 * onActivityCreated registers this fragment. A DOWN inside the video area has placeGifAt create a
 * MagicGifImageView, size it, anchor it at the finger and add it to the root layout. MOVE events
 * are clamped to the video area and passed to that view, and UP pauses the player and marks the
 * magic edit. Shared state sits in the MagicViewManager singleton: its mirrored flag follows
 * playback callbacks here, and its reversed flag is held between a placement and the gesture's
 * end. setDisplayIndex replays placed GIFs against playback time, and the sample methods manage
 * one centred preview.
 */
package com.video.master.function.edit.magic;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.zalmevik.video.master.R;

public class GifFragment extends VideoEditBaseFragment implements VideoEditActivity.TouchInterceptor {
    private VideoEditActivity activity;

    /**
     * The GIF placed by the current gesture; it is null when the last DOWN fell outside
     * touchBounds, and it keeps pointing at the last placed view after UP.
     */
    private MagicGifImageView touchGif;
    /**
     * Centred preview built by showSample; setDisplayIndex skips it so playback time never drives
     * it.
     */
    private MagicGifImageView sampleGif;
    private Toast selectToast;
    private Toast endToast;
    private int surfaceViewWidth;
    private int surfaceViewHeight;
    private int screenWidth;
    private int screenHeight;
    private int videoWidth;
    private int videoHeight;
    private View rootView;
    /**
     * Screen-space rectangle of the surface, assumed centred on the screen; DOWN events outside it
     * are not handled and MOVE events are clamped to it.
     */
    private Rect touchBounds;
    /**
     * Extra size factor applied only to GIFs placed after setScaleFactor runs; the sample preview
     * scales itself through scaleSample instead.
     */
    private float scale = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_magic_gif, container, false);
        activity = (VideoEditActivity) getActivity();
        Context context = activity.getApplicationContext();
        videoWidth = getArguments().getInt("VideoWidth");
        videoHeight = getArguments().getInt("VideoHeight");
        endToast = Toast.makeText(context, context.getResources().getString(R.string.magic_paint_end_tips), Toast.LENGTH_SHORT);
        // Runs after rootView is inflated, because setSurfaceAndScreenSize resizes rootView and
        // builds touchBounds, which handleTouchEvent reads on the first DOWN.
        setSurfaceAndScreenSize(getArguments().getInt("SurfaceViewWidth"), getArguments().getInt("SurfaceViewHeight"), getArguments().getInt("ScreenWidth"), getArguments().getInt("ScreenHeight"));
        selectToast = Toast.makeText(activity, activity.getResources().getString(R.string.magic_paint_select_tips), Toast.LENGTH_SHORT);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment so the activity forwards touches to handleTouchEvent; it needs
        // `activity`, which onCreateView has already set.
        activity.setBottomTouchListener(this);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // The mirrored flag is cleared on prepare and stop and raised when playback starts, so
        // handleTouchEvent uses it to tell playing from paused.
        MagicViewManager.getInstance().setMirrored(false);
    }

    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
        MagicViewManager.getInstance().setMirrored(true);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        MagicViewManager.getInstance().setMirrored(false);
    }

    /**
     * Returns true when the event is consumed here. The manager's reversed flag marks a placement
     * in progress: it is set when a DOWN places a GIF and cleared on UP. So an UP with no
     * placement, or a second DOWN during one, is ignored.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        // Touches are left to the progress bar while it is seeking, so dragging the timeline never
        // places a sticker.
        if (getProgressFragment().isSeeking()) {
            return false;
        }
        if (!MagicViewManager.getInstance().isReversed() && ev.getAction() == MotionEvent.ACTION_UP) {
            return false;
        }
        if (MagicViewManager.getInstance().isReversed() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        // While playing, a new DOWN only shows a tip and is consumed; only the UP that closes an
        // earlier placement is handled.
        if (MagicViewManager.getInstance().isMirrored()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // The select tip shows only when no paint is chosen and the toast exists;
                // otherwise control falls through to the end tip.
                if (MagicViewManager.getInstance().getCurrentPaint() == null) {
                    if (selectToast != null) {
                        selectToast.show();
                        return true;
                    }
                }
                endToast.show();
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Ends the gesture the same way as the paused UP branch: the view stops recording,
                // playback pauses, the edit is marked and the reversed flag is cleared.
                if (touchGif != null) {
                    touchGif.onTouchEvent(ev);
                    getPlayerFragment().pausePlayerAndTimer();
                    getEditController().getMagicViewFragment().markMagicEdited();
                    MagicViewManager.getInstance().setReversed(false);
                    return true;
                }
            }
        } else {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // A DOWN outside the video area drops the current GIF reference and returns
                    // false so the activity can handle the touch itself.
                    if (ev.getRawX() < touchBounds.left || ev.getRawX() > touchBounds.right || ev.getRawY() < touchBounds.top || ev.getRawY() > touchBounds.bottom) {
                        touchGif = null;
                        return false;
                    }
                    // The reversed flag is set only when a GIF was really placed, and the DOWN is
                    // then forwarded so the view starts recording and animating. The event is
                    // consumed either way.
                    if (placeGifAt(ev.getRawX(), ev.getRawY())) {
                        getEditController().getMagicViewFragment().applyMagicEdits();
                        MagicViewManager.getInstance().setReversed(true);
                        touchGif.onTouchEvent(ev);
                    }
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (touchGif != null) {
                        // Once the view reports that its one pass ended, further drags are
                        // consumed without moving it.
                        if (touchGif.isOnceEnd()) {
                            return true;
                        }
                        // keep the dragged point inside the video area
                        if (ev.getRawY() < touchBounds.top) {
                            // If Y leaves the area both axes are clamped, and if only X leaves,
                            // only X is. With bounds (0,240,1080,1680), a move to (1200,100) is
                            // replaced by an event at (1080,240).
                            ev = MotionEvent.obtain(
                                    ev.getDownTime(),
                                    ev.getEventTime(),
                                    ev.getAction(),
                                    ev.getRawX() < touchBounds.left ? touchBounds.left :
                                            ev.getRawX() > touchBounds.right ? touchBounds.right : ev.getRawX(),
                                    touchBounds.top,
                                    ev.getMetaState());
                        } else if (ev.getRawY() > touchBounds.bottom) {
                            ev = MotionEvent.obtain(
                                    ev.getDownTime(),
                                    ev.getEventTime(),
                                    ev.getAction(),
                                    ev.getRawX() < touchBounds.left ? touchBounds.left :
                                            ev.getRawX() > touchBounds.right ? touchBounds.right : ev.getRawX(),
                                    touchBounds.bottom,
                                    ev.getMetaState());
                        } else if (ev.getRawX() < touchBounds.left) {
                            ev = MotionEvent.obtain(
                                    ev.getDownTime(),
                                    ev.getEventTime(),
                                    ev.getAction(),
                                    touchBounds.left,
                                    ev.getRawY(),
                                    ev.getMetaState());
                        } else if (ev.getRawX() > touchBounds.right) {
                            ev = MotionEvent.obtain(
                                    ev.getDownTime(),
                                    ev.getEventTime(),
                                    ev.getAction(),
                                    touchBounds.right,
                                    ev.getRawY(),
                                    ev.getMetaState());
                        }
                        touchGif.onTouchEvent(ev);
                        return true;
                    }
                    break;
                }
                // Same order as the playing branch, but the view gets the UP after the edit is
                // marked, and its once-ended flag is reset for the next placement.
                case MotionEvent.ACTION_UP: {
                    if (touchGif != null) {
                        getPlayerFragment().pausePlayerAndTimer();
                        MagicViewManager.getInstance().setReversed(false);
                        getEditController().getMagicViewFragment().markMagicEdited();
                        touchGif.onTouchEvent(ev);
                        touchGif.setOnceEnd(false);
                        return true;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when a GIF view was created, sized from its current bitmap and added to
     * rootView at the touch point. Size is bitmap size × config scale × `scale`, so a 200×100
     * bitmap with both scales at 1 gives a 200×100 view.
     */
    private boolean placeGifAt(float x, float y) {
        touchGif = MagicViewManager.getInstance().createView(false);
        if (touchGif == null) {
            if (selectToast != null) {
                selectToast.show();
            }
            return false;
        }
        // The view needs surface, screen and video sizes before it records positions, since
        // buildFrames converts them from surface to video pixels.
        touchGif.setSizes(surfaceViewWidth, surfaceViewHeight, screenWidth, screenHeight, videoWidth, videoHeight);
        MagicPenConfig bean = MagicViewManager.getInstance().getCurrentConfig();
        if (activity != null) {
            if (touchGif == null) {
                Toast.makeText(activity, activity.getResources().getString(R.string.magic_paint_select_tips), Toast.LENGTH_SHORT).show();
                return false;
            }
            BitmapDrawable bitmapDrawable = (BitmapDrawable) touchGif.getDrawable();
            if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
                int width = (int) (bitmapDrawable.getBitmap().getWidth() * bean.getScale() * scale);
                int height = (int) (bitmapDrawable.getBitmap().getHeight() * bean.getScale() * scale);
                touchGif.setScale(scale);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.START);
                touchGif.setLayoutParams(layoutParams);
                ((ViewGroup) rootView).addView(touchGif, layoutParams);
                boolean needSub = activity instanceof VideoEditActivity;
                // Converts screen coordinates to rootView coordinates by removing the centring
                // margin. With a 1920-tall screen and 1440-tall surface, the margin is 240, so a
                // touch at y 1000 becomes 760.
                x -= (int) ((screenWidth - surfaceViewWidth) / 2);
                y -= (int) ((screenHeight - surfaceViewHeight) / 2);
                // The touch location sets which point of the GIF sits under the finger. For
                // CENTER, a 200×100 GIF touched at (500,760) is placed at (400,710). For
                // BOTTOM_RIGHT it is placed at (300,660), so the finger is at its bottom-right
                // corner.
                switch (bean.getTouchLoc()) {
                    case BOTTOM_RIGHT:
                        touchGif.setX(x - width);
                        touchGif.setY(y - height);
                        break;
                    case BOTTOM_CENTER_HORIZONTAL:
                        touchGif.setX(x - width / 2);
                        touchGif.setY(y - height);
                        break;
                    case CENTER_VERTICAL:
                        touchGif.setX(x);
                        touchGif.setY(y - height / 2);
                        break;
                    case CENTER_HORIZONTAL:
                        touchGif.setX(x - width / 2);
                        touchGif.setY(y);
                        break;
                    case CENTER:
                        touchGif.setX(x - width / 2);
                        touchGif.setY(y - height / 2);
                        break;
                    case BOTTOM:
                        touchGif.setX(x);
                        touchGif.setY(y - height);
                        break;
                    case NONE:
                        touchGif.setX(x);
                        touchGif.setY(y);
                        break;
                    case RIGHT:
                        touchGif.setX(x - width);
                        touchGif.setY(y);
                        break;
                }

            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 重新设置大小
     */
    public void setSurfaceAndScreenSize(int surfaceViewWidth, int surfaceViewHeight, int screenWidth, int screenHeight) {

        // Ignored until the fragment is attached, because rootView and its layout params are
        // needed below.
        if (!isAdded()) {
            return;
        }
        this.surfaceViewWidth = surfaceViewWidth;
        this.surfaceViewHeight = surfaceViewHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Builds the surface rectangle centred on the screen. A 1080×1920 screen with a 1080×1440
        // surface gives Rect(0,240,1080,1680).
        touchBounds = new Rect((int) ((this.screenWidth - this.surfaceViewWidth) / 2),
                (int) ((this.screenHeight - this.surfaceViewHeight) / 2),
                (int) (this.screenWidth - (this.screenWidth - this.surfaceViewWidth) / 2),
                (int) (this.screenHeight - (this.screenHeight - this.surfaceViewHeight) / 2));
        // With no layout params yet, resizing is posted to run after layout. The runnable reads
        // the fields when it runs, so the latest surface size set before then is the one applied.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (params == null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // the view had no layout params yet; apply once it has some
                    ViewGroup.LayoutParams postedParams = rootView.getLayoutParams();
                    if (postedParams == null) {
                        return;
                    }
                    postedParams.width = GifFragment.this.surfaceViewWidth;
                    postedParams.height = GifFragment.this.surfaceViewHeight;
                    rootView.setLayoutParams(postedParams);
                }
            });
        } else {
            params.width = this.surfaceViewWidth;
            params.height = this.surfaceViewHeight;
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Takes down any sample preview, stopping its scheduled frames before removing it, then stores
     * the factor for later placements; null resets it to 1.
     */
    public void setScaleFactor(Float scalFactor) {
        if (sampleGif != null) {
            sampleGif.cancelPending();
            ((ViewGroup) rootView).removeView(sampleGif);
        }
        if (scalFactor == null) {
            scale = 1;
        } else {
            scale = scalFactor;
        }
    }

    /**
     * Trim and split preview the clip without the placed GIFs; leaving that mode shows them again.
     */
    public void setEditVisible(boolean editing) {
        if (rootView != null) {
            rootView.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Playback moved to timeMs: each GIF placed on this layer shows its frame for that time.
     */
    public void setDisplayIndex(int timeMs) {
        if (rootView == null) {
            return;
        }
        ViewGroup layer = (ViewGroup) rootView;
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            // Passing force=true makes each GIF skip the reload when the nearest recorded time has
            // not changed.
            if (child instanceof MagicGifImageView && child != sampleGif) {
                ((MagicGifImageView) child).updateFrameAt(timeMs, true);
            }
        }
    }

    /**
     * Changes only the sample's view scale, so its layout size and any placed GIFs stay as they
     * are.
     */
    public void scaleSample(float scale) {
        if (sampleGif != null) {
            sampleGif.setScaleX(scale);
            sampleGif.setScaleY(scale);
        }
    }

    /**
     * Builds a looping preview of the current paint, centred in rootView. The bitmap size × config
     * scale sets its layout size, and `scale` is applied as view scale.
     */
    public void showSample(float scale) {
        sampleGif = MagicViewManager.getInstance().createView(true);
        MagicPenConfig bean = MagicViewManager.getInstance().getCurrentConfig();
        if (activity != null) {
            if (sampleGif == null) {
                Toast.makeText(activity, activity.getResources().getString(R.string.magic_paint_select_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            BitmapDrawable bitmapDrawable = (BitmapDrawable) sampleGif.getDrawable();
            if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
                return;
            }
            int width = (int) (bitmapDrawable.getBitmap().getWidth() * bean.getScale());
            int height = (int) (bitmapDrawable.getBitmap().getHeight() * bean.getScale());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            sampleGif.setLayoutParams(layoutParams);
            ((ViewGroup) rootView).addView(sampleGif, layoutParams);
            sampleGif.setScaleX(scale);
            sampleGif.setScaleY(scale);
            // Sample mode makes the view ignore drags and recording, and makes playFrom loop
            // instead of ending after one pass.
            sampleGif.setSample(true);
            sampleGif.playFrom(0);
        }
    }

}
