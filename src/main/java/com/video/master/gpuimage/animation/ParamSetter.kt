/*
 * Animation step that passes the interpolated time and a fixed value to setValue, which subclasses
 * override since the base version throws.
 */
package com.video.master.gpuimage.animation

open class ParamSetter<T>(private val value: T) : Animation2() {
    open fun setValue(progress: Float, value: T) {
        throw NullPointerException()
    }

    override fun applyTransform(interpolatedTime: Float, view: GLView) {
        setValue(interpolatedTime, value)
    }
}
