/*
 * Shows a large image as a grid of tiles taken from several downsampled levels, and lets the user
 * pan, pinch, double-tap zoom and fling it. Touch events go through onTouch to GestureHandler,
 * whose callbacks move or scale displayRect, the image's rectangle on screen. centerOn then turns
 * that rectangle's center into image coordinates and calls setViewport, which runs updateTiles to
 * find the visible tile range per level, recycle tiles outside it and request new ones. Fling and
 * zoom animations are stepped from onDraw through FlingScroller, and tileLayer does the drawing.
 * The tiles map and the tile pool are guarded by the view's own monitor.
 */
package com.video.master.image.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.collection.LongSparseArray;

import com.video.master.application.WowApplication;
import com.video.master.gpuimage.BitmapPool;

public class TileImageView extends View implements View.OnTouchListener {

    private Rect srcRect = new Rect();
    /**
     * displayRect as it is at fitScale; scaleBy and animateScaleTo rebuild displayRect from it and
     * scale by targetScale / fitScale, so scaling does not build up rounding error.
     */
    private RectF baseRect = new RectF();
    /**
     * Image rectangle in view coordinates before rotation: onDraw clips to it, and every gesture
     * offsets or scales it before the viewport is recomputed from its center.
     */
    private RectF displayRect = new RectF();
    /**
     * displayRect mapped through the current rotation about the view center, so edge checks are
     * done against what is actually on screen.
     */
    private RectF rotatedRect = new RectF();
    private RectF viewRect = new RectF();
    private boolean dirty = false;

    private Matrix matrix;
    private Matrix tempMatrix;
    private int imageWidth;
    private int imageHeight;
    protected int levelCount;
    private int currentLevel = 0;
    private final Rect tmpRect = new Rect();
    /**
     * Two rects because updateTiles covers at most two levels at once; index is level - minLevel.
     */
    private final Rect[] levelRects = { new Rect(), new Rect() };
    /**
     * Recycled Tile objects that obtainTile reuses before allocating new ones.
     */
    private final TileStack tilePool = new TileStack();
    private final TileStack pendingTiles = new TileStack();
    private final TileStack loadingTiles = new TileStack();
    /**
     * Live tiles keyed by tileKey(x, y, level).
     */
    private final LongSparseArray<Tile> tiles = new LongSparseArray<Tile>();

    private float fitScale;
    private int rotation;
    private float targetScale;
    private Paint paint;
    private FlingScroller scroller;
    private GestureCallback gestureCallback;
    private com.video.master.image.gl.GestureHandler gestureHandler;

    private boolean ready;

    /**
     * -1 means no center yet; onLayout sets it to the view center on the first changed layout
     * after the view is ready.
     */
    protected int centerX = -1;
    protected int centerY = -1;
    private float currentScale = 0f;
    private final Rect scratchRect = new Rect();
    private final RectF scratchRectF = new RectF();

    private TileRenderer tileLayer;
    
    /**
     * Static, so it is chosen once and shared by every instance: 512 on large displays, else 256.
     * A tile at level i spans tileSize << i image pixels per side.
     */
    public static int tileSize;

    private boolean zooming = false;
    private boolean initial = true;

    private int offsetX;
    private int offsetY;

    public TileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void calcLevelRect(
            Rect rect, int centerX, int centerY, int level, int rotation) {
        // Fixed scale of 1 / 2^(level + 1), used instead of the current scale, so the range is the
        // view size times 2^(level + 1) in image pixels. For example, level 1 gives 0.25, and a
        // 1080-wide view covers 4320 image pixels around centerX.
        float levelScale = 1.0f / (1 << (level + 1));
        computeVisibleRect(rect, centerX, centerY, level, levelScale, rotation);
    }

    private void init() {
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        setBackgroundColor(0);
        matrix = new Matrix();
        tempMatrix = new Matrix();
        if (tileSize == 0) {
            final Context context = WowApplication.getApp();
            if (DisplayUtils.isLargeDisplay(context)) {
                tileSize = 512;
            } else {
                tileSize = 256;
            }
        }
        setOnTouchListener(this);
        gestureCallback = new GestureCallback();
        gestureHandler = new com.video.master.image.gl.GestureHandler(getContext(),
                gestureCallback);
        scroller = new FlingScroller(getContext());
    }

