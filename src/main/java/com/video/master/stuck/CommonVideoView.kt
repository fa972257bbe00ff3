/*
 * Subclasses TextureVideoView with its two layout-inflation constructors and adds no behavior of
 * its own.
 */
package com.video.master.stuck

import android.content.Context
import android.util.AttributeSet
import com.video.master.stuck.widget.TextureVideoView

class CommonVideoView : TextureVideoView {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
