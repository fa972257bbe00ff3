/*
 * Runnable that, when run, sends the face-recognition tip stat event and shows the
 * face-detection-failed toast, using the fragment's context at that moment.
 */
package com.video.master.function.shot;

import com.video.master.statistics.inner.StatBuilder;
import com.video.master.utils.ToastUtils;
import com.zalmevik.video.master.R;

class FaceDetectFailRunnable implements Runnable {

    FaceDetectFailRunnable(SelfPoseCameraFragment fragment) {
        this.fragment = fragment;
    }

    final SelfPoseCameraFragment fragment;
    @Override
    public void run() {
        StatBuilder.Factory.create("f000_face_rec_tip").send();
        ToastUtils.showToastResId(fragment.getContext(), R.string.time_machine_face_detect_failed);
    }
}
