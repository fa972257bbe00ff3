/*
 * Builds a vertical LinearLayout in code and adds one button per template emitted by the
 * repository's template fetcher. Each button shows the template intro. Tapping it opens the video
 * list photo picker, sized by the template's pnum and carrying the template's extras. The observer
 * is bound to this activity's lifecycle.
 */
package com.video.master.function.template

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.repo.TemplateRepository
import com.video.master.function.videolist.VideoListFragmentActivity

class TemplateListTest : AppCompatActivity() {
    lateinit var linearlayout: LinearLayout
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    
        linearlayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    
        setContentView(linearlayout)
        
        observeTemplates()
    }
    
    private fun observeTemplates() {
        // A null emission adds nothing. Each non-null emission appends a button for every template
        // in the list.
        TemplateRepository
                .templateFetcher
                .getData().observe(this) { templates ->
                    templates?.forEach { template ->
                        // 动态添加view到布局
                        val templateButton = createTemplateButton(template)
                        linearlayout.addView(templateButton)
                    }
                }
    }
    
    private fun createTemplateButton(data: TemplateListData): View {
        return AppCompatButton(this).apply {
            text = data.intro
            setOnClickListener {
                // The same 18 is used by TemplateEditActivity.openVideoListAndFinish. Here no
                // source photo is passed (null), unlike that method.
                val pnum = data.pnum
                val intent = VideoListFragmentActivity.newPhotoIntent(
                        this@TemplateListTest,
                        18,
                        pnum,
                        null
                )
                TemplateEditState.putExtras(intent, data)
                startActivity(intent)
            }
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
