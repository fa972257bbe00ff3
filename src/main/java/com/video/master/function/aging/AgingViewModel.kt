/*
 * Keeps the chosen image and face rectangles, asks AgingRequester for an aged version and exposes
 * the outcomes as LiveData. setSource must run before requestChangingFace, whose callback stores
 * the returned value in resultPath and posts it to resultData. saveImage then copies the file at
 * resultPath into the image directory, starts a media scan and posts true, or false on an I/O
 * error.
 */
package com.video.master.function.aging

import android.graphics.Rect
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.video.master.utils.StorageUtils
import com.video.master.utils.file.FileUtils
import com.video.master.utils.logInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AgingViewModel : ViewModel() {

    private var imagePath = ""

    fun getImagePath() = imagePath

    private val rects = arrayListOf<Rect>()

    private var resultPath = ""

    private val resultData = MutableLiveData<String>()

    fun getResultData():LiveData<String> = resultData

    fun getSaveData():LiveData<Boolean> = saveData

    private val saveData = MutableLiveData<Boolean>()

    /**
     * Copies the rectangles into the owned list, so later changes to the caller's list are not
     * seen.
     */
    fun setSource(path: String, rects: ArrayList<Rect>) {
        this.imagePath = path
        this.rects.clear()
        this.rects.addAll(rects)
    }

    fun requestChangingFace(requestType:Int) {
        CoroutineScope(Dispatchers.Default).launch {
            AgingRequester.requestAgingFace(requestType, getImagePath(), rects) {
                // The callback may run off the main thread, hence postValue. Every outcome,
                // including "network_error" and empty strings, replaces resultPath.
                resultPath = it
                resultData.postValue(it)
            }
        }
    }

    fun saveImage() {
        CoroutineScope(Dispatchers.IO).launch {
            // With no result yet, nothing is posted to saveData.
            if (resultPath.isNotEmpty()) {
                val dirPath = StorageUtils.getImageDir()
                try {
                    dirPath.mkdirs()
                    val sourceFile = File(resultPath)
                    val target = File(dirPath, sourceFile.name)
                    val inputStream = FileInputStream(sourceFile)
                    val outputStream = FileOutputStream(target)

                    // Copies in 1024-byte chunks until read returns -1 at end of file.
                    val buffer = ByteArray(1024)
                    var length = inputStream.read(buffer)
                    while (length != -1) {
                        outputStream.write(buffer, 0, length)
                        length = inputStream.read(buffer)
                    }
                    inputStream.close()
                    outputStream.flush()
                    outputStream.close()

                    FileUtils.scanMediaFile(target.path)
                    saveData.postValue(true)
                } catch (e: IOException) {
                    logInfo("AgingViewModel", "$e")
                    saveData.postValue(false)
                }
            }
        }
    }

}
