/*
 * Holds the inputs and parsed configuration of one template edit session. fromModule reads the
 * template data, photo lists and face input from the hosting activity's Intent, using the same
 * keys that putExtras writes. loadConfig then reads config.json from the template's directory and
 * builds one FrameTimeline per photo, either by slicing the shared frame list or by reading each
 * clip's own file. buildPhotoList, the clip getters and the duration helpers read that loaded
 * state, so they return empty or zero results until loadConfig has run.
 */
package com.video.master.function.template.editpage.base

import android.app.Activity
import android.content.Intent
import com.video.master.function.template.editpage.module.TemplateEditModule
import com.video.master.function.template.entity.ArtConfig
import com.video.master.function.template.entity.ClipNameHelper
import com.video.master.function.template.entity.FrameTimeline
import com.video.master.function.template.entity.InputFaceData
import com.video.master.function.template.entity.TemplateFrameConfig
import com.video.master.function.template.entity.TemplateListData
import com.video.master.utils.JsonUtils
import com.video.master.utils.StorageUtils
import com.video.master.utils.getOrNull
import com.video.master.utils.orZero
import com.video.master.utils.isEmptyOrNull

class TemplateEditState {
    var templateData: TemplateListData? = null
    var userPhotos: ArrayList<String>? = null
    var srcPhotos: ArrayList<String>? = null
    var templateConfig: TemplateFrameConfig? = null
        private set
    var clipList: MutableList<FrameTimeline>? = null
        private set
    /**
     * Set from outside. buildPhotoList uses it only for the special template type.
     */
    var photoPaths: List<String>? = null

    var validArtConfigs: MutableList<ArtConfig>? = null
        private set
    /**
     * Keeps picArt entries under keys "1" to count whose artId is non-empty, in key order. For
     * example, with count 3 and valid entries under "1" and "3", the result holds those two. If
     * count is 0 or less, the list stays empty.
     */
    private fun collectValidArtConfigs(count: Int) {
        validArtConfigs = arrayListOf()
        var i = 1
        while (i <= count) {
            templateConfig?.picArt?.get("$i")?.let { art ->
                if (!art.artId.isNullOrEmpty()) {
                    validArtConfigs?.add(art)
                }
            }
            if (i == count) break
            i++
        }
    }

    companion object IntentHelper {
        private const val KEY_DATA = "key_template_list_data"
        private const val KEY_USER_PHOTOS = "key_template_user_photo"
        private const val KEY_SRC_PHOTOS = "key_template_src_photo"
        private const val KEY_FACE = "key_face_input_data"

        /**
         * 从模块所属页面的 Intent 中构建状态。
         */
        fun fromModule(module: TemplateEditModule): TemplateEditState {
            val state = TemplateEditState()
            val act: Activity = module.lifecycleOwner
            val intent = act.intent
            state.templateData = intent.getParcelableExtra(KEY_DATA)
            state.userPhotos = intent.getStringArrayListExtra(KEY_USER_PHOTOS)
            state.srcPhotos = intent.getStringArrayListExtra(KEY_SRC_PHOTOS)
            state.faceInput = intent.getParcelableExtra(KEY_FACE)
            return state
        }

        /**
         * 获得模版数据。
         */
        @JvmStatic
        fun getTemplateData(intent: Intent):TemplateListData? {
            return intent.getParcelableExtra(KEY_DATA)
        }

        /**
         * 写入启动当前模块所需的参数。
         */
        fun putExtras(
            intent: Intent, listData: TemplateListData,
            userPhotos: ArrayList<String>? = null,
            srcPhotos: ArrayList<String>? = null,
            input: InputFaceData? = null
        ) {
            intent.putExtra(KEY_DATA, listData)
            // The source photos and face input are written only together with non-null userPhotos;
            // without userPhotos, both are dropped.
            userPhotos?.let {
                intent.putStringArrayListExtra(KEY_USER_PHOTOS, it)
                intent.putStringArrayListExtra(KEY_SRC_PHOTOS, srcPhotos)
                intent.putExtra(KEY_FACE, input)
            }
        }

    }
    /**
     * 加载配置信息，已加载过则直接返回。
     */
    fun loadConfig() {
        // The early return needs both values. When picNumber is missing or 0, clipList stays null,
        // so every call parses the config file again.
        if(templateConfig != null && clipList != null) return
        templateConfig = JsonUtils.fromJsonFile(getConfigPath(), TemplateFrameConfig::class.java)
        templateConfig?.let { cfg ->
            val picNumber = cfg.picNumber
            // This return leaves loadConfig itself, because let is inline, so art configs are also
            // skipped.
            if(picNumber == null || picNumber == 0) return
            clipList = arrayListOf()
            // The shared frame list is sliced when it is non-empty or when everyPicHaveConfig is
            // false; otherwise each clip is read from its own file.
            val needParseData = !templateConfig?.frameData.isEmptyOrNull() || templateConfig?.everyPicHaveConfig == false
            for (i in 0 until picNumber) {
                if (needParseData) {
                    // 按每张图片的起止帧切分帧数据。
                    val startFrame = templateConfig?.picFrame?.get("${i + 1}") ?: 0
                    // Each clip runs from its photo's start frame up to the next photo's start
                    // frame; the last clip runs up to frameNumber. For example, picFrame
                    // {"1":0,"2":30,"3":75} with frameNumber 100 gives [0,30), [30,75) and
                    // [75,100).
                    val endFrame = if (i == picNumber - 1) {
                        templateConfig?.frameNumber ?: 0
                    } else {
                        templateConfig?.picFrame?.get("${i + 2}") ?: 0
                    }
                    val frameData =
                        templateConfig?.frameData?.subList(startFrame, endFrame)
                    clipList?.add(FrameTimeline().apply {
                        this.frameData = frameData
                        this.startFrame = startFrame
                        this.endFrame = endFrame
                    })
                }else{
                    // 单独读取每个片段的配置文件。
                    val timeline = JsonUtils.fromJsonFile<FrameTimeline>(
                        getClipPath(i),
                        FrameTimeline::class.java
                    )
                    // When fromJsonFile returns null, the clip is skipped, so clipList can be
                    // shorter than picNumber and later indexes shift down.
                    timeline?.let {
                            c->clipList?.add(c)
                    }
                }
            }
            // Art configs are collected only when the template's artClass is above zero.
            if ((templateData?.artClass.orZero()) > 0) {
                collectValidArtConfigs(picNumber)
            }
        }
    }

