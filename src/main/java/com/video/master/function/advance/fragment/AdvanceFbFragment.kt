/*
 * Reuses the default advance fragment with layout d6 but skips player setup, and names three
 * effect labels from the paints that MagicEffectManager loads. It keeps its own view cache through
 * an overridden getCachedView. The base class's lookups, such as bindGlitchTitle in onViewCreated,
 * therefore also go through viewCache2, which clearViewCache empties.
 */
package com.video.master.function.advance.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.video.master.function.edit.magic.MagicEffectManager
import com.video.master.function.edit.magic.MagicPaintBean
import com.zalmevik.video.master.ResourceIds
import com.zalmevik.video.master.R

class AdvanceFbFragment : AdvanceDefaultFragment() {

    private var viewCache2: HashMap<Int, View?>? = null
    override fun getCachedView(resId: Int): View? {
        if (viewCache2 == null) {
            viewCache2 = HashMap()
        }
        var result = viewCache2!![resId]
        if (result == null) {
            val v = view ?: return null
            result = v.findViewById(resId)
            viewCache2!![resId] = result
        }
        return result
    }

    private fun bindEffectTitles() {
        MagicEffectManager.getInstance().loadPaints(object : MagicEffectManager.PaintsCallback {
            override fun onLoaded(paints: MutableList<MagicPaintBean>) {
                // Each paint fills at most one label, chosen by the first id it equals. The safe
                // cast skips a label whose view is missing or not a TextView. It also skips every
                // label once the view is gone, since getCachedView then returns null.
                for (paint in paints) {
                    if (getEffectId1() == paint.paintId) {
                        (getCachedView(ResourceIds.advanceEffectPicture1Text) as? TextView)?.text = paint.paintName
                    } else if (getEffectId2() == paint.paintId) {
                        (getCachedView(ResourceIds.advanceEffectPicture2Text) as? TextView)?.text = paint.paintName
                    } else if (getEffectId3() == paint.paintId) {
                        (getCachedView(ResourceIds.advanceEffectPicture3Text) as? TextView)?.text = paint.paintName
                    }
                }
            }
        })
    }

    override fun bindEditingTexts() {
        super.bindEditingTexts()
    }

    private lateinit var viewRoot: View

    companion object {
        /**
         * Compared by string equality with paintId in bindEffectTitles.
         */
        private val effectId1 = "6002"
        private val effectId2 = "6010"
        private val effectId3 = "6005"

        fun getEffectId1(): String {
            return effectId1
        }

        fun getEffectId2(): String {
            return effectId2
        }

        fun getEffectId3(): String {
            return effectId3
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewRoot = inflater.inflate(R.layout.d6, container, false)
        return viewRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindEffectTitles()
    }

    /**
     * Left empty, so no player is created and the base lifecycle guards skip every player call.
     */
    override fun setupPlayer() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache2?.clear()
    }
}
