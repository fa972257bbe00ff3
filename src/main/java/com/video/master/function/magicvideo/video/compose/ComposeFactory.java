/*
 * Chooses the effect builder for a compose source from the magic id in its metadata. It falls back
 * to EmptyEffect when there is no metadata or the id matches none of the four listed cases.
 */
package com.video.master.function.magicvideo.video.compose;

import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.video.couple.CoupleEffect;
import com.video.master.function.magicvideo.video.flame.FlameBackgroundEffect;
import com.video.master.function.magicvideo.video.region.EmptyEffect;
import com.video.master.function.magicvideo.video.star.StarBackgroundEffect;
import com.video.master.function.magicvideo.video.trail.SpeedTrailEffect;

public class ComposeFactory {

    public static BaseComposeFilter createComposer(VideoComposeSource source) {
        MagicVideoListData metadata = source.getMagicVideoData();
        // Missing metadata is treated as id 0, which the switch maps to EmptyEffect, the same
        // builder as the default branch.
        int metaId = metadata == null ? 0 : metadata.getMagicId();

        switch (metaId) {
            case 0:
                return new EmptyEffect(source);
            case 31943:
                return new FlameBackgroundEffect(source);
            case 31944:
                return new CoupleEffect(source);
            case 31946:
                return new StarBackgroundEffect(source);
            case 31945:
                return new SpeedTrailEffect(source);
            default:
                return new EmptyEffect(source);
        }
    }
}
