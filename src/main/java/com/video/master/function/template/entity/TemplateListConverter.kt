/*
 * Turns server module beans into TemplateListData rows, one per bean and in the same order. For
 * each bean it parses the JSON description into a TemplateDescription and picks download URLs by
 * resource link.
 */
package com.video.master.function.template.entity

import com.video.master.utils.ifEmpty
import com.video.master.wowhttp.bean.WowHttpModuleResBean
import com.video.master.wowhttp.bean.WowHttpResourceBean

class TemplateListConverter(private val resBeans: List<WowHttpModuleResBean<*>>) {
    fun toTemplateList(): List<TemplateListData> {
        return resBeans.map { bean ->
            TemplateListData().apply {
                val description = bean.description.ifEmpty(bean.extra).let {
                    TemplateDescription.fromJson(it)
                }

                // Only the exact links .mp43, .mp4 and .zip are taken. Other resources are
                // skipped, and a later match overwrites an earlier one.
                bean.resources?.filterIsInstance<WowHttpResourceBean>()?.forEach { resource ->
                    when (resource.link) {
                        ".mp43" -> mp43Url = resource.url
                        ".mp4" -> mp4Url = resource.url
                        ".zip" -> zipUrl = resource.url
                    }
                }

                id = bean.idString
                name = bean.name
                classify = description?.classify ?: 0
                time = description?.time ?: 0
                // With no parsed description, numbers fall back to 0 and free and innerBeat to
                // false. free needs price to be exactly 1.
                free = description?.price == 1
                intro = description?.intro
                pnum = description?.pnum ?: 0
                user = description?.user
                innerBeat = description?.innerbeat == true
                artClass = description?.artclass?:0
                desc = description?.desc
            }
        }
    }

}
