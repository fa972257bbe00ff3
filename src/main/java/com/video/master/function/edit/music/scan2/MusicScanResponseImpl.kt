/*
 * Forwards music scan events to a LocalMusicChooseActivity that it holds only through a weak
 * reference, so a running scan does not keep the screen alive. An event is dropped when the
 * activity is gone, finishing or flagged exiting. Finished and interrupted scans both go to
 * onScanFinished. New-track counts are summed into a running total that is passed to
 * onScanProgress.
 */
package com.video.master.function.edit.music.scan2

import com.video.master.audio.AudioEntry
import com.video.master.function.edit.music.activity.LocalMusicChooseActivity
import com.video.master.function.edit.music.callback.MusicScanCallback
import com.video.master.utils.logging.DebugLog

import java.lang.ref.WeakReference

/**
 * 导入音乐时进行扫描的实现类
 */
class MusicScanResponseImpl(private val activityRef: WeakReference<LocalMusicChooseActivity?>) : MusicScanCallback {
    /**
     * Running total of new tracks for the current scan, reset to zero by onStart.
     */
    private var newMusicCount = 0
    override fun onStart() {
        DebugLog.verbose("MusicScanManager", "ScanMusicResponseImplScanMusic onStart")
        newMusicCount = 0
    }

    override fun onError(error: String) {
        DebugLog.verbose("MusicScanManager", "ScanMusicResponseImpl ScanMusic onError=$error")
    }

    override fun onFinish(list: List<AudioEntry>) {
        DebugLog.verbose("MusicScanManager", "ScanMusicResponseImpl ScanMusic onFinish")
        if (activityRef.get() == null || activityRef.get()!!.isFinishing) {
            return
        }
        if (activityRef.get()!!.exiting) {
            return
        }
        activityRef.get()!!.onScanFinished(list)
    }

    override fun onInterrupted(list: List<AudioEntry>?) {
        DebugLog.verbose("MusicScanManager", "ScanMusicResponseImpl ScanMusic onInterrupted")
        if (activityRef.get() == null || activityRef.get()!!.isFinishing) {
            return
        }
        if (activityRef.get()!!.exiting) {
            return
        }
        activityRef.get()!!.onScanFinished(list)
    }

    override fun onScanNewMusic(newMusicNum: Int) {
        DebugLog.verbose("MusicScanManager", "ScanMusicResponseImpl ScanMusic onScanNewMusic newMusicNum=$newMusicNum")
        // The count is added before the activity checks, so tracks reported while the screen is
        // unavailable still count toward later progress; reports of 3 and then 2 pass 3 and then
        // 5.
        newMusicCount += newMusicNum
        if (activityRef.get() == null || activityRef.get()!!.isFinishing) {
            return
        }
        if (activityRef.get()!!.exiting) {
            return
        }
        activityRef.get()!!.onScanProgress(newMusicCount)
    }

}
