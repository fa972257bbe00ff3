/*
 * Callbacks for taps on the VIP page's cards and for data refreshes.
 */
package com.video.master.function.home.home2

import android.view.View

interface HomeVipClickListener {

  fun onNewLayoutClick(view: View)

  fun onVipLayoutClick(view: View)

  fun onDataRefresh()
}