    private boolean isReady() {
        return ready;
    }

    // 2: image fits horizontally, 0: left edge reached, 1: right edge reached, -1: neither edge reached
    private int edgeFlag = 2;
    /**
     * True at fit scale, when the image fits horizontally, or when the horizontal pan pushes past
     * an edge already reached: at the left edge (0) only content moving right (dx >= 1), at the
     * right edge (1) only content moving left (dx <= -1). dy is not used.
     */
    private boolean isAtEdge(float dx, float dy) {
        if (currentScale == fitScale) return true;
        return edgeFlag == 2
                || (edgeFlag == 0 && dx >= 1f)
                || (edgeFlag == 1 && dx <= -1f);
    }

    private void updateTiles(int centerX, int centerY, float scale, int rotation) {
        int subLevel = 2;
        int width = getWidth();
        int height = getHeight();

        // Level comes from DisplayUtils.floorLog2 of 1 / scale, clamped to 0..levelCount;
        // levelCount itself means no tile level applies.
        int shiftedScale = DisplayUtils.floorLog2(1.0f / scale);
        currentLevel = DisplayUtils.clamp(shiftedScale, 0, levelCount);
        int lowerLevel = currentLevel - subLevel;
        if (currentLevel != levelCount) {
            Rect range = tmpRect;
            computeVisibleRect(range, centerX, centerY,
                    currentLevel, scale, rotation);
            int level = currentLevel;
            // Steps down one level when this level would be drawn at more than 0.75 of its size:
            // scale 0.4 at level 1 gives 0.8, so level 0 is used.
            if (scale * (1 << level) > 0.75f) level--;
            // Screen position of the range's top-left corner: view center plus its image distance
            // from the center times scale. Width 1080, range.left 0, centerX 1000, scale 0.5 gives
            // 540 - 500 = 40.
            offsetX = Math.round(width / 2f + (range.left - centerX) * scale);
            offsetY = Math.round(height / 2f + (range.top - centerY) * scale);
            lowerLevel = level;
        } else {
            offsetX = Math.round(width / 2f - centerX * scale);
            offsetY = Math.round(height / 2f - centerY * scale);
        }

        // Places a two-level window so it ends no higher than levelCount: with levelCount 5 and
        // lowerLevel 4, levels 3 and 4 are used. With levelCount below 2 the window starts at 0
        // and holds fewer levels.
        int minLevel = Math.max(0, Math.min(lowerLevel, levelCount - subLevel));
        int maxLevel = Math.min(minLevel + subLevel, levelCount);
        Rect[] levelRange = levelRects;

        for (int i = minLevel; i < maxLevel; ++i) {
            calcLevelRect(levelRange[i - minLevel], centerX, centerY, i, rotation);
        }

        // For rotations that are not a right angle the ranges are computed, but the tile set is
        // left alone and no redraw is scheduled.
        if (rotation % 90 != 0) return;

        // Same monitor as obtainTile and recycleTile, which also touch the pool.
        synchronized (this) {
            loadingTiles.clear();
            pendingTiles.clear();
            // A tile is dropped when its level is outside the window or its top-left corner lies
            // outside that level's range. removeAt shifts the later entries down, so i and n are
            // both decremented to visit the entry that moved into slot i.
            for (int i = 0, n = tiles.size(); i < n; i++) {
                Tile tile = tiles.valueAt(i);
                int level = tile.level;

                if (level < minLevel || level >= maxLevel ||
                        !levelRange[level - minLevel].contains(
                                tile.tileX, tile.tileY)) {
                    tiles.removeAt(i);
                    i--;
                    n--;
                    recycleTile(tile);
                }
            }
        }

        // Range left and top are multiples of the level's tile size, so stepping by size gives
        // tile origins: level 1 with tileSize 256 steps by 512.
        for (int i = minLevel; i < maxLevel; ++i) {
            int size = tileSize << i;
            Rect range = levelRange[i - minLevel];

            for (int y = range.top, bottom = range.bottom; y < bottom; y += size) {
                for (int x = range.left, right = range.right; x < right; x += size) {
                    requestTile(x, y, i);
                }
            }
        }

        scheduleInvalidate();
    }

