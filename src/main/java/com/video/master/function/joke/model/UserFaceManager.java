package com.video.master.function.joke.model;

import androidx.lifecycle.MutableLiveData;

import com.video.master.function.joke.entity.UserFaceInfo;

/**
 * Holds the face the user cropped last; every joke preview observes it.
 */
public class UserFaceManager {

    private static final UserFaceManager instance = new UserFaceManager();

    private final MutableLiveData<UserFaceInfo> selectedFace = new MutableLiveData<>();

    public static UserFaceManager getInstance() {
        return instance;
    }

    public MutableLiveData<UserFaceInfo> getSelectedFace() {
        return selectedFace;
    }
}
