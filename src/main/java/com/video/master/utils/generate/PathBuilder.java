package com.video.master.utils.generate;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/**
 * Builds a {@link Path} from SVG path data ("M375,580c670.6-299.4,...z").
 */
public class PathBuilder {
    public static Path parsePathData(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }
}
