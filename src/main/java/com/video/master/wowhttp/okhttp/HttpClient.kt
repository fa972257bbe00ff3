/*
 * Sends the app's image-service requests as JSON POSTs through one shared OkHttp client and hands
 * each outcome to a ResultCallback. Each public request builds its body and then calls post, which
 * picks the base URL, adds the encoded device header and enqueues the call. Failures get a Result
 * error code chosen by exception type or HTTP status. A successful body is parsed by Gson into the
 * callback's type. Callbacks run on OkHttp's worker threads, not on the main thread.
 */
package com.video.master.wowhttp.okhttp

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.video.master.wowhttp.bean.AgeInfoBean
import com.video.master.wowhttp.bean.AgingBody
import com.video.master.wowhttp.bean.CartoonBody
import com.video.master.wowhttp.bean.CartoonDataBean
import com.video.master.wowhttp.bean.DeviceBean
import com.video.master.wowhttp.bean.RenderBody
import com.video.master.wowhttp.bean.RenderDataBean
import com.video.master.wowhttp.bean.ResponseBean
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback
import com.zalmevik.video.master.R
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Client of the app's image services (face aging, cartoon, style render): posts JSON bodies to
 * the server named by R.string.wow_http_base_url (R.string.wow_http_staging_url for staging
 * requests) and parses the answer into the callback's type.
 */
class HttpClient private constructor() {

    /**
     * A connect taking over 15 s, or a read or write stalled over 60 s, ends in a
     * SocketTimeoutException, which onFailure reports as ERROR_TIMEOUT.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    fun requestFaceChange(
        context: Context,
        imageBase64: String,
        ageInfoList: List<AgeInfoBean>,
        callback: ResultCallback<ResponseBean>
    ) {
        post(context, false, "aging/face", AgingBody.toJson(imageBase64, ageInfoList), callback)
    }

    fun requestCartoon(
        context: Context,
        key: String,
        etag: String,
        imageWidth: Int,
        imageHeight: Int,
        cloundTag: Int,
        templateId: Int,
        gender: String,
        ethnicity: Int,
        childFlag: Int,
        timeLimit: Boolean,
        callback: ResultCallback<CartoonDataBean>
    ) {
        val body = CartoonBody.buildBody(
            context, key, etag, imageWidth, imageHeight, cloundTag,
            templateId, gender, ethnicity, childFlag, timeLimit
        )
        post(context, false, "cartoon/report", body, callback)
    }

    /**
     * @param imagePath URL of the uploaded photo
     * @param isVip the result is kept on the server for VIP users
     * @param stylePath code of the style
     * @param isGoToStagingFraude sends the request to the staging server
     */
    fun renderStyle(
        context: Context,
        imagePath: String,
        isVip: Boolean,
        stylePath: String,
        isGoToStagingFraude: Boolean,
        callback: ResultCallback<RenderDataBean>
    ) {
        // RenderBody always gets false as its last argument; only the server choice follows
        // isGoToStagingFraude.
        val body = RenderBody.buildBody(imagePath, isVip, stylePath, false)
        post(context, isGoToStagingFraude, "style/render", body, callback)
    }

    private fun <T> post(context: Context, staging: Boolean, path: String, json: String, callback: ResultCallback<T>) {
        // The path is appended with no separator, so the base URL string must end with '/' for
        // "style/render" to form its own segment.
        val baseUrl = context.getString(if (staging) R.string.wow_http_staging_url else R.string.wow_http_base_url)
        val request = Request.Builder()
            .url(baseUrl + path)
            .header("device", DeviceBean.buildEncodedDevice(context))
            .post(RequestBody.create(JSON, json))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A timeout gives ERROR_TIMEOUT, and a failed host lookup or refused connection
                // gives ERROR_UNREACHABLE. Any other IOException, a cancelled call included, gives
                // ERROR_NETWORK.
                val code = when (e) {
                    is SocketTimeoutException -> Result.ERROR_TIMEOUT
                    is UnknownHostException, is ConnectException -> Result.ERROR_UNREACHABLE
                    else -> Result.ERROR_NETWORK
                }
                callback.onError(Result.ErrorMsg(code, e.toString()))
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every return path, the early error returns included.
                response.use {
                    if (!it.isSuccessful) {
                        // A non-2xx status is reported as ERROR_SERVER with its code and message,
                        // and the body is never read.
                        callback.onError(Result.ErrorMsg(Result.ERROR_SERVER, "HTTP ${it.code()} ${it.message()}"))
                        return
                    }
                    val text = try {
                        it.body()?.string()
                    } catch (e: IOException) {
                        // A body that breaks off while being read goes through onFailure, so it
                        // gets the same code mapping as a failed call.
                        onFailure(call, e)
                        return
                    }
                    val bean: T? = try {
                        // A missing or empty body gives null or empty text, and Gson returns null
                        // for it, so onSuccess can receive null instead of an error.
                        gson.fromJson<T>(text, callback.type)
                    } catch (e: JsonParseException) {
                        // Malformed JSON, or JSON that Gson cannot map to T, throws a
                        // JsonParseException subclass.
                        callback.onError(Result.ErrorMsg(Result.ERROR_PARSE, e.toString()))
                        return
                    }
                    callback.onSuccess(bean)
                }
            }
        })
    }

    companion object {
        private val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")

        /**
         * Built on the first getInstance call under lazy's default lock, so all callers share one
         * client and its connection pool.
         */
        private val INSTANCE: HttpClient by lazy { HttpClient() }

        @JvmStatic
        fun getInstance(): HttpClient = INSTANCE
    }
}
