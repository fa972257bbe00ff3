/*
 * Scroller for API 9 and later that forwards every ScrollerCompat call to one OverScroller built
 * from the context. The field is protected so the API 14 subclass can call the OverScroller
 * directly.
 */
package app.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class Api9Scroller extends ScrollerCompat {
    protected final OverScroller scroller;
    private boolean animating = false;

    public Api9Scroller(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Unlike the legacy scroller, this one passes overX and overY to OverScroller, which lets
        // the fling run that far past the min and max bounds.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean computeScrollOffset() {
        if (animating) {
            scroller.computeScrollOffset();
            animating = false;
        }
        // Returns true while the animation is still running, and updates the current X and Y as a
        // side effect.
        return scroller.computeScrollOffset();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }
}
