/*
 * Holds play and load state LiveData for the video, and maps the repository's per-resource
 * LiveData to an EditMediaItem built from the video path alone.
 */
package com.video.master.function.joke.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.joke.entity.FaceJokeResource;

public class JokeVideoStateViewModel extends AndroidViewModel {

	private MutableLiveData<Integer> playState = new MutableLiveData<>();
	private MutableLiveData<Integer> loadState = new MutableLiveData<>();

	public JokeVideoStateViewModel(@NonNull Application application) {
		super(application);
	}

	public MutableLiveData<Integer> getLoadState() {
		return loadState;
	}

	public MutableLiveData<Integer> getPlayState() {
		return playState;
	}

	/**
	 * The mapping runs only while the result is observed, and runs again on every change to the
	 * resource LiveData. A null resource, as set when updateResourceLiveData finds the resource
	 * not ready, maps to a null item.
	 */
	public LiveData<EditMediaItem> loadVideoData(int resourceId) {
		//只获取视频地址
		return Transformations.map(JokeRepository.getInstance().getResourceLiveData(resourceId),
				new Function<FaceJokeResource, EditMediaItem>() {
					@Override
					public EditMediaItem apply(FaceJokeResource faceJokeResource) {
						if (faceJokeResource == null) {
							return null;
						}
						return new EditMediaItem(faceJokeResource.getVideoPath());
					}
				});
	}
}
