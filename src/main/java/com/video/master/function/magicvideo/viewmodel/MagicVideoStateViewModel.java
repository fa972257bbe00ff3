/*
 * Holds shared state for the magic video screen in four MutableLiveData fields: the selected
 * index, the progress, the loading flag and the current project item. The getters hand out the
 * mutable objects themselves, so any holder can both post and observe. Each field starts with no
 * value, so getValue returns null until something sets it.
 */
package com.video.master.function.magicvideo.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.video.master.function.edit.data.EditMediaItem;

public class MagicVideoStateViewModel extends AndroidViewModel {
    private MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
    private MutableLiveData<Integer> progress = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<Integer> getProgress() {
        return progress;
    }

    public MutableLiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public MagicVideoStateViewModel(@NonNull Application application) {
        super(application);
    }

    private MutableLiveData<EditMediaItem> project = new MutableLiveData<>();

    public MutableLiveData<EditMediaItem> getProject() {
        return project;
    }
}
