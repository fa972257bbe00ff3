/*
 * Loads fragment content from the user-visible hint. loadData runs each time the fragment becomes
 * visible while its view exists, and onInvisible runs when it is hidden after a load. Both
 * onViewCreated and setUserVisibleHint go through dispatchVisibility. onDestroyView resets both
 * flags and clears the view cache, so the next view starts fresh.
 */
package com.video.master.stuck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    private var isViewCreated: Boolean = false
    private var isDataLoaded: Boolean =false

    /**
     * onCreateView中加载的根布局
     */
    private lateinit var parentView: View
    private var viewCache: HashMap<Int, View>? = null

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun loadData()

    protected open fun onInvisible(){
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        parentView = inflater.inflate(getLayoutId(), container,false)
        // Set before returning so that the dispatch from onViewCreated, which follows, sees a
        // created view.
        isViewCreated = true
        return parentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dispatchVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewCreated = false
        isDataLoaded = false
        clearViewCache()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        dispatchVisibility()
    }

    private fun dispatchVisibility() {
        // Hints that arrive before onCreateView are replayed from onViewCreated once the view is
        // created.
        if (!isViewCreated) {
            return
        }

        // Loads on every visible hint, not just the first; isDataLoaded only decides whether
        // onInvisible runs.
        if (userVisibleHint) {
            loadData()
            isDataLoaded = true
        } else {
            if (isDataLoaded) {
                onInvisible()
            }
        }
    }
}
