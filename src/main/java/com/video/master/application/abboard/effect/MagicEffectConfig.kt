/*
 * Subclass of the A/B config base that adds a magic_effects string filled by Gson.
 */
package com.video.master.application.abboard.effect

import com.google.gson.annotations.SerializedName
import com.video.master.application.abboard.entity.BaseAbConfig

class MagicEffectConfig: BaseAbConfig() {
    @SerializedName("magic_effects")
    private var magicEffects: String? = null
}