    /**
     * 构建用户上传的图片列表，按顺序循环填充。
     */
    fun buildPhotoList(): List<String> {
        val picNumber = templateConfig?.picNumber ?: 0
        // Returns an empty list when there are no user photos or when picNumber is 0, which
        // includes the case where no config is loaded.
        if (userPhotos.isEmptyOrNull() || picNumber == 0) return arrayListOf()
        return arrayListOf<String>().apply {
            // For the special type, the list is the last user photo followed by all photoPaths, so
            // its size is 1 plus photoPaths.size rather than picNumber.
            if (isSpecialType() && photoPaths != null) {
                add(userPhotos?.last()!!)
                addAll(photoPaths!!)
            } else {
                for (i in 0 until picNumber) {
                    // Photos repeat in order: with 2 photos and picNumber 5, the list is p0, p1,
                    // p0, p1, p0.
                    add(userPhotos?.get(i % userPhotos!!.size) ?: "")
                }
            }
        }
    }

    /**
     * 获得人脸特殊数据。
     */
    var faceInput: InputFaceData? = null

    fun getTemplateId() = templateData?.intro

    /**
     * The directory is the common dir plus the template's intro. A null intro is inserted as the
     * text "null".
     */
    fun getBaseDir(): String {
        val template = getTemplateId()
        return StorageUtils.getCommonDir() + "$template"
    }

    fun getConfigPath(): String = getBaseDir() + "/config.json"

    fun getBaseDirWithSlash(): String = getBaseDir() + "/"

    fun getClipPath(index: Int): String {
        return getBaseDir() + "/${ClipNameHelper.getClipFileName(index)}"
    }

    fun getVideoPath(): String {
        return getBaseDir() + "/video.mp4"
    }

    /**
     * Returns the stored endFrame of the clip at index, not endFrame minus startFrame. It returns
     * 0 when the index is out of range or clipList is null.
     */
    fun getClipLength(index: Int): Int {
        return clipList.getOrNull(index)?.endFrame ?: 0
    }

    fun getClipDurationMs(index: Int): Long {
        // Each frame counts as 40 ms. An endFrame of 75 gives 3000 ms.
        return getClipLength(index) * 40L
    }

    /**
     * Reads key index+1 of picFrame, which loadConfig treats as that photo's start frame. With the
     * example above, index 1 gives 30.
     */
    fun getFrameCount(index: Int): Int {
        return templateConfig?.picFrame
            ?.get("${index + 1}")
            ?: 0
    }

    fun getFrameDurationMs(index: Int): Long {
        return getFrameCount(index) * 40L
    }

    /**
     * Type 9 selects the special photo layout in buildPhotoList.
     */
    fun isSpecialType(): Boolean {
        return templateData?.classify == 9
    }
}
