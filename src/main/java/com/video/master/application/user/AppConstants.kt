package com.video.master.application.user

/**
 * Fixed ids for this build. getPrimaryId returns the same value as getVersionId.
 */
object AppConstants {

    /**
     * buyChannel
     */
    fun getChannelId(): Int {
        return 359
    }

    /**
     * buyChannel product id
     */
    fun getProductId(): Int {
        return 598
    }

    /**
     * buyChannel source id
     */
    fun getSourceId(): Int {
        return 2483
    }

    /**
     * product primary id
     */
    fun getPrimaryId(): Int {
        return getVersionId()
    }

    fun getVersionId(): Int {
        return 725
    }

    /**
     * region id
     */
    fun getRegionId(): Int {
        return 101
    }

    /**
     * appId
     */
    fun getAppId(): Int {
        return 650
    }

    /**
     * access key
     */
    fun getAccessKey(): String {
        return "ACCESS_KEY_PLACEHOLDER"
    }

    /**
     * secret key
     */
    fun getSecretKey(): String {
        return "SECRET_KEY_PLACEHOLDER"
    }
}
