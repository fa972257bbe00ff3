/*
 * Runs a batch of effect chains for one photo and reports the batch as one observable status.
 * Chains whose result file already exists are skipped. The first remaining chain uploads the
 * photo, and its uploaded image info is handed to every other pending chain; those chains are then
 * started one after another or all at once. This object's own value is only ever set to a terminal
 * status: all finished, a failure, or a timeout 40 seconds after first activation. Chains are
 * built with their work switched off, and enableChainMode switches it on once this object drives
 * them.
 */
package com.video.master.function.template.repo.entity

import com.video.master.application.WorkerThreads
import com.video.master.function.template.editpage.arch.ActiveLiveData
import com.video.master.function.template.entity.InputFaceData
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.file.FileUtils
import com.video.master.utils.getOrNull
import com.video.master.utils.logging.DebugLog
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 管理[EffectRequestChain]的类, 可根据是否已经存在缓存等部分逻辑
 */
class EffectRequestCompact(
    private val sourcePhotoPath: String,
    private val compressPhotoPath: String,
    /**
     * 根据卡通特效入参获取特效链
     */
    cartoonEffectList: List<Int>? = null,
    /**
     * 根据马卡龙风格化特效入参获取特效链
     */
    styleTransferEffectList: List<Pair<Boolean, String>>? = null,
    private val analyticsId: String?,
    private val inputFaceData: InputFaceData?
) : ActiveLiveData<Status>() {

    /**
     * Shared by all instances; debugRequestMode is read into requestMode when each instance is
     * constructed, so changing it affects only instances created afterwards.
     */
    companion object Counter {
        // 调试开启时, 非0则所有任务链在上传完成后同时开始请求
        var debugRequestMode = 0

        /**
         * Equals 40 000 ms, counted from the first activation (see scheduleTimeout).
         */
        private val timeoutMillis = TimeUnit.SECONDS.toMillis(40L)
    }

    /**
     * 当前流水线特效正常结束
     */
    private val finishedCount = AtomicInteger(0)

    /**
     * 真正走流水线的任务链
     */
    private val pendingChains = ArrayList<EffectRequestChain>()

    /**
     * 外部需要传进来的全部任务链
     */
    val allChains: MutableList<EffectRequestChain> = ArrayList()

    /**
     * Zero starts the chains one after another after upload, any non-zero value starts them all
     * at once; outside debug logging it is always zero.
     */
    private val requestMode = if (DebugLog.enabled) debugRequestMode else 0

    // 记录时间
    var uploadFinished = false
    /**
     * These start times are used only to print task and effect durations in the debug log once
     * every pending chain finishes.
     */
    private var taskStartTime = 0L
    private var effectStartTime = 0L

    init {
        // Only one list is used: a non-null cartoon list wins even if a style list is also given.
        // With a cartoon list, inputFaceData must be non-null. Without one, the style list must be
        // non-null. Otherwise the !! throws during construction.
        when {
            cartoonEffectList != null -> cartoonEffectList.forEach {
                allChains.add(
                    CartoonEffectChain(
                        sourcePhotoPath = sourcePhotoPath,
                        templateId = it,
                        needsUpload = false,
                        templateTag = analyticsId,
                        compressPhotoPath = compressPhotoPath,
                        faceInputData = inputFaceData!!
                    )
                )
            }
            else -> styleTransferEffectList!!.forEach {
                allChains.add(
                    StyleTransferEffectChain(
                        sourcePhotoPath = sourcePhotoPath,
                        styleInfo = it,
                        shouldRequest = false,
                        analyticsId = analyticsId,
                        compressPhotoPath = compressPhotoPath
                    )
                )
            }
        }
    }

    /**
     * The whole batch runs once, here. Each chain is observed before enableChainMode switches it
     * on. StyleTransferEffectChain's own onFirstActivated uploads only when shouldRequest is
     * already true, so the photo is uploaded here by an explicit call.
     */
    override fun onFirstActivated() {
        taskStartTime = System.currentTimeMillis()
        filterCachedChains() // 过滤出不存在缓存的任务
        // This list is empty when every chain already has a non-empty result file; in that case
        // the result is posted at once and no timeout is scheduled.
        if (pendingChains.isEmpty()) {
            DebugLog.verbose("EffectRequestChain", "所有图片效果存在缓存且未失效, 不再请求")
            this.postValue(Status.CODE_STAGE_ALL_FINISH)
            return
        }
        pendingChains.firstOrNull()?.run {
            this.observeForever {
                DebugLog.verbose("EffectRequestChain", "get status:$it")
                // Only the first chain uploads the photo, so its upload failure ends the batch;
                // this assignment is not guarded by timedOut.
                if (it == Status.CODE_IMAGE_UPLOAD_FAILED) {
                    this@EffectRequestCompact.value = it
                } else if (it == Status.CODE_STAGE_UPLOAD_FINISH) {
                    // 判断上传是否真正走了上传
                    if (this.isCacheHit) {
                        uploadFinished = true
                    }
                    effectStartTime = System.currentTimeMillis()
                    if (requestMode == 0) {
                        // Every pending chain reuses the first chain's uploaded image info, so the
                        // photo is not uploaded again per chain.
                        startChainsSequentially(this.uploadedImageInfo!!)
                    } else {
                        startChainsParallel(this.uploadedImageInfo!!)
                    }
                }
            }
            enableChainMode(this)
            this.uploadUserPhoto()
        }
        scheduleTimeout()
    }

    /**
     * 原有效果图存在缓存且未失效, 就不要请求
     */
    private fun filterCachedChains() {
        // A chain stays pending when its resultPath file is missing or empty; for a cached chain,
        // uploadFinished is set true to record that no request was made.
        allChains.forEach {
            if (!FileUtils.isFileNonEmpty(it.resultPath)) {
                pendingChains.add(it)
            } else {
                // 表示没有去走请求接口
                uploadFinished = true
            }
        }
    }

    /**
     * Example: with 3 pending chains this returns true only on the third download finish.
     * pendingChains is not changed after filterCachedChains, so the target count stays fixed.
     */
    private fun checkAllFinished(): Boolean {
        if (finishedCount.get() == pendingChains.size) {
            DebugLog.verbose(
                "EffectRequestChain", "All task finish, " +
                        "task cost:${System.currentTimeMillis() - taskStartTime}, " +
                        "effect cost:${System.currentTimeMillis() - effectStartTime}"
            )
            return true
        }
        return false
    }

    /**
     * This flag is set by the timeout or by the first chain failure, whichever happens first.
     * After that, later chain failures no longer change the value, and the sequential path starts
     * no further chains.
     */
    private var timedOut = AtomicBoolean(false)

    private fun scheduleTimeout() {
        WorkerThreads.runOnMainDelayed({
            // A null value means no terminal status has been set yet; a value set by a failure
            // makes the timeout do nothing.
            if (value == null) {
                timedOut.set(true)
                DebugLog.verbose("EffectRequestChain", "本次请求耗时超过40s, 判定失败")
                value = Status.CODE_REQUEST_TIME_OUT
            }
        }, timeoutMillis)
    }

    /**
     * Every chain receives the same uploaded image and runs at once; completions may arrive in any
     * order because only their count is compared.
     */
    private fun startChainsParallel(uploadedImageInfo: S3ImageInfo) {
        pendingChains.forEachIndexed { index, chain ->
            chain.observeForever {
                if (it == Status.CODE_STAGE_DOWNLOAD_FINISH) {
                    finishedCount.incrementAndGet()
                    if (checkAllFinished()) {
                        value = Status.CODE_STAGE_ALL_FINISH
                    }
                    // 当前流水线自定义特效(卡通) 正常结束 or 上传/检脸异常结束
                } else if (it?.isFailed() == true && timedOut.compareAndSet(false, true)) {
                    // compareAndSet lets exactly one failing chain publish its status, and only if
                    // the timeout has not already fired.
                    value = it
                }
            }
            enableChainMode(chain)
            // 传入上传图片, 标记流水线开始工作, 第一次不能调用onPhotoReady, 上一步已经走了喂
            chain.uploadedImageInfo = uploadedImageInfo
            // Index 0 is the chain whose upload triggered this call, so only the other chains are
            // told here that the photo is ready.
            if (index > 0) {
                chain.onPhotoReady()
            }
        }
    }

    /**
     * Every chain gets the uploaded image up front, but they are started one at a time: each
     * download finish starts the chain at index finishedCount. Example with 3 chains: the first
     * finish makes the count 1 and starts index 1, the second makes it 2 and starts index 2, and
     * the third makes it 3 and finishes the batch.
     */
    private fun startChainsSequentially(uploadedImageInfo: S3ImageInfo) {
        pendingChains.forEach {
            it.observeForever {
                if (it == Status.CODE_STAGE_DOWNLOAD_FINISH) {
                    finishedCount.incrementAndGet()
                    if (checkAllFinished()) {
                        value = Status.CODE_STAGE_ALL_FINISH
                    } else if (!timedOut.get()) {
                        // 若没超时, 就开始下一个任务链
                        pendingChains.getOrNull(finishedCount.get())?.onPhotoReady()
                    }
                } else if (it?.isFailed() == true && timedOut.compareAndSet(false, true)) {
                    // This uses the same single-failure latch as the parallel path.
                    value = it
                }
            }
            enableChainMode(it)
            it.uploadedImageInfo = uploadedImageInfo
        }
    }

    /**
     * Switches on a chain's own work; chain types other than these two are left unchanged.
     */
    private fun enableChainMode(chain: EffectRequestChain) {
        when (chain) {
            is CartoonEffectChain -> {
                chain.setNeedsUpload(true)
            }
            is StyleTransferEffectChain -> {
                chain.shouldRequest = true
            }
        }
    }
}