    /**
     * A pooled tile is marked ACTIVATED and reset, which releases its old bitmap; a new Tile
     * starts as ACTIVATED from its field initializer.
     */
    private synchronized Tile obtainTile(int x, int y, int level) {
        Tile tile = tilePool.pop();
        if (tile != null) {
            tile.state = Tile.STATE_ACTIVATED;
            tile.reset(x, y, level);
        } else {
            tile = new Tile(x, y, level);
        }
        return tile;
    }

    /**
     * Runs on the main thread. Message 1 redraws. Message 2 carries a decoder in obj and a bitmap
     * in its data bundle: with a bitmap the decoder goes to tileLayer, without one the listener is
     * told decoding failed.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 1:
                invalidate();
                break;

            case 2:
                BitmapRegionDecoder newDecoder = (BitmapRegionDecoder) msg.obj;
                Bitmap b = msg.getData().getParcelable("bitmap");

                if (b != null) {
                    tileLayer.setDecoder(newDecoder);
                } else if(decodeListener != null) {
                    decodeListener.onDecodeDone(TileImageView.this, false);
                }

                break;
            }
        }
    };

    private void scheduleInvalidate() {
        // Keeps at most one redraw message queued, however many updates ask for one.
        if(!handler.hasMessages(1)){
            this.handler.sendEmptyMessage(1);
        }
    }

    public boolean setViewport(int centerX, int centerY, float scale, int rotation) {
        // Returns false and skips updateTiles when center, scale and rotation are all unchanged.
        if (this.centerX == centerX && this.centerY == centerY && currentScale == scale && this.rotation == rotation) return false;
        this.centerX = centerX;
        this.centerY = centerY;
        currentScale = scale;
        this.rotation = rotation;
        updateTiles(centerX, centerY, scale, rotation);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) return;

        canvas.save();
        // Rotates the canvas about the view center, so displayRect, kept unrotated, is drawn
        // turned.
        if(rotation!=0) {
            final int cx = getWidth()/2;
            final int cy = getHeight()/2;
            canvas.translate(cx, cy);
            canvas.rotate(rotation,0,0);
            canvas.translate(-cx, -cy);
        }

        canvas.clipRect(displayRect);
        int level = currentLevel;

        if (levelCount != 0 && level != levelCount && !zooming && !initial) {
            tileLayer.draw(canvas, srcRect, displayRect);
        } else if (tileLayer != null) {
            tileLayer.draw(canvas, srcRect, displayRect);
        }

        canvas.restore();

        // Animations advance one step per frame here; each step moves the viewport, and
        // updateTiles schedules the next redraw, so the loop runs until the scroller is done.
        if(!scroller.isFinished()) {
            final FlingScroller.ScrollPoint scrollPoint = scroller.computeOffset();

            if(scrollPoint!=null) {
                // state 3: zoom animation, state 2: fling
                if(scroller.getState()==3) {
                    // The zoom has reached this scale already, so only a redraw is queued to keep
                    // frames coming.
                    if(currentScale==scrollPoint.x) {
                        scheduleInvalidate();
                    } else {
                        animateScaleTo(scrollPoint.x, scrollPoint.centerX, scrollPoint.centerY);
                    }
                } else if(scroller.getState()==2) {
                    scrollBy(scrollPoint.x, scrollPoint.y);
                }
            } else if(zooming) {
                zooming = false;
                scheduleInvalidate();
            }
        } else {
            // A finished scroller is reset to state 0, so onFling's zoom check stops blocking
            // flings.
            scroller.setState(0);
            if(zooming) {
                zooming = false;
                scheduleInvalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Before the view is ready, a size change only asks tileLayer for its bitmap once the
            // view has a non-zero size, and returns without touching tiles.
            if (isReady()) {
                if (centerX == -1) {
                    centerX = getWidth() / 2;
                    centerY = getHeight() / 2;
                }
            } else {
                if (tileLayer != null && getWidth() != 0 && getHeight() != 0) {
                    tileLayer.getBitmap();
                }
                return;
            }
        }

        updateTiles(centerX, centerY, currentScale, rotation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while not ready leaves the events to other handlers.
        if (!isReady()) return false;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                ViewParent parent = v.getParent();
                if (parent != null) {
                    // Keeps the parent from taking the gesture. onScroll hands it back at an
                    // edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            {
                // Releasing the finger below fit scale animates the zoom back to fitScale about
                // the view center.
                if(currentScale< fitScale) {
                    scroller.stop();
                    scroller.startZoom(getWidth()/2, getHeight()/2, currentScale, fitScale);
                    scheduleInvalidate();
                }
            }
            break;
        }

        // Every event, including those handled above, also goes to gestureHandler, which calls
        // back into GestureCallback.
        gestureHandler.handleTouch(event);
        return true;
    }

    /**
     * scrollLocked, set on scale begin, stops onScroll from panning during a pinch until down,
     * press-up or scale end clear it. scaling, set by a double tap, blocks onScaleBegin and
     * onSingleTapConfirmed until onPressUp.
     */
    private class GestureCallback
            implements com.video.master.image.gl.GestureHandler.GestureListener {
        private float scrollX = 0f;
        private float scrollY = 0f;
        private boolean scrollLocked = false;
        private boolean scaling = false;

        @Override
        public boolean onSingleTapUp(float x, float y) {
            return true;
        }

        @Override
        public boolean onScale(float focusX, float focusY, float scale) {
            if (!isReady()) return false;
            // A NaN or infinite factor would spread through displayRect and the viewport.
            if (Float.isNaN(scale) || Float.isInfinite(scale)) {
                return false;
            }
            if (initial) {
                initial = false;
            }
            scaleBy(focusX, focusY, scale);
            return true;
        }

        @Override
        public boolean onScaleBegin(float focusX, float focusY) {
            if (!isReady()) return false;
            if(scaling) return false;

            scroller.stop();
            scrollLocked = true;

            return true;
        }

        @Override
        public boolean onDoubleTap(float x, float y) {
            if (!isReady()) return false;
            if (initial) {
                initial = false;
            }
            scroller.stop();
            zoomAt(x, y);
            // Blocks pinch start and tap confirmation until the finger lifts.
            scaling = true;
            return true;
        }

        @Override
        public void onDown(float x, float y) {
            if (!isReady()) return;

            scrollX = 0f;
            scrollY = 0f;
            scrollLocked = false;
        }

        @Override
        public void onPressUp() {
            if (!isReady()) return;

            scrollX = 0f;
            scrollY = 0f;
            scrollLocked = false;
            scaling = false;
        }

        @Override
        public boolean onSingleTapConfirmed(float x, float y) {
            if(scaling) return false;

            // The tap listener is called before the ready check, so it fires even while the view
            // is not ready.
            if (tapListener != null) {
                tapListener.onViewTap(TileImageView.this, x, y);
            }

            if (!isReady()) return false;
            scroller.stop();
            return true;
        }

        @Override
        public void onScaleEnd() {
            if (!isReady()) return;

            scrollX = 0f;
            scrollY = 0f;
            scrollLocked = false;
        }

        @Override
        public boolean onScroll(float dx, float dy, float totalX, float totalY) {
            if (!isReady()) return false;

            float tx = 0f;
            float ty = 0f;
            if (!this.scrollLocked) {
                scroller.stop();
                this.scrollX = -dx;
                this.scrollY = -dy;
                tx = scrollX;
                ty = scrollY;

                if(rotation!=0) {
                    matrix.reset();
                    matrix.setRotate(rotation, getWidth() / 2, getHeight() / 2);
                    matrix.mapRect(rotatedRect, displayRect);
                } else {
                    rotatedRect.set(displayRect);
                }

                // An axis that fits in the view does not move; edgeFlag records whether the
                // horizontal extent fits or which edge has been reached.
                if(rotatedRect.width() <= getWidth()) {
                    scrollX = 0.f;
                    edgeFlag = 2;
                } else {
                    edgeFlag = -1;
                }

                if(rotatedRect.height() <= getHeight()) {
                    scrollY = 0f;
                }

                if(rotatedRect.left >= 0.f && edgeFlag==-1) {
                    edgeFlag = 0;
                }

                if(rotatedRect.right <= getWidth() && edgeFlag==-1) {
                    edgeFlag = 1;
                }

                // A mostly horizontal drag (dx 10, dy 4 gives 8 < 10) at an edge hands the gesture
                // back to the parent and returns false.
                if(Math.abs(dy) * 2 < Math.abs(dx)
                        && isAtEdge(tx, ty)) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }

                if (scrollX==0f && scrollY==0f) return true;

                // Stops the image edge at the view edge: top -20 with scrollY 50 would put the top
                // at 30, so scrollY becomes 20 and the top lands at 0.
                if(rotatedRect.height() > getHeight()) {
                    if(rotatedRect.top + scrollY > 0.f) {
                        scrollY = -rotatedRect.top;
                    } else {
                        if (rotatedRect.bottom + scrollY < getHeight()) {
                            scrollY = getHeight() - rotatedRect.bottom;
                        }
                    }
                }

                if (rotatedRect.width() > getWidth()) {
                    if (rotatedRect.left + scrollX > 0.f) {
                        scrollX = -rotatedRect.left;
                    } else {
                        if (rotatedRect.right + scrollX < getWidth()) {
                            scrollX = getWidth() - rotatedRect.right;
                        }
                    }
                }

                // Rotates the screen offset into displayRect's unrotated frame; at 90 degrees (10,
                // 0) becomes (0, -10).
                if(rotation==90) {
                    final float temp = scrollX;
                    scrollX = scrollY;
                    scrollY = -temp;
                } else if(rotation==180) {
                    scrollX = -scrollX;
                    scrollY = -scrollY;
                } else if(rotation==270) {
                    final float temp = scrollX;
                    scrollX = -scrollY;
                    scrollY = temp;
                }

                displayRect.offset(scrollX, scrollY);
                if(rotation!=0) {
                    matrix.reset();
                    matrix.setRotate(rotation, getWidth() / 2, getHeight() / 2);
                    matrix.mapRect(rotatedRect, displayRect);
                    // The rotated center is passed because centerOn undoes the rotation itself.
                    centerOn(rotatedRect.centerX(), rotatedRect.centerY(), getWidth(), getHeight(), currentScale);
                } else {
                    centerOn(displayRect.centerX(), displayRect.centerY(), getWidth(), getHeight(), currentScale);
                }
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            if (!isReady()) return false;

            // no fling while a zoom animation runs
            if(scroller.getState() == 3) {
                return true;
            }
            scroller.stop();
            // Starts at 10000, 10000 inside 0..20000 bounds, so the fling has room in both
            // directions; onDraw passes each state-2 point to scrollBy.
            scroller.fling(10000, 10000, Math.round(vx), Math.round(vy), 0, 20000, 0, 20000);
            scheduleInvalidate();

            return true;
        }
    }

