/*
 * Drives the unlock effect on the template edit page. Construction hides the VIP flag view, and
 * showUnlockEffect inflates a view stub and plays a Lottie animation from assets inside it. The
 * unlockView field doubles as a once-only guard, so later calls do nothing.
 */
package com.video.master.function.template.editpage.module

import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.video.master.utils.setVisible
import com.zalmevik.video.master.R

class PlaybackStarter(private val module: TemplateEditModule) {

    private val vipFlagView: ImageView = module.binding.ivMore
    private var unlockView: View? = null

    init {
        hideVipFlag()
    }

    private fun hideVipFlag() {
        val data = module.templateDataModel?.templateData
        // The VIP flag stays hidden whatever the template's free state is
        data?.free
        vipFlagView.setVisible(false)
    }

    fun showUnlockEffect() {
        // A non-null view marks the stub as already inflated, so repeat calls return early.
        if (unlockView != null) return
        vipFlagView.setVisible(false)
        unlockView = module.binding.viewStub.viewStub?.inflate()
        unlockView?.findViewById<LottieAnimationView>(R.id.lottie_unlock_effect)?.apply {
            removeAllAnimatorListeners()
            setImageAssetsFolder("template_images/")
            setAnimation("template_data.json")
            playAnimation()
        }
    }

}
