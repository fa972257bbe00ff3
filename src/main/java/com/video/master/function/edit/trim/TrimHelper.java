package com.video.master.function.edit.trim;

import android.util.Pair;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.preview.EditScaleStore;

import java.util.List;

/**
 * Maps between two time lines of the edit session, both in ms: the player's (the clips back to
 * back at their trimmed length) and the edit time line that the bars, stickers and music follow
 * (the same clips at their playback speed). The clip speeds are cached until setCacheValid(false).
 */
public class TrimHelper {
    /**
     * These are static, so every instance shares them. After a clip's speed changes,
     * setCacheValid(false) must be called, or old speeds stay in use unless the clip count also
     * changed.
     */
    private static float[] speeds = new float[0];
    private static boolean cacheValid;

    private VideoEditPlayerFragment playerFragment;
    private int position = -1;

    public TrimHelper(VideoEditPlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    /**
     * The player position the progress is read for.
     */
    public void updatePosition(int playerPosition) {
        position = playerPosition;
    }

    /**
     * The edit time of the last position given, or the player's current one when none was given.
     */
    public int getProgress() {
        // A negative position means none was given: the initial state, or after release.
        if (position < 0 && playerFragment != null) {
            return (int) toTimeMs(playerFragment.getPlayerPosition());
        }
        return (int) toTimeMs(position);
    }

    public void release() {
        playerFragment = null;
        position = -1;
    }

    public static void setCacheValid(boolean valid) {
        cacheValid = valid;
    }

    /**
     * True while the player plays the clips untrimmed for the trim tools (the editor has set a
     * speed index in EditScaleStore).
     */
    public static boolean isTrimEnabled() {
        return EditScaleStore.INSTANCE.getSpeedIndex() != -1;
    }

    private static List<EditMediaItem> items() {
        List<EditMediaItem> items = VideoEditDataManager.getInstance().getEditItems();
        // The cache is also rebuilt when the clip count differs, so speeds has one entry per item.
        if (!cacheValid || speeds.length != items.size()) {
            speeds = new float[items.size()];
            for (int i = 0; i < speeds.length; i++) {
                speeds[i] = items.get(i).getTrimInfo().getSpeed();
            }
            cacheValid = true;
        }
        return items;
    }

    /**
     * Player position to edit time.
     */
    public static long toTimeMs(long playerPosition) {
        List<EditMediaItem> items = items();
        long playerStart = 0;
        long timeStart = 0;
        for (int i = 0; i < items.size(); i++) {
            long length = items.get(i).getTrimInfo().getDuration();
            // The last clip takes every position past the end, clamped to its length.
            if (playerPosition < playerStart + length || i == items.size() - 1) {
                long inClip = Math.min(Math.max(playerPosition - playerStart, 0), length);
                // E.g. a 4000 ms clip at speed 2, then 3000 ms at speed 1: player 5000 is 1000
                // into the second clip, so edit time is 2000 + 1000 = 3000.
                return timeStart + (long) (inClip / speeds[i]);
            }
            playerStart += length;
            timeStart += (long) (length / speeds[i]);
        }
        // Reached only when there are no clips.
        return 0;
    }

    /**
     * Edit time to player position; a time on the border of two clips goes to the later clip.
     */
    public static long convertStartTime(long timeMs) {
        List<EditMediaItem> items = items();
        long playerStart = 0;
        long timeStart = 0;
        for (int i = 0; i < items.size(); i++) {
            long length = items.get(i).getTrimInfo().getDuration();
            long scaled = (long) (length / speeds[i]);
            if (timeMs < timeStart + scaled || i == items.size() - 1) {
                long inClip = Math.min(Math.max(timeMs - timeStart, 0), scaled);
                // The min keeps the result inside this clip when scaling back by the speed rounds
                // up.
                return playerStart + Math.min((long) (inClip * speeds[i]), length);
            }
            playerStart += length;
            timeStart += scaled;
        }
        return 0;
    }

    /**
     * Like convertStartTime, but a time on the border of two clips stays 1 ms inside the earlier
     * clip.
     */
    public static long convertEndTime(long timeMs) {
        List<EditMediaItem> items = items();
        long timeStart = 0;
        for (int i = 0; i < items.size() - 1; i++) {
            timeStart += (long) (items.get(i).getTrimInfo().getDuration() / speeds[i]);
            // On the exact border between clip i and clip i+1, the result is one ms before the
            // later clip's start. With the example above, edit 2000 gives player 3999.
            if (timeMs == timeStart) {
                return convertStartTime(timeMs) - 1;
            }
        }
        return convertStartTime(timeMs);
    }

    /**
     * Edit time span of one clip as (start, end); an index past the last clip gives the whole time
     * line.
     */
    public static Pair<Long, Long> getTrimRange(int clipIndex) {
        List<EditMediaItem> items = items();
        long start = 0;
        for (int i = 0; i < items.size(); i++) {
            long end = start + (long) (items.get(i).getTrimInfo().getDuration() / speeds[i]);
            if (i == clipIndex) {
                return new Pair<>(start, end);
            }
            start = end;
        }
        // An index past the last clip, or a negative one, gives (0, total edit length).
        return new Pair<>(0L, start);
    }
}
