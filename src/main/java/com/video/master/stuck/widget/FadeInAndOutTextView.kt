/*
 * A text view that fades its text in from transparent over 200 ms each time setTitle sets it.
 */
package com.video.master.stuck.widget

import com.video.master.function.edit.view.SpecifiedTextView

class FadeInAndOutTextView : SpecifiedTextView {

    /**
     * One animation object is shared, so each setTitle call restarts the fade from alpha 0, even
     * if the text is unchanged.
     */
    private val fadeAnimation = android.view.animation.AlphaAnimation(0f, 1f)

    constructor(context: android.content.Context, attrs: android.util.AttributeSet?) : super(context, attrs) {
        fadeAnimation.duration = 200
    }

    constructor(context: android.content.Context, attrs: android.util.AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        fadeAnimation.duration = 200
    }

    // 淡入动画
    private fun fadeIn() {
        this.startAnimation(fadeAnimation)
    }

    // 设置动画标题
    fun setTitle(title: String?) {
        this.text = title
        fadeIn()
    }
}