    private void zoomAt(float x, float y) {
        // Compares the two scales to four decimal places, so near-equal floats count as fit scale.
        if((int)(currentScale * 100000f / 10f)==(int)(fitScale * 100000f / 10f)) {
            // At fit scale the zoom goes to 1.0 when the current scale is 0.25 or less, else to
            // four times the current scale: fit 0.2 gives 1.0, fit 0.5 gives 2.0.
            if((1/currentScale)>=4f) {
                targetScale = 1.f;
            } else {
                targetScale = currentScale * 4f;
            }

            boolean side = isSideways(rotation);
            float[] dst = new float[2];
            // Maps the tap through -rotation about the view center into displayRect's frame; a tap
            // outside the image zooms about the image's center.
            matrix.reset();
            matrix.setRotate(-rotation, getWidth()/2, getHeight()/2);
            matrix.mapPoints(dst, new float[] { x, y });

            if(displayRect.contains(dst[0], dst[1])) {
                scroller.startZoom(dst[0], dst[1], currentScale, targetScale);
            } else {
                scroller.startZoom(displayRect.centerX(), displayRect.centerY(), currentScale, targetScale);
            }
            scheduleInvalidate();
        } else {
            float[] dst = new float[2];
            matrix.reset();
            matrix.setRotate(-rotation, getWidth() / 2, getHeight() / 2);
            matrix.mapPoints(dst, new float[]{x, y});

            if (displayRect.contains(dst[0], dst[1])) {
                scroller.startZoom(dst[0], dst[1], currentScale, fitScale);
            } else {
                scroller.startZoom(displayRect.centerX(), displayRect.centerY(), currentScale, fitScale);
            }
            scheduleInvalidate();
        }
    }

