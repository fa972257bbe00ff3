/*
 * Shows one template card whose preview video either plays from a local file or is downloaded
 * first. setData fills the cover, texts and layout for a long or short template, then calls
 * loadVideo. loadVideo either plays the cached file at once or observes the download's LiveData
 * until a status with state 0 arrives. PlayerCallback and the ON_RESUME handler share the video
 * view's alpha: onResume hides a video that is not playing, and the first rendered frame shows it
 * again. The view registers itself with the hosting activity's lifecycle during construction, so
 * the activity must implement LifecycleOwner.
 */
package com.video.master.stuck

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import app.stats.StatReporter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.video.master.application.WowApplication
import com.video.master.function.edit.text.view.LoadingOverlay
import com.video.master.function.magicvideo.entity.ArtDownloadStatus
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.repo.TemplateRepository
import com.video.master.stuck.widget.TextureVideoView
import com.video.master.utils.DensityUtils
import com.video.master.utils.ViewUtils
import com.video.master.utils.file.FileUtils
import com.video.master.utils.getOrNull
import com.video.master.utils.logging.DebugLog
import com.video.master.utils.setVisible
import com.zalmevik.video.master.R
import java.util.Random

/**
 * Both constructors run init, so the view holder and player callback are ready before setData or
 * updatePosition can be called.
 */
class StuckVideoView : ConstraintLayout, LifecycleObserver {
    private var rootView: View? = null
    private lateinit var viewHolder: ViewHolder
    /**
     * Updated on every onMeasure from the video view's measured width; it stays 0 until the first
     * measure pass or when there is no video view.
     */
    var cardWidth = 0
    var mData = TemplateListData()
    var mIsMute = true
    var mIsShortVideo = false
    /**
     * Supplied from outside; loadVideo reads it at StuckContentActivity.mCurrentPosition to check
     * a finished long-video download against the page being shown.
     */
    var dataList = ArrayList<TemplateListData>()
    /**
     * When true, loadVideo puts a transparent LoadingOverlay over the tips layout while a download
     * runs, and resets the overlay once the download reports state 0.
     */
    private var needLoadingView = false

    var position = -1

    /**
     * Resolved on first use, inside init; the cast throws if the activity found from the context
     * is not a LifecycleOwner.
     */
    private val lifecycleOwner: LifecycleOwner by lazy {
        ViewUtils.findActivity(context) as LifecycleOwner
    }

    /**
     * getRandomDrawable picks one of these three backgrounds for the card.
     */
    private val randomDrawables = arrayOf(
        R.drawable.hg,
        R.drawable.hi,
        R.drawable.hh
    )

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    /**
     * mediaType true means the short-video URL (mp43Url), false the regular one (mp4Url); the same
     * flag also decides whether the last character is dropped.
     */
    private fun loadVideo(data: TemplateListData, mediaType: Boolean) {
        val url = getVideoUrl(data, mediaType)
        // Short videos carry one extra trailing character that is not part of the file name
        val urlPath = if (mediaType) url.dropLast(1) else url
        // The file name is the text after the last slash, so a URL ending in /v/clip.mp4 gives
        // clip.mp4; an empty URL gives an empty name and the path is just the resource directory.
        val fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.length)
        val path = TemplateRepository.templateDownloader.getResourceDir() + fileName

