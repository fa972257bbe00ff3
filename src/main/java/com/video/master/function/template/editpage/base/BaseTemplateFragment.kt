/*
 * Base for template edit fragments bound to TemplateEditModule. It inflates the data-binding
 * layout named by getLayoutId, then calls setupViews before returning the root view.
 */
package com.video.master.function.template.editpage.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.video.master.function.base.BaseModuleFragment
import com.video.master.function.template.editpage.module.TemplateEditModule

abstract class BaseTemplateFragment<D: ViewDataBinding> : BaseModuleFragment<TemplateEditModule>() {
    lateinit var binding: D

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout id of 0 means there is no binding layout. setupViews still runs, but the
        // lateinit binding is never assigned, so such subclasses must not read it.
        if (getLayoutId() == 0) {
            setupViews()
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        binding = DataBindingUtil.inflate(LayoutInflater.from(inflater.context), getLayoutId(), container, false)
        setupViews()
        return binding.root
    }

    abstract fun getLayoutId(): Int

    abstract fun setupViews()

    override fun onDestroyView() {
        super.onDestroyView()
    }



}