    private boolean isSideways(int rotation) {
        return rotation == 90 || rotation == 270;
    }

    private void scaleBy(float focusX, float focusY, float scale) {
        // Above fit, displayRect is scaled by the step factor about the focus and then clamped.
        // Between fit/8 and fit it is rebuilt from baseRect about the view center. Smaller targets
        // are ignored: with fit 0.4 a target of 0.04 is below 0.05 and nothing changes.
        targetScale = currentScale * scale;
        if(targetScale > fitScale) {
            boolean side = isSideways(rotation);
            float[] dst = new float[2];
            matrix.reset();
            matrix.setRotate(-rotation, getWidth()/2, getHeight()/2);
            matrix.mapPoints(dst, new float[] { focusX, focusY });

            matrix.reset();
            if(displayRect.contains(dst[0], dst[1])) {
                matrix.setScale(scale, scale, dst[0], dst[1]);
                matrix.mapRect(displayRect);
                clampDisplayRect();
            } else {
                matrix.setScale(scale, scale, displayRect.centerX(), displayRect.centerY());
                matrix.mapRect(displayRect);
                clampDisplayRect();
            }
            
            if(rotation!=0) {
                matrix.reset();
                matrix.setRotate(rotation, getWidth() / 2, getHeight() / 2);
                matrix.mapRect(rotatedRect, displayRect);
                centerOn(rotatedRect.centerX(), rotatedRect.centerY(), getWidth(), getHeight(), targetScale);
            } else {
                centerOn(displayRect.centerX(), displayRect.centerY(), getWidth(), getHeight(), targetScale);
            }
        } else if(targetScale <= fitScale && targetScale >= fitScale * 0.125f){
        	displayRect.set(baseRect);
        	// Ratio to fit scale, since baseRect is the fit-scale size: fit 0.4 and target 0.2
        	// give 0.5, which halves baseRect about the view center.
        	scale = targetScale / fitScale;
        	matrix.reset();
            matrix.setScale(scale, scale, getWidth() / 2, getHeight() / 2);
            matrix.mapRect(displayRect);
            centerOn(getWidth() / 2, getHeight() / 2, getWidth(), getHeight(), targetScale);
        }
    }

