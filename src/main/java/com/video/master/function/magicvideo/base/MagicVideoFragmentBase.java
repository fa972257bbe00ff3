/*
 * Actions the video fragment offers its host: building filter-compose parameters from a builder
 * that may be null, and reading, querying, pausing and starting the player. The module type is
 * bound to MagicVideoFragment.
 */
package com.video.master.function.magicvideo.base;

import androidx.annotation.Nullable;

import com.video.master.function.base.ModuleContract;
import com.video.master.function.edit.player.GoExoPlayerWrapper;
import com.video.master.function.magicvideo.video.MagicVideoFragment;
import com.video.master.function.magicvideo.video.compose.FilterGroupComposer;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;

public interface MagicVideoFragmentBase extends ModuleContract<MagicVideoFragment> {
    FilterGroupComposer buildEditParams(@Nullable VideoComposeSource.VideoComposeSourceBuilder builder);

    GoExoPlayerWrapper getPlayer();

    boolean isPlaying();

    void pausePlayer();

    void startPlayer();
}
