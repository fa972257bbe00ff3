package com.video.master.function.joke.base;

import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.model.JokeFunctionViewModel;
import com.video.master.function.joke.model.JokeVideoControlViewModel;
import com.video.master.function.joke.model.JokeVideoStateViewModel;

/**
 * The screen that holds a joke preview: the chosen joke, the view models shared with the preview
 * and its controls.
 */
public interface JokeHost {

    /**
     * The joke the screen was opened for; it can be null when the list holds no joke with that id.
     */
    FaceJokeListData getListData();

    /**
     * The screen supplies these view models, so the preview and its controls share one instance of
     * each.
     */
    JokeVideoStateViewModel getVideoStateViewModel();

    JokeFunctionViewModel getFunctionViewModel();

    JokeVideoControlViewModel getVideoControlViewModel();

    /**
     * Lets the user use the screen's buttons (true) or keeps them off while the preview is rebuilt.
     */
    void setControlsEnabled(boolean enabled);
}
