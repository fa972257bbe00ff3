/*
 * Sends a photo and its face rectangles to a remote face-change service and passes the path of the
 * returned aged image to a callback. requestAgingFace builds one AgeInfoBean per Rect, then, on a
 * Default-dispatcher coroutine, checks the network, the file and its decoding. It reuses a cached
 * result if present, or uploads the image as Base64 JPEG through HttpClient. The callback gets a
 * file path on success, "network_error" for network failures, and an empty string otherwise, and
 * each server outcome also sends a statistics event labelled through ageMap.
 */
package com.video.master.function.aging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import androidx.collection.ArrayMap
import com.video.master.statistics.inner.StatBuilder
import com.video.master.utils.Base64Utils
import com.video.master.utils.application
import com.video.master.utils.network.NetworkUtils
import com.video.master.wowhttp.bean.AgeInfoBean
import com.video.master.wowhttp.bean.ResponseBean
import com.video.master.wowhttp.okhttp.HttpClient
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AgingRequester {

    /**
     * Maps the requested age to the statistics label, e.g. 40 gives "3". An age not listed yields
     * null, which is sent as the text "null".
     */
    private val ageMap by lazy { ArrayMap<Int, Int>().apply {
        put(10, 1)
        put(20, 2)
        put(40, 3)
        put(60, 4)
        put(80, 5)
    } }

    /**
     * @param requestAgeType 期望改成多少岁
     * @param path 图片的绝对路径
     * @param facesRect 人脸区域数组
     * @param callback 回调经过换脸后的图片绝对路径
     */
    suspend fun requestAgingFace(requestAgeType:Int,
                                 path: String,
                                 facesRect: ArrayList<Rect>,
                                 callback: ((imagePath:String) -> Unit)
    ) {
        // Built before launching, with the rectangle values copied as left, top, width and height,
        // so later changes to the caller's Rects do not affect this request.
        val ageInfoList = arrayListOf<AgeInfoBean>()
        for (rect in facesRect) {
            ageInfoList.add(
                AgeInfoBean(
                requestAgeType,
                AgeInfoBean.FaceRect(
                    rect.left,
                    rect.top,
                    rect.width(),
                    rect.height()
                ))
            )
        }
        // The suspend function returns once this coroutine is launched, without waiting for any
        // result. The early-exit callbacks below run on a Default-dispatcher thread.
        CoroutineScope(Dispatchers.Default).launch {

            if (!NetworkUtils.isNetworkAvailable(application)) {
                callback.invoke("network_error")
                return@launch
            }

            val file = File(path)
            if (!file.exists()) {
                callback.invoke("")
                return@launch
            }

            val option = BitmapFactory.Options()
            val bitmap = BitmapFactory.decodeFile(path, option)
            if (bitmap == null) {
                callback.invoke("")
                return@launch
            }
            val name = file.name
            val outDir = File(application.externalCacheDir, "aging")
            // Cached results are keyed by age and source file name, e.g. age 40 and photo.jpg give
            // aging/40_photo.jpg.
            val dstImageFile = File(outDir, "${requestAgeType}_$name")
            // The cache is checked only when the directory already existed, since a newly created
            // directory cannot hold the file.
            if (!outDir.exists()) {
                outDir.mkdirs()
            } else if (dstImageFile.exists()) {
                callback.invoke(dstImageFile.path)
                return@launch
            }
            val out = ByteArrayOutputStream()
            // The upload is always JPEG at quality 100, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            val data = out.toByteArray()

            val bmpBase64 = Base64Utils.encode(data)
            out.close()
            bitmap.recycle()

            HttpClient.getInstance().requestFaceChange(application, bmpBase64, ageInfoList,
                object : ResultCallback<ResponseBean>() {
                    override fun onError(errorMsg: Result.ErrorMsg) {
                        StatBuilder.create("t000_ageing_request_result").apply {
                            withType("2")
                            withPage("${errorMsg.errorCode}  ${errorMsg.errorMsg}")
                            withLabel(ageMap[requestAgeType].toString())
                            send()
                        }
                        // Codes 2, 3 and 4 yield "network_error", the same value as the offline
                        // check. Any other code yields an empty string.
                        when (errorMsg.errorCode) {
                            2,3,4 -> {
                                callback.invoke("network_error")
                            }
                            else -> {
                                callback.invoke("")
                            }
                        }
                    }

                    override fun onSuccess(response: ResponseBean?) {
                        val imageBase64 = response?.response?.resultImage
                        // A missing response, inner response or result image all count as an empty
                        // reply.
                        if (imageBase64 == null) {
                            StatBuilder.create("t000_ageing_request_result").apply {
                                withType("2")
                                withPage("response is empty")
                                withLabel(ageMap[requestAgeType].toString())
                                send()
                            }
                            callback.invoke("")
                            return
                        }
                        CoroutineScope(Dispatchers.Default).launch {
                            val downLoadBmpBuf = Base64Utils.decode(imageBase64)
                            try {
                                // Writes to the cache path checked earlier, so a repeat request
                                // with the same age and file name is answered from disk. A write
                                // failure gives an empty string.
                                val fileOut = FileOutputStream(dstImageFile)
                                fileOut.write(downLoadBmpBuf)
                                fileOut.flush()
                                fileOut.close()
                                StatBuilder.create("t000_ageing_request_result").apply {
                                    withType("1")
                                    withLabel(ageMap[requestAgeType].toString())
                                    send()
                                }
                                callback.invoke(dstImageFile.path)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                StatBuilder.create("t000_ageing_request_result").apply {
                                    withType("2")
                                    withPage("failed to save result")
                                    withLabel(ageMap[requestAgeType].toString())
                                    send()
                                }
                                callback.invoke("")
                            }
                        }
                    }
            })
        }
    }

}
