/*
 * Holds home-screen state as LiveData flags for NEW tags, VIP visibility and the current language,
 * read from two preference stores. Construction registers the instance on the event bus and loads
 * the initial tag values. onCleared unregisters it, so the bus refers to it only while the view
 * model is alive. The clear and mark methods set a tag's LiveData to false and persist a flag, so
 * those tags stay cleared in later sessions.
 */
package com.video.master.function.home.home2

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.video.master.application.EventBusHelper
import com.video.master.application.AppManager
import com.video.master.application.WowApplication
import com.video.master.face.FaceFeatureFlags
import com.video.master.function.home.listener.ViewClickListener
import com.video.master.language.event.LanguageChangedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFunction2ViewModel: ViewModel() {
    /**
     * Both listeners are assigned by outside code. The fragment reads handler when the settings
     * view is clicked.
     */
    var handler: HomeVipClickListener? = null
    var callback: ViewClickListener? = null
    val visibleLiveData = MutableLiveData<Boolean>()
    private val ageCameraTagLiveData = MutableLiveData<Boolean>()
    private val editNewTagLiveData = MutableLiveData<Boolean>()
    private val languageLiveData = MutableLiveData<String>()

    init {
        noOp()
        // Registration has to be paired with the unregister call in onCleared, or the bus would
        // keep referencing a cleared view model.
        EventBusHelper.register(this)
        loadEditTag()
        loadEditNewTagState()
    }

    // Load edit tag state from preferences
    private fun loadEditTag() {
        val store = AppManager.getInstance().prefStore
        ageCameraTagLiveData.value = store.getBoolean("key_has_click_edit_new_tag", true)
    }

    // Load edit new tag state from SharedPreferences
    private fun loadEditNewTagState() {
        val sp = WowApplication.getApp()
            .getSharedPreferences("sp_gomo", Context.MODE_PRIVATE)
        val hasShow = sp.getBoolean("key_has_click_edit_new_tag", false) // 是否显示过
        // If not shown, set tag visible
        editNewTagLiveData.value = !hasShow
    }

    // Check if face feature is enabled
    fun isFaceEnabled(): Boolean {
        return FaceFeatureFlags.isFaceDetectSupported()
    }

    // Clear age camera new tag
    fun clearAgeCameraTag() {
        val store = AppManager.getInstance().prefStore
        // When the key is absent, the default is whether face detection is supported. If it is
        // true, the first call clears the tag and stores false, and every later call skips the
        // block.
        val showOnce = store.getBoolean("key_should_show_age_camera_new_tag", isFaceEnabled())
        if (showOnce) {
            ageCameraTagLiveData.value = false
            store.setBoolean("key_should_show_age_camera_new_tag", false)
        }
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the method returns. The
     * annotation silences the lint warning for that choice.
     */
    @SuppressLint("ApplySharedPref")
    fun markEditTagClicked() {
        // 取消 NEW 标签
        editNewTagLiveData.value = false
        // 标记已点
        WowApplication.getApp()
            .getSharedPreferences("sp_gomo", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("key_has_click_edit_new_tag", true)
            .commit()
    }

    override fun onCleared() {
        super.onCleared()
        EventBusHelper.unregister(this)
    }

    /**
     * MAIN delivery runs the handler on the main thread, which LiveData.value assignment requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLanguageChanged(event: LanguageChangedEvent) {
        languageLiveData.value = event.language
    }
    val tag = ""

    private fun noOp() {

    }
}
