/*
 * Runs the subclass's onFirstActivated hook once, the first time this LiveData gains an active
 * observer; the atomic flag turns every later activation into a no-op.
 */
package com.video.master.function.template.editpage.arch

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [ActiveLiveData] 是一个只在第一次进入激活状态时触发 [onFirstActivated] 的 LiveData。
 * 之后再次激活不会重复触发。
 */
abstract class ActiveLiveData<T> : MutableLiveData<T>() {
    private val started = AtomicBoolean(false)

    override fun onActive() {
        if (started.compareAndSet(false, true)) {
            onFirstActivated()
        }
    }

    /**
     * 初始化函数。
     */
    abstract fun onFirstActivated()
}