    private void animateScaleTo(float newScale, float x, float y) {
        // Each frame starts from baseRect with the absolute ratio, so steps do not compound;
        // zooming stays true until onDraw sees the scroller end.
        zooming = true;
        targetScale = newScale;
        final float scale = newScale / fitScale;
        displayRect.set(baseRect);
        matrix.reset();
        matrix.setScale(scale, scale, x, y);
        matrix.mapRect(displayRect);
        clampDisplayRect();

        if(rotation!=0) {
            matrix.reset();
            matrix.setRotate(rotation, getWidth() / 2, getHeight() / 2);
            matrix.mapRect(rotatedRect, displayRect);
            centerOn(rotatedRect.centerX(), rotatedRect.centerY(), getWidth(), getHeight(), targetScale);
        } else {
            centerOn(displayRect.centerX(), displayRect.centerY(), getWidth(), getHeight(), targetScale);
        }
    }

    /**
     * Pans displayRect by one fling step in screen space, clamped to the view edges as in
     * onScroll. An axis that fits in the view does not move, and the fling stops once both axes
     * hit an edge.
     */
    private void scrollBy(float x, float y) {
        if(rotation!=0) {
            matrix.reset();
            matrix.setRotate(rotation, getWidth() / 2, getHeight() / 2);
            matrix.mapRect(rotatedRect, displayRect);
        } else {
            rotatedRect.set(displayRect);
        }

        if (rotatedRect.width() <= getWidth()) {
            x = 0.f;
        }

        if (rotatedRect.height() <= getHeight()) {
            y = 0.f;
        }

        if(x==0 && y==0) {
            scroller.stop();
            scheduleInvalidate();
        } else {
            boolean flingX = false;
            boolean flingY = false;
            if(rotatedRect.height() > getHeight()) {
                if (rotatedRect.top + y > 0.f) {
                    y = -rotatedRect.top;
                    flingY = true;
                } else if (rotatedRect.bottom + y < getHeight()) {
                    y = getHeight() - rotatedRect.bottom;
                    flingY = true;
                }
            }

            if(rotatedRect.width() > getWidth()) {
                if (rotatedRect.left + x > 0.f) {
                    x = -rotatedRect.left;
                    flingX = true;
                } else if (rotatedRect.right + x < getWidth()) {
                    x = getWidth() - rotatedRect.right;
                    flingX = true;
                }
            }

            float dx = x;
            float dy = y;
            // Same screen-to-unrotated mapping as in onScroll.
            if(rotation==90) {
                dx = y;
                dy = -x;
            } else if(rotation==180) {
                dx = -x;
                dy = -y;
            } else if(rotation==270) {
                dx = -y;
                dy = x;
            }

            displayRect.offset(dx, dy);
            if(rotation!=0) {
                matrix.reset();
                matrix.setRotate(rotation, getWidth() / 2, getHeight() / 2);
                matrix.mapRect(rotatedRect, displayRect);
                centerOn(rotatedRect.centerX(), rotatedRect.centerY(), getWidth(), getHeight(), currentScale);
            } else {
                centerOn(displayRect.centerX(), displayRect.centerY(), getWidth(), getHeight(), currentScale);
            }
            if(flingX && flingY) scroller.stop();
        }
    }

