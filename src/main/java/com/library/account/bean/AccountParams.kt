/*
 * Holds account settings for AccountInitializer: the supported account types, which default to the
 * single entry "visitor", plus key, secret and client fields that only this class can set.
 */
package com.library.account.bean

import java.util.Arrays

class AccountParams(
        val supportAccountType: Array<String> = arrayOf("visitor")
) {
    var twitterKey: String? = null
        private set
    var twitterSecret: String? = null
        private set
    var clientId: String? = null
        private set
    var clientSecret: String? = null
        private set
    var redirectUrl: String? = null
        private set

    /**
     * Only supportAccountType is printed; the key, secret and url fields are left out of the
     * string.
     */
    override fun toString(): String {
        return "GAccountParams" +
                "(supportAccountType=${Arrays.toString(supportAccountType)}" +
                ")"
    }
}
