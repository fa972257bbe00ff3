/*
 * Exposes LiveData for the face-joke screen. loadFaceJoke subscribes to the repository's download
 * observable on the io scheduler and pushes each tagged status or result into faceJokeResult on
 * the main thread. onCleared disposes that subscription. loading and state are only handed out
 * through getters here, so their values come from callers.
 */
package com.video.master.function.joke.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.TaggedValue;
import com.video.master.utils.logging.DebugLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class JokeFunctionViewModel extends AndroidViewModel {

	/**
	 * Only the latest subscription is kept; calling loadFaceJoke again replaces the reference, so
	 * onCleared disposes only the last one.
	 */
	private Disposable downloadDisposable;

	private MutableLiveData<Boolean> loading = new MutableLiveData<>();

	private MutableLiveData<Integer> state = new MutableLiveData<>();
	private MutableLiveData<TaggedValue<FaceJokeResource>> faceJokeResult = new MutableLiveData<>();

	public JokeFunctionViewModel(@NonNull Application application) {
		super(application);
	}

	public MutableLiveData<Boolean> getLoading() {
		return loading;
	}

	public MutableLiveData<Integer> getState() {
		return state;
	}

	public MutableLiveData<TaggedValue<FaceJokeResource>> getFaceJokeResult() {
		return faceJokeResult;
	}

	public void loadFaceJoke(int resourceId) {
		downloadDisposable = JokeRepository.getInstance().createDownloadObservable(resourceId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TaggedValue<FaceJokeResource>>() {

					@Override
					public void accept(TaggedValue<FaceJokeResource> faceJokeResource) throws Exception {
						// setValue must run on the main thread, which observeOn(mainThread)
						// guarantees.
						faceJokeResult.setValue(faceJokeResource);
					}
				});
	}

	/**
	 * Disposing stops events reaching faceJokeResult once the ViewModel is cleared.
	 */
	@Override protected void onCleared() {
		super.onCleared();

		if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
			DebugLog.verbose("JokeConst", "mDownloadDisposable is detach");
			downloadDisposable.dispose();
		}
	}
}
