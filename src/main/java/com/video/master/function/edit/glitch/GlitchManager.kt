/*
 * Keeps a timeline of glitch effects applied to a video and turns it into time-limited filters
 * inside a shared filter group. addGlitch starts a record at the current time and shows a live
 * preview filter. adjustCurrentRecord closes that record, stores it in history and rebuilds
 * everything: old generated filters are pulled out and destroyed on the GL thread, history is
 * merged so overlaps between different glitches are resolved by time, the pieces are folded into
 * one record per glitch with a list of ranges, and one new filter per record is added to the
 * group. setFilterGroup must run before any of this, and addGlitch before adjustCurrentRecord,
 * because both rely on lateinit fields. saveBackup and restoreBackup snapshot and restore the
 * history.
 */
package com.video.master.function.edit.glitch

import android.opengl.GLSurfaceView
import android.util.Pair
import com.video.master.function.edit.glitch.data.GlitchRecord
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.utils.logging.DebugLog
import java.lang.ref.SoftReference

class GlitchManager private constructor() {
    private lateinit var filterGroup: FilterGroup;
    /**
     * The filter that shows the glitch being recorded; it sits in filterGroup from addGlitch until
     * the next adjustCurrentRecord or replacement.
     */
    internal lateinit var filterForPreview: BaseFilter
    lateinit var curRecord: GlitchRecord;
    /**
     * Holds the curRecord reference taken by saveBackup, which restoreBackup puts back.
     */
    lateinit var curRecordBak: GlitchRecord;
    var isEnabled = false
    var isPlaying = false
    var isLocked = false
    /**
     * Filters generated from appliedRecords that are currently in filterGroup; each rebuild
     * removes and destroys them before generating the next set.
     */
    val pendingFilters = ArrayList<BaseFilter>()

    lateinit var gLSurfaceView: SoftReference<GLSurfaceView>
    private val filterFactory = GlitchFilterFactory()
    val appliedRecords = mutableListOf<GlitchRecord>()
        get() = field

    //临时的历史记录
    private val historyRecords = mutableListOf<GlitchRecord>()

    //历史记录的副本
    val backupRecords = mutableListOf<GlitchRecord>()

    //已经合并的影响应用的记录
    private val mergedRecords = mutableListOf<GlitchRecord>()

    /**
     * 用于设置预览滤镜
     */
    fun addGlitch(glitch: GlitchType, curTime: Int) {
        // A new record starts with zero length; adjustCurrentRecord sets its end time later.
        curRecord = GlitchRecord()
        curRecord.glitch = glitch;
        curRecord.curStartTime = curTime.toLong()
        curRecord.curEndTime = curTime.toLong()
        replacePreviewFilter(filterFactory.createFilter(glitch))
    }

    /**
     * Must be called before any other method that touches filterGroup, since it is lateinit and
     * reading it earlier throws.
     */
    fun setFilterGroup(group: FilterGroup) {
        this.filterGroup = group
        updateFilterGroup();
    }

    fun reset() {
        backupRecords.clear()
        historyRecords.clear();
        appliedRecords.clear();
        mergedRecords.clear()
        pendingFilters.clear()
    }

    /**
     * 移除当前记录并重建滤镜
     */
    fun removeCurrentRecord() {
        // If curRecord is not in history, nothing is rebuilt.
        if (!historyRecords.remove(curRecord))
            return
        // Merged and applied lists are rebuilt from scratch because the merge and rebuild steps
        // only append to them.
        mergedRecords.clear();
        appliedRecords.clear();
        applyPendingFilters()
        mergeHistoryRecords();
        rebuildAppliedRecords();
        buildFiltersFromRecords()
        updateFilterGroup();
        if (historyRecords.size == 0)
            return
        // The newest remaining history entry becomes current, so repeated calls remove records one
        // at a time from the end.
        curRecord = historyRecords[historyRecords.size - 1]
    }

