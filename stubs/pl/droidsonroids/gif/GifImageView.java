// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable), whose native library cannot
// load under Robolectric: a plain ImageView; GIFs are shown through the stand-in GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    /**
     * Unlike the library, this stub does not decode GIF src attributes.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
