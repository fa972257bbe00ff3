/*
 * Sets up the account library once, in guest mode with default params; calling the empty init()
 * only forces the object's first load.
 */
package app.bootstrap

import app.account.AccountInitializer
import com.library.account.bean.AccountParams
import com.video.master.application.WowApplication

object AccountBootstrap {

    init {
        AccountInitializer.init(WowApplication.getAppContext(), AccountParams(), false, false)
        AccountInitializer.enableGuestMode()
    }

    fun init() {
    }
}
