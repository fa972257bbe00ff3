package com.video.master.function.joke.entity;

import androidx.annotation.Keep;

/**
 * The "scene" block of a joke's server config. Its presence alone marks a joke whose preview is
 * rebuilt behind a loading cover (see FaceJokeStrategy).
 */
@Keep
public class VideoSceneData {
}