    fun adjustCurrentRecord(curTime: Int) {
        curRecord.curEndTime = curTime.toLong()
        // The preview is removed and destroyed here, so from now on the finished record is drawn
        // only by the rebuilt filters.
        if (filterGroup.removeFilter(filterForPreview) && ::gLSurfaceView.isInitialized && gLSurfaceView.get() != null)
            gLSurfaceView.get()!!.queueEvent(FilterRefreshTask(filterForPreview))
        historyRecords.add(curRecord)
        mergedRecords.clear();
        appliedRecords.clear();
        // Old generated filters must leave the group before new ones are built, or both sets would
        // be in the group at once.
        applyPendingFilters()
        mergeHistoryRecords();
        rebuildAppliedRecords();
        buildFiltersFromRecords()
        updateFilterGroup();
    }

    /**
     * True when any applied glitch is premium; the loop keeps scanning after a match, but the
     * result is the same.
     */
    fun hasPremiumRecord(): Boolean {
        var temp = false
        appliedRecords.forEach {
            if (it.glitch.isPremium) {
                temp = true
            }
        }
        return temp
    }

    fun restoreBackup() {
        // Same rebuild sequence as adjustCurrentRecord, except that history is first replaced by
        // the saved copy.
        applyPendingFilters()
        historyRecords.clear()
        mergedRecords.clear();
        appliedRecords.clear();
        historyRecords.addAll(backupRecords);
        if (::curRecordBak.isInitialized)
            curRecord = curRecordBak;
        DebugLog.verbose("Glitch", "bak=$backupRecords, add=$historyRecords");
        mergeHistoryRecords()
        rebuildAppliedRecords()
        buildFiltersFromRecords()
        updateFilterGroup()
    }

    fun saveBackup() {
        backupRecords.clear()
        // The backup holds the same record objects as history, not copies of them.
        backupRecords.addAll(historyRecords);
        if (::curRecord.isInitialized)
            curRecordBak = curRecord;
        DebugLog.verbose("Glitch", "bak=$backupRecords, add=$historyRecords");
    }

    fun isPlayingState(): Boolean {
        return isPlaying;
    }

    //替换预览滤镜
    private fun replacePreviewFilter(filter: BaseFilter) {
        // Generated filters leave the group while a preview runs, so only the preview glitch shows
        // until adjustCurrentRecord rebuilds them.
        applyPendingFilters()
        // A preview that adjustCurrentRecord already took out of the group was destroyed there.
        if (::filterForPreview.isInitialized && filterGroup.removeFilter(filterForPreview)) {
            if (::gLSurfaceView.isInitialized && gLSurfaceView.get() != null)
                gLSurfaceView.get()!!.queueEvent(FilterRefreshTask(filterForPreview))
        }
        filterForPreview = filter
        filterGroup.addFilter(filter)
    }

    private fun updateFilterGroup() {
        DebugLog.verbose("Glitch", "本次添加的毛刺列表=$pendingFilters")
        filterGroup.addFilters(pendingFilters);
    }

    /**
     * Creates one filter per applied record and gives it every range in the record's timeList; for
     * example, ranges [0,80] and [100,120] become two time ranges on a single filter. The filters
     * reach the group only in updateFilterGroup.
     */
    private fun buildFiltersFromRecords() {
        for (record in appliedRecords) {
            val timeRanges = mutableListOf<Pair<Long, Long>>()
            val newFilter = filterFactory.createFilter(record.glitch)
            for (r in record.timeList) {
                timeRanges.add(Pair(r[0], r[1]))
            }
            newFilter.setTimeRanges(timeRanges)
            pendingFilters.add(newFilter)
        }
    }