    /**
     * Finds the image point under the view center: image center plus the distance from the view
     * center to x, divided by scale. d_w 2000, vW 1000, x 600, scale 0.5 gives 1000 + (500 - 600)
     * / 0.5 = 800.
     */
    private void centerOn(float x, float y, int vW, int vH, float scale) {
        int d_w = imageWidth;
        int d_h = imageHeight;

        // At 90 or 270 degrees the image shows with width and height swapped, so the offsets are
        // taken in the swapped frame.
        if(isSideways(rotation)) {
            d_w = imageHeight;
            d_h = imageWidth;
        }

        int dst_l = (int) (d_w / 2f + (vW / 2f - x) / scale + 0.5f);
        int dst_t = (int) (d_h / 2f + (vH / 2f - y) / scale + 0.5f);
        int dst_r = d_w - dst_l;
        int dst_b = d_h - dst_t;
        x = dst_l;
        y = dst_t;

        // Maps the point back to unrotated image axes; any rotation other than 0, 90, 180 or 270
        // throws.
        switch (rotation) {
            case 0:
                // Nothing to do.
                break;

            case 90:
                x = dst_t;
                y = dst_r;
                break;

            case 180:
                x = dst_r;
                y = dst_b;
                break;

            case 270:
                x = dst_b;
                y = dst_l;
                break;

            default:
                throw new RuntimeException(String.valueOf(rotation));
        }

        setViewport((int)x, (int)y, scale, rotation);
    }

    /**
     * Per axis: a rectangle larger than the view has any gap at an edge closed; one that fits is
     * centered. Height 800 in a 1000-high view with top 50 gets offset 100 - 50 = 50, so top
     * becomes 100.
     */
    private void clampDisplayRect() {
        float offsetY = 0f;
        float offsetX = 0f;
        if(displayRect.height() > getHeight()) {
            if(displayRect.top > 0) {
                offsetY = -displayRect.top;
            } else {
                if(displayRect.bottom < getHeight()) {
                    offsetY = getHeight() - displayRect.bottom;
                }
            }
        } else {
            viewRect.set(0, 0, getWidth(), getHeight());
            offsetY = viewRect.top + (viewRect.height() - displayRect.height()) / 2.f - displayRect.top;
        }

        if(displayRect.width() > getWidth()) {
            if(displayRect.left > 0) {
                offsetX = -displayRect.left;
            } else {
                if(displayRect.right < getWidth()) {
                    offsetX = getWidth() - displayRect.right;
                }
            }
        } else {
            viewRect.set(0, 0, getWidth(), getHeight());
            offsetX = viewRect.left + (viewRect.width() - displayRect.width()) / 2.f - displayRect.left;
        }
        displayRect.offset(offsetX, offsetY);
    }

