package com.video.master.utils.luban;

/**
 * Decides whether the image at a path is compressed; a path it refuses is returned as it is.
 */
public interface CompressionPredicate {
    boolean accept(String path);
}
