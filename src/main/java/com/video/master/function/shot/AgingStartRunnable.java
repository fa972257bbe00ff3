/*
 * Runnable that opens AgingActivity when it runs. It passes the stored path and list along with
 * the fragment's host activity, which is read at run time rather than at construction.
 */
package com.video.master.function.shot;

import com.video.master.function.aging.AgingActivity;

import java.util.ArrayList;

class AgingStartRunnable implements Runnable {

    final SelfPoseCameraFragment fragment;
    final String agingPath;
    final ArrayList agingList;

    AgingStartRunnable(SelfPoseCameraFragment fragment, String agingPath, ArrayList agingList) {
        this.fragment = fragment;
        this.agingPath = agingPath;
        this.agingList = agingList;
    }

    @Override
    public void run() {
        AgingActivity.start(fragment.getActivity(), agingPath, agingList);
    }

}
