/*
 * Carries one BaseFragment reference, set at construction and returned unchanged by getFragment.
 */
package com.video.master.function.edit.events;

import com.video.master.base.fragment.BaseFragment;

public class FragmentHolder {
	private BaseFragment fragment;
	
	public FragmentHolder(BaseFragment fragment) {
		this.fragment = fragment;
	}

	public BaseFragment getFragment() {
		return this.fragment;
	}
}
