/*
 * Holds the playing flag and a TypedValue2 control state as LiveData, so observers of one
 * ViewModel instance share them. There is no logic beyond the getters; callers set the values.
 */
package com.video.master.function.joke.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.video.master.function.joke.entity.TypedValue2;

public class JokeVideoControlViewModel extends AndroidViewModel {

	private MutableLiveData<Boolean> playing = new MutableLiveData<>();

	private MutableLiveData<TypedValue2> controlState = new MutableLiveData<>();

	public JokeVideoControlViewModel(@NonNull Application application) {
		super(application);
	}

	public MutableLiveData<Boolean> getPlaying() {
		return playing;
	}

	public MutableLiveData<TypedValue2> getControlState() {
		return controlState;
	}
}
