/*
 * A strategy loads a video source for a JokeVideoHost and re-renders it when the face changes. The
 * factory picks ReplaceStrategy when the list data or its scene data is missing, and
 * ResumeStrategy otherwise.
 */
package com.video.master.function.joke.result;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.joke.base.JokeVideoHost;
import com.video.master.function.joke.entity.FaceJokeListData;

public interface FaceJokeStrategy {

    void setHost(JokeVideoHost host);

    void refresh();

    void setVideoSource(EditMediaItem mediaItem);

    class StrategyFactory {
        static FaceJokeStrategy createStrategy(FaceJokeListData listData) {
            if (listData == null || listData.getSceneData() == null) {
                return new ReplaceStrategy();
            } else {
                return new ResumeStrategy();
            }
        }
    }
}