    /**
     * Folds the merged pieces into appliedRecords, keeping one record per glitch with a list of
     * ranges. A piece is matched with the first applied record of the same glitch. A piece whose
     * glitch matches none gets a new record once the scan reaches the last entry.
     */
    private fun rebuildAppliedRecords() {
        for (newRecord in mergedRecords) {
            for (applied in appliedRecords) {
                if (applied.glitch == newRecord.glitch) { //是同一个，准备执行合并
                    val temp = HashSet<LongArray>();
                    for (appliedRanges in applied.timeList) {
                        // A range wholly before or after the piece queues the piece as a new
                        // range; for example, range [0,50] and piece [100,120] queue [100,120].
                        // Overlaps widen the range in place: piece [30,80] turns [0,50] into
                        // [0,80]. A piece inside the range changes nothing.
                        if (newRecord.curEndTime <= appliedRanges[0]) {
                            temp.add(longArrayOf(newRecord.curStartTime, newRecord.curEndTime))
                        } else if (newRecord.curStartTime >= appliedRanges[1]) {
                            temp.add(longArrayOf(newRecord.curStartTime, newRecord.curEndTime))
                        } else {
                            if (newRecord.curStartTime >= appliedRanges[0] && newRecord.curEndTime > appliedRanges[1]) {
                                //右边相交
                                appliedRanges[1] = newRecord.curEndTime
                            } else if (newRecord.curStartTime < appliedRanges[0] && newRecord.curEndTime >= appliedRanges[0] && newRecord.curEndTime <= appliedRanges[1]) {
                                //左边相交
                                appliedRanges[0] = newRecord.curStartTime
                            } else if (newRecord.curStartTime < appliedRanges[0] && newRecord.curEndTime > appliedRanges[1]) {
                                //全部覆盖
                                appliedRanges[0] = newRecord.curStartTime
                                appliedRanges[1] = newRecord.curEndTime
                            }
                        }
                    }
                    applied.timeList.addAll(temp);
                    break
                } else {
                    // A new record is created only when the last applied record also has a
                    // different glitch.
                    if (appliedRecords.indexOf(applied) == appliedRecords.size - 1) { //如果不重叠，且已经遍历完
                        val record = GlitchRecord()
                        record.curStartTime = newRecord.curStartTime
                        record.curEndTime = newRecord.curEndTime
                        record.time = newRecord.time
                        record.glitch = newRecord.glitch
                        val longArray = longArrayOf(newRecord.curStartTime, newRecord.curEndTime)
                        record.timeList.add(longArray)
                        appliedRecords.add(record)
                        // Breaking right after appending stops the iteration over appliedRecords
                        // before it can throw ConcurrentModificationException.
                        break
                    }
                }
            }

            //还没有生效记录时直接添加
            if (appliedRecords.size == 0) {
                val record = GlitchRecord()
                record.curStartTime = newRecord.curStartTime
                record.curEndTime = newRecord.curEndTime
                record.time = newRecord.time
                record.glitch = newRecord.glitch
                val longArray = longArrayOf(newRecord.curStartTime, newRecord.curEndTime)
                record.timeList.add(longArray)
                appliedRecords.add(record)
            }
        }
    }

    /**
     * Takes every generated filter out of the group and queues its destroy on the GL thread.
     * Without a live surface view, the filters are removed but not destroyed. The list is empty
     * afterwards.
     */
    private fun applyPendingFilters() {
        for (m in pendingFilters) {
            filterGroup.removeFilter(m);
            if (::gLSurfaceView.isInitialized && gLSurfaceView.get() != null)
                gLSurfaceView.get()!!.queueEvent(FilterRefreshTask(m));
        }
        pendingFilters.clear();
    }

