/*
 * Hosts Launcher2Fragment in a fixed container and consumes the back key, so the user cannot leave
 * this screen with it.
 */
package com.video.master.function.home

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.video.master.function.home.ui.launcher2.Launcher2Fragment
import com.zalmevik.video.master.R

class Launcher2Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.g7)
        // On recreation the fragment manager restores the fragment itself, so adding it only on a
        // fresh start avoids a second instance; commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.hm, Launcher2Fragment.create())
                    .commitNow()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //屏蔽返回键
        var consumed = false
        when (keyCode) {
            // Returning true consumes the back key and skips the default handling in super; every
            // other key goes to super.
            KeyEvent.KEYCODE_BACK -> consumed = true
        }
        return if (consumed) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
