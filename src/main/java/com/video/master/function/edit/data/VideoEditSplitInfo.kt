/*
 * Describes one segment as a start time, an end time, a split flag and a group id, with value
 * equality over all four fields.
 */
package com.video.master.function.edit.data

class VideoEditSplitInfo @JvmOverloads constructor(
	var videoSplitStartTime: Long, var videoSplitEndTime: Long, var splited: Boolean = false, var groupId: Long = -1) {

	/** 当前分段时长。 */
	val duration: Long
		get() = videoSplitEndTime - videoSplitStartTime

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is VideoEditSplitInfo) return false
		return videoSplitStartTime == other.videoSplitStartTime && videoSplitEndTime == other.videoSplitEndTime && splited == other.splited && groupId == other.groupId
	}

	/**
	 * Folds each Long's high and low 32 bits together with xor and combines the fields with factor
	 * 31, so instances that are equal by equals get equal hash codes.
	 */
	override fun hashCode(): Int {
		return (((videoSplitStartTime xor videoSplitStartTime.ushr(32)).toInt() * 31 +
				(videoSplitEndTime xor videoSplitEndTime.ushr(32)).toInt()) * 31 +
				(if (splited) 1 else 0)) * 31 + (groupId xor groupId.ushr(32)).toInt()
	}

	override fun toString(): String {
		return "VideoEditSplitInfo(videoSplitStartTime=$videoSplitStartTime, videoSplitEndTime=$videoSplitEndTime, splited=$splited, groupId=$groupId)"
	}
}
