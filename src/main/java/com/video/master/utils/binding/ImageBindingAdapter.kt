package com.video.master.utils.binding

import android.widget.ImageView
import androidx.databinding.BindingAdapter

/**  用于xml直接给imageview赋值
 *  @param  view  需要赋值的imageview
 *  @param  resId  资源id
 **/
object ImageBindingAdapter {
    /**
     * Binds the XML attribute app:imgResId; JvmStatic is needed so data binding can call it as a
     * static method.
     */
    @JvmStatic
    @BindingAdapter("app:imgResId")
    fun setImageResId(view: ImageView, resId: Int) {
        view.setImageResource(resId)
    }
}
