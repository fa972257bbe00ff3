/*
 * Fetches A/B test configuration from AbtestCenterService for the business sids declared in
 * AbBusinessSidTable. On first access the object reads that table's annotated fields by reflection
 * to build a sid-to-class map, which supplies both the request's sid list and the later upload.
 * requestAbConfig builds a fresh service, marks the state REQUESTING and registers an
 * AbRequestCallback. On success the json is parsed and AbConfigManager caches and saves it; then
 * each sid's abtest and filter ids are uploaded and a sticky event is posted. The state stops
 * changing once SUCCESS is reached.
 */
package com.video.master.application.abboard

import android.content.Context
import com.dortatix.abtestcenter.AbtestCenterService
import com.cs.statistic.utiltool.Machine
import com.video.master.application.abboard.entity.AbConfigResponse
import com.video.master.application.abboard.entity.AbEntity
import com.video.master.application.misc.MiscHelper
import com.video.master.application.user.AppConstants
import com.video.master.application.user.AppUserManager
import com.video.master.application.user.PrineRelManager
import com.video.master.utils.application
import com.video.master.utils.logInfo
import com.video.master.utils.logging.DebugLog
import com.video.master.utils.postStickyEvent
import java.util.Locale

object AbRequestManager {
    /**
     * State codes; state starts at 0, which matches none of them, until the first request.
     */
    private const val SUCCESS = 3

    private const val FAILURE = 2

    private const val REQUESTING = 1

    private val entrance = AbtestCenterService.Builder.Entrance.MAIN_PACKAGE

    /**
     * Filled once by registerAbFields; its key order sets the order of the sid arrays sent in the
     * request and in the upload.
     */
    private var businessSids: MutableMap<Int, Class<*>> = mutableMapOf()

    private var state = 0

    /**
     * Updated only when a request starts.
     */
    private var stateChangedTime: Long = 0

    /**
     * Runs on first access, so the sids are registered before any service is built or any response
     * is parsed.
     */
    init {
        registerAbFields()
        AbtestCenterService.setDebugMode(DebugLog.enabled)
    }

    private fun applyState(state: Int) {
        // a successful state is final
        if (this.state == SUCCESS) {
            return
        }
        this.state = state
        when (state) {
            REQUESTING -> stateChangedTime = System.currentTimeMillis()
            SUCCESS -> System.currentTimeMillis()
        }
    }

    private fun buildService(context: Context): AbtestCenterService {
        // Test users are sent as 1 and all other users as 2.
        val userFlag = if (AppUserManager.isTestUserZ()) 1 else 2

        // build
        val builder = AbtestCenterService.Builder()
        builder.secretKey(AppConstants.getSecretKey())
                .accessKey(AppConstants.getAccessKey())
                .sids(collectBusinessSids())
                .productId(AppConstants.getProductId())
                .primaryId(AppConstants.getPrimaryId())
                .regionId(AppConstants.getRegionId())
                .country(Locale.getDefault().country)
                .vrfToken(PrineRelManager.getVrfToken())
                .trackerStatus(PrineRelManager.getTrackerStatus())
                .entrance(entrance)
                .installDays(AppUserManager.getInstallDays())
                .userFlag(userFlag)
                .androidId(Machine.getAndroidId(context))
                .enabled(true)

        // A new service is built on every requestAbConfig call, so the install days, tokens and
        // sids it sends are read fresh each time.
        return builder.build(context)
    }

    private fun collectBusinessSids(): IntArray {
        val businessIds = IntArray(businessSids.size)
        // Copies the map's keys into an array in the map's own iteration order.
        businessSids.keys.forEachIndexed { index, sid ->
            businessIds[index] = sid
        }
        return businessIds
    }

    // collects the sids declared in AbBusinessSidTable together with their AbEntity classes
    private fun registerAbFields() {
        val mirror = AbBusinessSidTable::class.java
        mirror.declaredFields.forEach { field ->
            val annotation = field.getAnnotation(AbEntity::class.java)
            if (annotation != null) {
                try {
                    // A field whose value can't be read as an Int throws; the exception is printed
                    // and that field is skipped.
                    val sid = field.get(mirror) as Int
                    // If two fields hold the same sid, the later one's class replaces the earlier
                    // one.
                    businessSids[sid] = annotation.value.java
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        logInfo("AbRequestManager", "初始化AB业务表完成")
    }

    /**
     * The save must come before the push, because pushToService reads the ids back from
     * AbConfigManager's cache.
     */
    private fun handleResponse(json: String, response: AbConfigResponse) {
        // save
        AbConfigManager.save(json, response)
        // push
        pushToService()
        // post
        MiscHelper().postStickyEvent()
    }

    private fun pushToService() {
        val sids = IntArray(businessSids.size)
        val abtestIds = IntArray(businessSids.size)
        val filterIds = IntArray(businessSids.size)
        // The three arrays are aligned by index. For example, sids {101, 102} with only 101 cached
        // as abtestId 7 give abtestIds {7, -1}; an uncached sid gets -1 in both id arrays.
        businessSids.keys.forEachIndexed { index, sid ->
            sids[index] = sid
            val data = AbConfigManager.getData(sid)
            abtestIds[index] = data?.abtestId ?: -1
            filterIds[index] = data?.filterId ?: -1
        }
        // push
        AbtestCenterService.uploadAbInfo(application, AppConstants.getSourceId(), sids, abtestIds, filterIds)
    }

    fun parseResponse(json: String?): AbConfigResponse? {
        val parser = AbResponseParser()
        return parser.parse(businessSids, json)
    }

    fun requestAbConfig(context: Context) {
        val service = buildService(context)
        try {
            // Logging the request URL is wrapped so that a throw here does not stop the request
            // below.
            logInfo("AbRequestManager", "开始请求AB, AB请求地址:${service.getRequestUrl("")}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Once a request has succeeded, this call and any later state changes are ignored.
        applyState(REQUESTING)
        try {
            service.request(AbRequestCallback())
        } catch (e: Exception) {
        }
    }

    class AbRequestCallback : AbtestCenterService.RequestCallback {
        override fun onFailure(error: String?, errorCode: Int) {
            applyState(FAILURE)
            logInfo("AbRequestManager", "拉取ab失败:" + error)
        }

        override fun onSuccess(json: String?) {
            // Success is recorded before parsing, so even a response that fails to parse counts as
            // SUCCESS.
            applyState(SUCCESS)
            logInfo("AbRequestManager", "拉取ab完成:" + json)
            val response = parseResponse(json)
            // Only a parsed, non-null response is cached, uploaded and announced.
            response?.let {
                handleResponse(json!!, it)
            }
        }
    }
}
