/*
 * Orders audio entries by title, ignoring letter case, and places a null entry before a non-null
 * one.
 */
package com.video.master.function.edit.music;

import com.video.master.audio.AudioEntry;

import java.util.Comparator;

public class TitleComparator implements Comparator<AudioEntry> {

    @Override
    public int compare(AudioEntry lhs, AudioEntry rhs) {
        if (lhs == null || rhs == null) {
            return rhs == null ? 1 : -1;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(lhs.getTitle(), rhs.getTitle());
    }
}