    /**
     * Replays history in order into mergedRecords, copying each record so history itself stays
     * untouched. When a copy overlaps a merged piece of a different glitch, the one with the
     * larger time keeps the shared span and the other is trimmed or split. For example, merged A
     * [0,100] time 1 and new B [40,60] time 2 give A [0,40], B [40,60] and A [60,100].
     */
    private fun mergeHistoryRecords() {
        // 合并重叠record
        for (record in historyRecords) {
            val newRecord = GlitchRecord()
            newRecord.curStartTime = record.curStartTime
            newRecord.curEndTime = record.curEndTime
            newRecord.time = record.time
            newRecord.glitch = record.glitch
            // Additions are gathered here and added after the inner loop, since adding to
            // mergedRecords while iterating it would throw ConcurrentModificationException.
            val temp = HashSet<GlitchRecord>()

            for (record in mergedRecords) {
                if (newRecord.glitch != record.glitch) { //是不同的滤镜
                    // Same span: a newer glitch replaces the old one, and no extra piece is added.
                    if (newRecord.curStartTime == record.curStartTime && newRecord.curEndTime == record.curEndTime) {
                        if (newRecord.time > record.time) {
                            record.glitch = newRecord.glitch
                        }
                    } else if (newRecord.curStartTime >= record.curEndTime
                        || newRecord.curEndTime <= record.curStartTime
                    ) {
                        // No overlap: the copy is added unchanged.
                        temp.add(newRecord);
                    } else if (newRecord.curStartTime == record.curStartTime && newRecord.curEndTime < record.curEndTime) {
                        if (newRecord.time > record.time) {
                            record.curStartTime = newRecord.curEndTime
                            temp.add(newRecord);
                        }
                    } else if (newRecord.curStartTime > record.curStartTime && newRecord.curEndTime == record.curEndTime) {
                        if (newRecord.time > record.time) {
                            record.curEndTime = newRecord.curStartTime
                            temp.add(newRecord);
                        }
                    } else if (newRecord.curStartTime > record.curStartTime && newRecord.curEndTime < record.curEndTime) {
                        if (newRecord.time > record.time) {
                            val left = GlitchRecord()
                            left.curStartTime = record.curStartTime
                            left.curEndTime = newRecord.curStartTime
                            left.time = record.time
                            left.glitch = record.glitch
                            temp.add(left)
                            temp.add(newRecord)
                            record.curStartTime = newRecord.curEndTime
                        }
                    } else if (newRecord.curStartTime <= record.curStartTime && newRecord.curEndTime > record.curEndTime) {
                        // The copy covers the old piece, so a newer copy takes over that merged
                        // entry in place.
                        if (newRecord.time > record.time) {
                            record.time = newRecord.time
                            record.curStartTime = newRecord.curStartTime
                            record.curEndTime = newRecord.curEndTime
                            record.curStartTime = newRecord.curStartTime
                            record.glitch = newRecord.glitch
                        }
                    } else if (newRecord.curStartTime > record.curStartTime && newRecord.curEndTime > record.curEndTime) {
                        // Overlap on the right: old [0,50] and new [30,80] give [0,30] and [30,80]
                        // if the new piece is newer, otherwise [0,50] and [50,80].
                        if (newRecord.time > record.time) {
                            temp.add(newRecord)
                            record.curEndTime = newRecord.curStartTime
                        } else {
                            newRecord.curStartTime = record.curEndTime
                            temp.add(newRecord)
                        }
                    } else if (newRecord.curStartTime < record.curStartTime && newRecord.curEndTime > record.curStartTime) {
                        if (newRecord.time > record.time) {
                            temp.add(newRecord);
                            record.curStartTime = newRecord.curEndTime
                        } else {
                            newRecord.curEndTime = record.curStartTime
                            temp.add(newRecord);
                        }
                    }
                } else {
                    // Same glitch: the copy is queued as is, and ranges of one glitch are combined
                    // later in rebuildAppliedRecords.
                    temp.add(newRecord)
                }
            }
            // The first history record meets an empty list, skips the inner loop and is added
            // here.
            if (mergedRecords.size == 0) {
                mergedRecords.add(newRecord)
            }
            mergedRecords.addAll(temp)
        }
    }

    /**
     * Passed to GLSurfaceView.queueEvent, so destroy runs on the GL rendering thread rather than
     * on the caller's thread.
     */
    private class FilterRefreshTask(private val filter: BaseFilter) : Runnable {
        override fun run() {
            filter.destroy();
        }
    }

    companion object {
        @JvmField
        val instance = GlitchManager()
    }
}
