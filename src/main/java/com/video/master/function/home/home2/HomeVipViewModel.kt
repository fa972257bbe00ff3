/*
 * Holds the VIP page texts as observable fields that the fragment's data binding reads. The page
 * data is built once, when the view model is created, and seeds every field. config must stay
 * declared first, because property initializers run in order. refresh reads each text again from
 * HomePageManager and pushes the new values to the bound views.
 */
package com.video.master.function.home.home2

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.video.master.function.home.HomePageManager
import com.video.master.function.home.data.HomePageData

class HomeVipViewModel : ViewModel() {

  val config: HomePageData = HomePageManager.buildHomePageData()
  val titleField = ObservableField<String>().apply {
    this.set(config.vipTitle)
  }
  val subtitleField = ObservableField<String>().apply {
    this.set(config.newTitle)
  }
  val priceField = ObservableField<String>().apply {
    this.set(config.powerTitle)
  }
  val buttonField = ObservableField<String>().apply {
    this.set(config.comingText)
  }

  val tipField = ObservableField<String>().apply {
    this.set(config.funnyTitle)
  }

  fun refresh() {
    titleField.set(HomePageManager.getVipPurchaseText())
    subtitleField.set(HomePageManager.getNewTitle())
    buttonField.set(HomePageManager.getTomorrowText())
    priceField.set(HomePageManager.getPowerTitle())
    tipField.set(HomePageManager.getEntranceText())
  }
}
