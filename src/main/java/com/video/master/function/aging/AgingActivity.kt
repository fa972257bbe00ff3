/*
 * Shows a source photo and a horizontal strip of six age choices, and swaps the photo for an aged
 * version of it on request. Tapping a nonzero age shows a loading overlay and asks AgingViewModel
 * for a result; its result LiveData then clears the overlay and updates the screen. Tapping age 0
 * reloads the original image. The save button triggers the view model's save, after first asking
 * for storage write permission if needed. initViews must run before initData, because the lazy
 * imageTarget and the observers use the lateinit views it assigns.
 */
package com.video.master.function.aging

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.TransitionFactory
import com.video.master.application.WorkerThreads
import com.video.master.base.activity.BaseActivity
import com.video.master.base.adapter.BaseAdapter
import com.video.master.function.edit.text.view.LoadingOverlay
import com.video.master.statistics.inner.StatBuilder
import com.video.master.utils.DensityUtils
import com.video.master.utils.ToastUtils
import com.video.master.utils.setVisible
import com.zalmevik.video.master.R
import app.permission.PermissionChecker

class AgingActivity : BaseActivity(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun start(context: Context, imgPath: String, rects: ArrayList<Rect>) {
            context.startActivity(Intent(context, AgingActivity::class.java).putExtra("key_img_path", imgPath).putParcelableArrayListExtra("key_rect_list", rects))
        }

    }

    /**
     * Time at which the overlay was last shown; showLoading(false) measures against it to keep the
     * overlay up at least one second.
     */
    private var startTime: Long = 0
    private val adapter by lazy { AgingAdapter(this) }
    private val viewModel by lazy { ViewModelProviders.of(this).get(AgingViewModel::class.java) }
    private val imageTransition: TransitionFactory<Drawable> = CrossFadeFactory
    private val imageTarget by lazy { DrawableImageTarget(resultImage) }
    private val faceErrorDialog by lazy { FaceErrorDialog(this) }

    private lateinit var viewGroup: ViewGroup
    private lateinit var resultImage: ImageView
    private lateinit var saveButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a2)
        initViews()
        initData(savedInstanceState)
    }

    private fun initData(savedInstanceState: Bundle?) {
        val list = arrayListOf<AgingSelector>()
        // ages, thumbs and the string array are read by the same index, so the array needs at
        // least six entries. Only index 0 starts selected, which matches AgingAdapter's initial
        // selectedPosition of 0.
        val ages = intArrayOf(0, 10, 20, 40, 60, 80)
        val thumbs = intArrayOf(R.drawable.a3x, R.drawable.ajl, R.drawable.ajm, R.drawable.ajn, R.drawable.ajo, R.drawable.ajp)
        val ageDes = resources.getStringArray(R.array.h)
        for (index in 0 until ages.size) {
            list.add(AgingSelector(ageDes[index], thumbs[index], ages[index], index == 0));
        }
        adapter.setData(list)

        viewModel.getResultData().observe(this, Observer {
            showLoading(false) {
                // An empty result hides the save button and opens FaceErrorDialog, whose buttons
                // all finish this activity. "network_error" only shows a toast. Any other value is
                // loaded by Glide as an image source.
                if (it == "") {
                    saveButton.setVisible(false)
                    faceErrorDialog.show()
                } else if (it == "network_error") {
                    ToastUtils.showToastResId(this@AgingActivity, R.string.network_unavailable)
                } else {
                    Glide.with(this@AgingActivity).load(it).transition(DrawableTransitionOptions.with(imageTransition)).into(imageTarget)
                }
            }
        })
        viewModel.getSaveData().observe(this, Observer {
            if (it) {
                ToastUtils.showToastResId(this@AgingActivity, R.string.time_machine_save_success)
            }
        })

        // Both extras come from start(). If either is missing or empty, the view model gets no
        // source and nothing is loaded.
        intent?.let {
            val imageStr = it.getStringExtra("key_img_path")
            val rectList = it.getParcelableArrayListExtra<Rect>("key_rect_list")
            if (imageStr.isNullOrEmpty() || rectList.isNullOrEmpty()) return@let
            viewModel.setSource(imageStr, rectList)
            Glide.with(this).load(imageStr).transition(DrawableTransitionOptions.with(imageTransition)).into(imageTarget)
        }
    }

    private fun initViews() {
        saveButton = findViewById(R.id.ame)
        findViewById<ImageView>(R.id.ye).setOnClickListener(this)
        saveButton.setOnClickListener(this)
        viewGroup = findViewById(R.id.apx)
        resultImage = findViewById(R.id.a0f)
        findViewById<RecyclerView>(R.id.a_m).apply {
            layoutManager = LinearLayoutManager(this@AgingActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@AgingActivity.adapter
            // Spacing example: item 0 gets a 20 dp left inset, every other item gets 10 dp, and
            // the last item also gets a 20 dp right inset.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view)
                    if (position == 0) {
                        outRect.left = DensityUtils.dpToPx(this@AgingActivity, 20f)
                    } else {
                        outRect.left = DensityUtils.dpToPx(this@AgingActivity, 10f)
                    }
                    if (position == this@AgingActivity.adapter.itemCount - 1) {
                        outRect.right = DensityUtils.dpToPx(this@AgingActivity, 20f)
                    }
                }
            })
        }
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The page is reported 1-based, so tapping position 2 sends "3".
                StatBuilder.create("c000_ageing_result").apply {
                    withType("3")
                    withPage((position + 1).toString())
                    send()
                }
                adapter.selectPosition(position)
                val item = adapter.getItem(position)
                // Age 0 is the original photo, so saving is offered only for aged results.
                saveButton.setVisible(item.age != 0)
                if (item.age == 0) {
                    Glide.with(this@AgingActivity).load(viewModel.getImagePath()).transition(DrawableTransitionOptions.with(imageTransition)).into(imageTarget)
                } else {
                    // Starts the timer that the result observer's showLoading(false) call later
                    // compares against.
                    showLoading(true)
                    viewModel.requestChangingFace(item.age)
                }
            }
        })
    }

    /**
     * With loading true, records the time and shows the overlay. With false, resets the overlay
     * and runs callback, waiting out the rest of one second if needed. The callback defaults to a
     * no-op.
     */
    private fun showLoading(loading: Boolean, callback: () -> Unit = {}) {
        if (loading) {
            startTime = System.currentTimeMillis()
            LoadingOverlay.getInstance(this).showTransparent(viewGroup, null)
        } else {
            // keep the loading overlay visible for at least one second
            val dTime = System.currentTimeMillis() - startTime
            // For example, a result arriving 300 ms after the overlay appeared gives dTime 300.
            // The reset and the callback then run on the main thread 700 ms later.
            if (dTime < 1000) {
                WorkerThreads.runOnMainDelayed(Runnable {
                    LoadingOverlay.getInstance(this@AgingActivity).reset()
                    callback()
                }, 1000 - dTime)
            } else {
                LoadingOverlay.getInstance(this).reset()
                callback()
            }
        }
    }

    /**
     * Logs the same type "1" event as the close button before the default back handling.
     */
    override fun onBackPressed() {
        StatBuilder.create("c000_ageing_result").apply {
            withType("1")
            send()
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ye -> {
                StatBuilder.create("c000_ageing_result").apply {
                    withType("1")
                    send()
                }
                finish()
            }
            R.id.ame -> {
                StatBuilder.create("c000_ageing_result").apply {
                    withType("2")
                    send()
                }
                // Request code 200 must match the check in onRequestPermissionsResult.
                val writePermission = PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (!writePermission) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 200)
                } else {
                    viewModel.saveImage()
                }
            }
        }
    }

    /**
     * Re-checks the permission instead of reading grantResults. If it is still denied, nothing
     * happens and the user must tap save again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            val canWrite = PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (canWrite) {
                viewModel.saveImage()
            }
        }
    }
}
