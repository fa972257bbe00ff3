package com.video.master.wowhttp.okhttp.callback

/**
 * Outcome types of the app's server requests.
 */
class Result {

    /**
     * Why a request failed; errorCode is one of the ERROR_ codes.
     */
    data class ErrorMsg(val errorCode: Int, val errorMsg: String)

    /**
     * The status block that the server puts in each response body.
     */
    data class StatusResult(var status_code: String? = null)

    /**
     * onFailure picks NETWORK, TIMEOUT or UNREACHABLE by exception class. onResponse gives SERVER
     * for non-2xx and PARSE for unreadable JSON.
     */
    companion object {
        /** The server answered with a non-2xx HTTP status. */
        const val ERROR_SERVER = 1
        /** The request failed in transfer. */
        const val ERROR_NETWORK = 2
        /** Connecting or reading timed out. */
        const val ERROR_TIMEOUT = 3
        /** The server could not be reached. */
        const val ERROR_UNREACHABLE = 4
        /** The response body was not the expected JSON. */
        const val ERROR_PARSE = 5
    }
}
