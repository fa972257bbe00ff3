/*
 * Shortcuts for getting an activity-scoped ViewModel and for swapping a fragment into a container.
 */
package com.video.master.utils

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

/**
 * 获取ViewModel
 */
fun <T : ViewModel> AppCompatActivity.obtainViewModel(viewModelClass: Class<T>): T =
        ViewModelProviders.of(this).get(viewModelClass)

/**
 * 替换Fragment
 */
fun Fragment.replaceFragment(fragment: Fragment, @IdRes container: Int) {
    // fragmentManager is null while the fragment is detached, and then nothing happens. commit
    // schedules the change rather than running it at once.
    fragmentManager?.let {
        val transaction = it.beginTransaction()
        transaction.replace(container, fragment)
        transaction.commit()
    }
}
