/*
 * Compresses a list of image paths on a background thread and publishes the output paths through
 * LiveData. The companion builds the list from one path or from thumbnails. Callers observe the
 * returned LiveData, which gets a single value once compression finishes.
 */
package com.video.master.utils

import androidx.lifecycle.MutableLiveData
import com.video.master.application.WowApplication
import com.video.master.function.home.ThumbnailBean
import com.video.master.utils.luban.Luban

class ImageCompressor(val photoList: ArrayList<String>) {

    companion object {

        @JvmStatic
        fun fromPath(path: String): ImageCompressor {
            val pathList = ArrayList<String>().apply { add(path) }
            return ImageCompressor(pathList)
        }

        @JvmStatic
        fun fromThumbnails(list: List<ThumbnailBean>): ImageCompressor {
            val pathList = ArrayList<String>()
            for (thumbnail in list) {
                pathList.add(thumbnail.path)
            }
            return ImageCompressor(pathList)
        }

    }

    fun compress(): MutableLiveData<ArrayList<String>> {
        val resultLiveData = MutableLiveData<ArrayList<String>>()
        Thread {
            val results = Luban.with(WowApplication.getAppContext()).apply {
                //传入要压缩的图片列表
                load(photoList)
                filter(GifFilter)
                ignoreBy(100)
            }.get()
            val newPathList = ArrayList<String>()
            for (file in results) {
                newPathList.add(file.path)
            }
            // postValue is used because this runs off the main thread. The list keeps the order in
            // which Luban returned the files.
            resultLiveData.postValue(newPathList)
        }.start()
        return resultLiveData
    }
}
