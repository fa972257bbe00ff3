/*
 * Scroller for API 14 and later that advances OverScroller directly on each step, without the API
 * 9 parent's extra-step check.
 */
package app.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Api14Scroller extends Api9Scroller {

    public Api14Scroller(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
