/*
 * A Throwable that carries an integer error code, with msg also passed on as its message.
 */
package com.library.account.bean

data class GAccountException(val errorCode: Int, val msg: String?): Throwable(msg)
