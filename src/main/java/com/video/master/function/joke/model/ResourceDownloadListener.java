/*
 * Connects one resource-zip download to an Rx emitter and the repository's per-resource LiveData.
 * Progress is sent as code 2 with a whole percent. A finished download is checked through its
 * extracted resource: a valid one is emitted with code 3 and stored in the LiveData, while an
 * invalid one deletes the temporary zip and emits -3. Download errors also emit -3.
 */
package com.video.master.function.joke.model;

import app.stats.StatReporter;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.joke.entity.TaggedValue;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadCallback;

import io.reactivex.ObservableEmitter;

class ResourceDownloadListener implements DownloadCallback {

	final JokeRepository repository;
	final ObservableEmitter emitter;
	final FaceJokeListData listData;

	ResourceDownloadListener(JokeRepository repo, ObservableEmitter emitter, FaceJokeListData data) {
		this.repository = repo;
		this.emitter = emitter;
		this.listData = data;
	}

	@Override
	public void onStart() {
		DebugLog.verbose("JokeConst", "资源开始下载");
	}

	@Override
	public void onDownloaded(long fileSize) {
		// Success is decided by the extracted data being valid, not just by the download callback
		// firing.
		FaceJokeResource extractResource = listData.getExtractResource();
		// 成功
		if (extractResource.isDataValid()) {
			DebugLog.verbose("JokeConst", "资源下载成功");
			emitter.onNext(TaggedValue.createWithPayload(3, extractResource));
			// LiveData.setValue requires the main thread, so this callback must be delivered
			// there.
			repository.getResourceLiveData(listData.getResourceId()).setValue(extractResource);
		} else {
			// 校验失败
			DebugLog.verbose("JokeConst", "资源下载完成，但校验失败");
			repository.deleteTempZip(listData);
			emitter.onNext(TaggedValue.createSingle(-3));
		}
		// The stat is reported on both the valid and the failed-check branches.
		StatReporter.report("a000_funny_dlff_suc", FaceJokeResources.getFaceJokeName(listData.getResourceId()),"1");
	}

	@Override
	public void onFinish() {
		DebugLog.verbose("JokeConst", "资源下载暂停");
	}

	@Override
	public void onError(int code) {
		DebugLog.verbose("JokeConst", "资源下载失败:" + code);
		emitter.onNext(TaggedValue.createSingle(-3));
	}

	@Override
	public void onProgress(float progress) {
		// The percent is truncated: a progress of 0.375 emits 37.
		emitter.onNext(TaggedValue.createRange(2, (int) (progress * 100)));
	}

}