        // A cached file plays at once with no download and no overlay.
        if (FileUtils.fileExists(path)) {
            viewHolder.getLoadingView()?.setVisible(true)

            viewHolder.getVideoView()?.setVideoPath(path)
            viewHolder.getVideoView()?.start()
        } else {
            viewHolder.getLoadingView()?.setVisible(false)
            if (needLoadingView) {
                viewHolder.getTipsLayout()?.run { LoadingOverlay.getInstance(WowApplication.getApp()).showTransparent(this, null) }
            }

            // Only one observer per URL is kept, so repeated loads of the same URL do not stack
            // callbacks that each restart playback.
            TemplateRepository.templateDownloader.getLiveData(url).removeObservers(lifecycleOwner)

            // The observer is bound to the activity's lifecycle, not to this view, so it may fire
            // after the view has been rebound.
            TemplateRepository.templateDownloader.download(url, fileName)
                .observe(lifecycleOwner, object : Observer<ArtDownloadStatus?> {
                    override fun onChanged(downloadStatus: ArtDownloadStatus?) {
                        // Only a status with state 0 leads to playback; a null status or any other
                        // state is ignored, apart from leaving the overlay in place.
                        if (downloadStatus != null && downloadStatus.state == 0) {
                            if (needLoadingView) {
                                LoadingOverlay.getInstance(WowApplication.getApp()).reset()
                            }
                            // For long videos, the status must match the regular URL of the item
                            // at the activity's current position; for example, if the user has
                            // paged from item 2 to item 3, a finished download for item 2 does not
                            // start playback.
                            val currentPosition = StuckContentActivity.mCurrentPosition
                            if (mediaType || downloadStatus.data == getVideoUrl(
                                    dataList.getOrNull(
                                        currentPosition
                                    ), false
                                )
                            ) {
                                // The status must also be for the URL of this view's current data,
                                // since the observer is tied to the activity lifecycle and may
                                // outlive a rebind of this view to other data.
                                if (downloadStatus.data == url && url == getVideoUrl(mData, mIsShortVideo)) {
                                    viewHolder.getLoadingView()?.setVisible(true)

                                    StatReporter.reportEvent("a000_funny_dlvideo_suc", data.id, "3")

                                    viewHolder.getVideoView()?.setVideoPath(path)
                                    viewHolder.getVideoView()?.start()

                                    DebugLog.debug("BBBB", "setData:" + downloadStatus.data + ", name:" + data.id)
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Returns an empty string when the data or the chosen URL field is null.
     */
    private fun getVideoUrl(data: TemplateListData?, mediaType: Boolean): String {
        return (if (mediaType) data?.mp43Url else data?.mp4Url) ?: ""
    }

    private fun setupPlayerCallback() {
        viewHolder.getVideoView()?.let { it.setMediaPlayerCallback(PlayerCallback(it, this)) }
    }

    /**
     * Bridges player events back to this view: it reveals the video on the first frame and applies
     * the mute flag once the player is prepared.
     */
    private class PlayerCallback(
        private val videoView: CommonVideoView,
        private val stuckVideoView: StuckVideoView
    ) : TextureVideoView.MediaPlayerCallback {

        /**
         * Undoes the alpha of 0 that onResume sets, so the card shows no blank surface before a
         * frame exists.
         */
        override fun onRenderingStart() {
            ViewUtils.setAlpha(stuckVideoView.viewHolder.getVideoView(), 1f)
        }

        /**
         * mIsMute is read at prepare time, so changing it only affects players prepared later.
         */
        override fun onPrepared(mediaplayer: MediaPlayer) {
            if (stuckVideoView.mIsMute) {
                videoView.mute()
            }
        }

        override fun onBufferingUpdate(mediaplayer: MediaPlayer, progress: Int) {
        }

        override fun onCompletion(mediaplayer: MediaPlayer) {
        }

        override fun onError(mediaplayer: MediaPlayer, what: Int, extra: Int): Boolean {
            return false
        }

        override fun onInfo(mediaplayer: MediaPlayer, what: Int, extra: Int): Boolean {
            return true
        }

        override fun onVideoSizeChanged(mediaplayer: MediaPlayer, width: Int, height: Int) {
        }
    }

    /**
     * A new Random on each call picks an index from 0 to 2.
     */
    private fun getRandomDrawable(): Int {
        return randomDrawables[Random().nextInt(randomDrawables.size)]
    }

    /**
     * Inflates the layout into this view and caches its children in the holder;
     * setupPlayerCallback must run after the video view has been stored.
     */
    private fun init() {
        viewHolder = ViewHolder()
        if (rootView == null) {
            // 初始化
            val inflater = LayoutInflater.from(context)
            rootView = inflater.inflate(R.layout.g3, this, true)

            viewHolder.setCoverImage(rootView?.findViewById(R.id.yl))
            viewHolder.setVideoView(rootView?.findViewById(R.id.ap2))
            viewHolder.setCardView(rootView?.findViewById(R.id.fr))
            // Each card gets one of the random backgrounds once, at construction; setData does not
            // change it.
            viewHolder.getCardView()?.setBackgroundResource(getRandomDrawable())
            viewHolder.setNameView(rootView?.findViewById(R.id.alj))
            viewHolder.setPlayCountView(rootView?.findViewById(R.id.an6))
            viewHolder.setLikeCountView(rootView?.findViewById(R.id.am4))
            viewHolder.setDescriptionView(rootView?.findViewById(R.id.ak3))
            viewHolder.setTopLayout(rootView?.findViewById(R.id.a60))
            viewHolder.setCountView(rootView?.findViewById(R.id.akl))
            viewHolder.setBottomLayout(rootView?.findViewById(R.id.akp))
            viewHolder.setTipsLayout(rootView?.findViewById(R.id.hr))
            viewHolder.setLoadingView(rootView?.findViewById(R.id.dv))

            viewHolder.getLoadingView()?.setVisible(false)
            // The holder is stored as the root view's tag, and the else branch reads it back from
            // there.
            rootView?.setTag(viewHolder)

            setupPlayerCallback()
        } else {
            viewHolder = rootView?.getTag() as ViewHolder
        }
        // Registration is what makes onResume below receive ON_RESUME events.
        lifecycleOwner.lifecycle?.addObserver(this)
    }

    /**
     * False when there is no video view.
     */
    val isPlaying: Boolean
        get() = viewHolder.getVideoView()?.isPlaying() ?: false

    fun play() {
        viewHolder.getVideoView()?.resume()
    }

    fun pause() {
        viewHolder.getVideoView()?.pause(false)
    }

    fun stop() {
        viewHolder.getVideoView()?.stopPlayback()
    }

    /**
     * isShortVide switches between two layouts: long templates show the play, like and description
     * texts, while short ones hide the top and bottom blocks and use the short-video URL.
     * skipVideoLoad lets a caller bind the texts without starting playback or a download.
     */
    fun setData(bean: TemplateListData, isShortVide: Boolean, skipVideoLoad: Boolean = false) {
        mIsShortVideo = isShortVide
        mData = bean
        val requestOptions =
            RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dpToPx(context, 8f)))
        // The cover image is loaded from bean.name with 8dp rounded corners.
        viewHolder.getCoverImage()?.let { Glide.with(context).load(bean.name).apply(requestOptions).into(it) }
        viewHolder.getNameView()?.text = bean.intro

        if (!isShortVide) {
            viewHolder.getTopLayout()?.visibility = VISIBLE
            viewHolder.getBottomLayout()?.visibility = VISIBLE
            viewHolder.getPlayCountView()?.text = bean.time.toString()
            viewHolder.getLikeCountView()?.text = bean.pnum.toString()
            viewHolder.getDescriptionView()?.text = bean.user
            // The bottom block is hidden when desc is null or empty, but the count text is still
            // set from desc.
            if (bean.desc.isNullOrEmpty()) {
                viewHolder.getBottomLayout()?.visibility = GONE
            }
            viewHolder.getCountView()?.text = bean.desc
        } else {
            (viewHolder.getNameView()?.layoutParams as RelativeLayout.LayoutParams).apply {
                bottomMargin = DensityUtils.dpToPx(context, 10f)
            }.also {
                viewHolder.getNameView()?.layoutParams = it
            }
            // INVISIBLE keeps the top block's space in the layout, while GONE on the bottom block
            // removes its space.
            viewHolder.getTopLayout()?.visibility = INVISIBLE

            viewHolder.getBottomLayout()?.visibility = GONE
            (viewHolder.getLoadingView()?.layoutParams as RelativeLayout.LayoutParams).apply {
                height = DensityUtils.dpToPx(context, 68f)
            }.also {
                viewHolder.getLoadingView()?.layoutParams = it
            }
        }

        // Passes mIsShortVideo, which was just set from isShortVide, so the URL choice matches the
        // layout chosen above.
        if (!skipVideoLoad) loadVideo(bean, mIsShortVideo)
    }

    /**
     * Stores the position and reloads the video for the current data, which restarts playback from
     * the cache or re-subscribes to the download.
     */
    fun updatePosition(position: Int = -1) {
        this.position = position
        loadVideo(mData ,mIsShortVideo)
    }

    /**
     * super.onMeasure runs first so that the child video view already has a measured width to
     * read.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        cardWidth = viewHolder.getVideoView()?.getMeasuredWidth() ?: 0
    }

    /**
     * Hides a video view that has no player or is not playing, so a stale or empty surface is not
     * shown until onRenderingStart sets alpha back to 1.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (viewHolder.getVideoView()?.mediaPlayer == null || viewHolder.getVideoView()?.isPlaying() == false) {
            ViewUtils.setAlpha(viewHolder.getVideoView(), 0f)
        }
    }

    /**
     * Releases the video view's player; the lifecycle observer and the download observers stay
     * registered.
     */
    fun releasePlayer() {
        viewHolder.getVideoView()?.release()
    }

    /**
     * Only affects later loadVideo calls that need a download; it does not show or hide an overlay
     * that is already present.
     */
    fun setNeedLoadingView(needLoadingView: Boolean) {
        this.needLoadingView = needLoadingView
    }

    /**
     * Holds the child views found in init; any of them can be null if its id is missing. setData
     * casts the layout params of the name and loading views to RelativeLayout.LayoutParams without
     * a null check, so those two views must exist and sit inside RelativeLayouts.
     */
    private class ViewHolder {
        private var coverImage: ImageView? = null
        private var nameView: TextView? = null
        private var playCountView: TextView? = null
        private var likeCountView: TextView? = null
        private var descriptionView: TextView? = null
        private var countView: TextView? = null
        private var topLayout: RelativeLayout? = null
        private var bottomLayout: RelativeLayout? = null
        private var tipsLayout: RelativeLayout? = null
        private var videoView: CommonVideoView? = null
        private var loadingView: ImageView? = null
        private var cardView: CardView? = null

        fun getLoadingView(): ImageView? {
            return loadingView
        }

        fun getCardView(): CardView? {
            return cardView
        }

        fun getTipsLayout(): RelativeLayout? {
            return tipsLayout
        }


        fun getBottomLayout(): RelativeLayout? {
            return bottomLayout
        }

        fun getCoverImage(): ImageView? {
            return coverImage
        }

        fun getTopLayout(): RelativeLayout? {
            return topLayout
        }

        fun getDescriptionView(): TextView? {
            return descriptionView
        }


        fun getCountView(): TextView? {
            return countView
        }


        fun getNameView(): TextView? {
            return nameView
        }


        fun getLikeCountView(): TextView? {
            return likeCountView
        }


        fun getPlayCountView(): TextView? {
            return playCountView
        }


        fun getVideoView(): CommonVideoView? {
            return videoView
        }

        fun setLoadingView(loadingView: ImageView?) {
            this.loadingView = loadingView
        }

        fun setCardView(cardView: CardView?) {
            this.cardView = cardView
        }

        fun setTipsLayout(tipsLayout: RelativeLayout?) {
            this.tipsLayout = tipsLayout
        }

        fun setBottomLayout(bottomLayout: RelativeLayout?) {
            this.bottomLayout = bottomLayout
        }

        fun setCoverImage(coverImage: ImageView?) {
            this.coverImage = coverImage
        }

        fun setTopLayout(topLayout: RelativeLayout?) {
            this.topLayout = topLayout
        }

        fun setDescriptionView(descriptionView: TextView?) {
            this.descriptionView = descriptionView
        }

        fun setCountView(countView: TextView?) {
            this.countView = countView
        }

        fun setNameView(nameView: TextView?) {
            this.nameView = nameView
        }

        fun setLikeCountView(likeCountView: TextView?) {
            this.likeCountView = likeCountView
        }

        fun setPlayCountView(playCountView: TextView?) {
            this.playCountView = playCountView
        }

        fun setVideoView(videoView: CommonVideoView?) {
            this.videoView = videoView
        }

    }

}