    private void computeVisibleRect(Rect rect, int centerX, int centerY,
            int level, float scale, int rotation) {
        // Bounding box of the view turned by -rotation: at 90 degrees width and height swap, and a
        // 1000 by 1000 view at 45 degrees needs 1415 by 1415.
        double radians = Math.toRadians(-rotation);
        int width = getWidth();
        int height = getHeight();

        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        int right = (int) Math.ceil(Math.max(
                Math.abs(width * cos - height * sin), Math.abs(width * cos + height * sin)));
        int bottom = (int) Math.ceil(Math.max(
                Math.abs(width * sin + height * cos), Math.abs(width * sin - height * cos)));

        // Converts that box into image pixels around the center by dividing by scale.
        int x = (int) Math.floor(centerX - (right / (2f * scale)));
        int y = (int) Math.floor(centerY - (bottom / (2f * scale)));
        right = (int) Math.ceil(x + right / scale);
        bottom = (int) Math.ceil(y + bottom / scale);
        int size = tileSize << level;
        // Left and top are snapped down to a multiple of the level's tile size (700 becomes 512
        // when size is 512), then the rect is clipped to the image.
        rect.set(Math.max(0, x / size * size), Math.max(0, y / size * size),
                Math.min(imageWidth, right), Math.min(imageHeight, bottom));
    }

    private static long tileKey(int x, int y, int level) {
        // x is moved up 32 bits, y up 16, and level takes the low 16; keys stay distinct only
        // while y and level fit in 16 bits.
        return (((long) x) << 16 | y) << 16 | level;
    }

    private void requestTile(int x, int y, int level) {
        // An existing tile is kept, and one waiting in the queue is made active again; otherwise a
        // tile is taken from the pool and added.
        long key = tileKey(x, y, level);
        Tile tile = tiles.get(key);
        if (tile != null) {
            if (tile.state == Tile.STATE_IN_QUEUE) {
                tile.state = Tile.STATE_ACTIVATED;
            }
            return;
        }
        tile = obtainTile(x, y, level);
        tiles.put(key, tile);
    }

    synchronized void recycleTile(Tile tile) {
        // A tile being decoded is only flagged and stays out of the pool; the decoding side sees
        // DECODE_REQUESTED.
        if (tile.state == Tile.STATE_DECODING) {
            tile.state = Tile.STATE_DECODE_REQUESTED;
            return;
        }
        tile.state = Tile.STATE_RECYCLED;
        // The bitmap goes back to BitmapPool before the tile is pooled.
        if (tile.bitmap != null) {
            BitmapPool.recycle(tile.bitmap);
            tile.bitmap = null;
        }
        tilePool.push(tile);
    }

    public class Tile {
        public int tileX;
        public int tileY;
        public int level;
        public Bitmap bitmap;
        public Tile next;
        public volatile int state = Tile.STATE_ACTIVATED;

        /**
         * Each state is a separate bit.
         */
        public static final int STATE_ACTIVATED = 0x1;
        public static final int STATE_IN_QUEUE = 0x2;
        public static final int STATE_DECODING = 0x4;
        public static final int STATE_DECODE_REQUESTED = 0x20;
        public static final int STATE_RECYCLED = 0x40;

        public Tile(int x, int y, int level) {
            tileX = x;
            tileY = y;
            this.level = level;
        }

        public void releaseBitmap() {
            // Recycles the bitmap directly, not through BitmapPool as recycleTile does.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }

        public void reset(int x, int y, int level) {
            tileX = x;
            tileY = y;
            this.level = level;
            releaseBitmap();
        }
    }

    public interface DecodeListener {
        void onDecodeDone(View view, boolean success);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Told only of failures, from handler message 2.
     */
    private DecodeListener decodeListener;
    public void setDecodeListener(DecodeListener listener) {
        decodeListener = listener;
    }

    private OnViewTapListener tapListener;
    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }
}
