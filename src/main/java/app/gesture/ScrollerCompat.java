/*
 * Picks a scroller implementation by API level and defines the integer fling and step API that the
 * gesture code drives.
 */
package app.gesture;

import android.content.Context;
import android.os.Build;

public abstract class ScrollerCompat {
    public static ScrollerCompat create(Context context) {
        // Below API 9 this returns LegacyScroller, for 9 through 13 Api9Scroller, and for 14 or
        // later Api14Scroller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new LegacyScroller(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new Api9Scroller(context);
        }
        return new Api14Scroller(context);
    }
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
    public abstract void forceFinished(boolean finished);
    public abstract int getCurrX();
    public abstract int getCurrY();
    public abstract boolean computeScrollOffset();
    public abstract boolean isFinished();
}
