package com.video.master.wowhttp.okhttp.callback

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Receives a server response parsed into T, or the error. Subclass it with a concrete T
 * (object : ResultCallback<Bean>()), which is read here to parse the body. Called on the HTTP
 * thread.
 */
abstract class ResultCallback<T> {

    /**
     * Read in the constructor. A subclass that extends ResultCallback without a type argument
     * fails this cast.
     */
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    abstract fun onError(errorMsg: Result.ErrorMsg)

    abstract fun onSuccess(response: T?)
}
