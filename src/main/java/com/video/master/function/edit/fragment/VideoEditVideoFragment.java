/*
 * Declares a BaseFragment subclass that adds no fields or methods of its own.
 */
package com.video.master.function.edit.fragment;

import com.video.master.base.fragment.BaseFragment;

public class VideoEditVideoFragment extends BaseFragment {

}
