/*
 * Local resource location for one list item: the magic directory followed by the item's id. The
 * item counts as ready only when both FileUtils checks on that path pass. setPath replaces the
 * derived path.
 */
package com.video.master.function.magicvideo.entity;

import com.video.master.utils.file.FileUtils;

public class MagicVideoFilePath {
    private String path;

    public MagicVideoFilePath(MagicVideoListData data) {
        path = MagicConfig.getMagicDir() + data.getMagicId();
    }

    public String getPath() {
        return path;
    }

    public boolean isFileReady() {
        return FileUtils.isFileNonEmpty(path) && !FileUtils.isEmptyDirectory(path);
    }

    public void setPath(String value) {
        path = value;
    }
}
