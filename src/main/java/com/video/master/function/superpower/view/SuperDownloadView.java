/*
 * Per-item download control for a super power. It shows a download button (linearLayout), the item
 * tile (frameLayout), or the frame animation with progress text. State comes from bind, which
 * reads the shared stateMap or the bean, and from MaterialProgressEvent posts received while the
 * view is attached. Integer states used here: -100 waiting, 1 to 99 downloading, 100 finished,
 * -200 failed. Detaching clears bean and listener, so events are ignored and clicks do nothing
 * until bind and setOnSuperClickListener are called again.
 */
package com.video.master.function.superpower.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.video.master.application.EventBusHelper;
import com.video.master.common.ui.zoom.ZoomFrameLayout;
import com.video.master.common.ui.zoom.ZoomLinearLayout;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.superpower.SuperPowerMaterialManager;
import com.video.master.function.superpower.SuperPowerReporter;
import com.video.master.function.superpower.bean.SuperPowerBean;
import com.video.master.function.superpower.e.MaterialProgressEvent;
import com.video.master.ui.ClickThrottleListener;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.wowhttp.MaterialDownloadState;
import com.zalmevik.video.master.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载超能力
 */
public class SuperDownloadView extends ConstraintLayout {
    private String logTag = "PowerDetailDownload";
    public FrameImageView frameImage;
    public SpecifiedTextView progressText;
    public ZoomLinearLayout linearLayout;
    public ZoomFrameLayout frameLayout;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Adapter position, forwarded in the waiting event this view posts.
     */
    public int position;
    /**
     * Bound item. Incoming events are matched against its id.
     */
    public SuperPowerBean bean;
    private SuperClickListener listener = null;
    private String waitingText;

    /**
     * ag_ is the download button and agf is the item tile; both are wired to this listener in
     * initView.
     */
    private ClickThrottleListener clickListener = new ClickThrottleListener(700) {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.ag_:
                    // Without a network, only a toast is shown and no state changes.
                    if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())) {
                        Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    } else {
                        if (listener != null && bean != null) {
                            if (!TextUtils.isEmpty(bean.getZipUrl())) {
                                // 只有urlPath不为空才进行这个操作
                                SuperPowerBean.stateMap.put(bean.getId(), -100);
                                // -100 is written to both the shared stateMap and the bean, so a
                                // later bind, which checks stateMap first, still shows the waiting
                                // state.
                                bean.setDownloadState(-100);
                                listener.onWaitDownload(bean);
                                progressText.setText(waitingText);
                                // The fade ends by hiding the button and starting the frame
                                // animation with the waiting text already set.
                                hideAnimator.start();
                                // This view's own onEvent ignores WAITING_DOWNLOAD, so the waiting
                                // UI here comes only from hideAnimator.
                                EventBusHelper.post(new MaterialProgressEvent(bean.getName(), bean.getId(), MaterialDownloadState.WAITING_DOWNLOAD, -100, position));
                            } else {
                                // With an empty zip URL, nothing changes here; the listener
                                // handles the item.
                                listener.onStartDownload(bean);
                            }
                        }
                    }
                    break;
                case R.id.agf:
                    if (listener != null && bean != null) {
                        listener.onItemClick(bean);
                    }
                    break;
            }
        }
    };

    public SuperDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SuperDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        waitingText = getResources().getString(R.string.super_shot_waiting_download);
        // The layout must be inflated into this view before any findViewById below can find its
        // children.
        ViewGroup.inflate(context, R.layout.kl, this);
        frameImage = (FrameImageView) findViewById(R.id.agb);
        linearLayout = (ZoomLinearLayout) findViewById(R.id.ag_);
        linearLayout.setOnClickListener(clickListener);
        frameLayout = (ZoomFrameLayout) findViewById(R.id.agf);
        frameLayout.setOnClickListener(clickListener);

        hideAnimator = new AnimatorSet();
        // Fades the button from opaque to transparent over 300 ms.
        hideAnimator.playTogether(ObjectAnimator.ofFloat(linearLayout, "alpha", 1, 0));
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                linearLayout.setVisibility(VISIBLE);
                frameLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                linearLayout.setVisibility(INVISIBLE);
                // Alpha is reset to 1 after the button is set INVISIBLE, so it shows at full
                // opacity when a later state makes it visible.
                linearLayout.setAlpha(1);
                frameImage.startAnimation();
                progressText.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.setDuration(300);

        progressText = (SpecifiedTextView) findViewById(R.id.agc);

        showAnimator = new AnimatorSet();
        // Fades the tile in from 0 to 1, used only when a finish event arrives while the view is
        // attached.
        showAnimator.playTogether(ObjectAnimator.ofFloat(frameLayout, "alpha", 0, 1));
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                linearLayout.setVisibility(INVISIBLE);
                frameLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator.setDuration(300);
    }

    /**
     * A null bean is ignored and the previous binding is kept. Both fades are cancelled before the
     * new state is applied.
     */
    public void bind(final int pos, SuperPowerBean superPowerBean) {
        if (superPowerBean == null) {
            return;
        }
        this.bean = superPowerBean;
        position = pos;
        showAnimator.cancel();
        hideAnimator.cancel();

        int state;
        Integer processState = SuperPowerBean.stateMap.get(bean.getId());

        if (processState != null) {
            state = processState;
        } else {
            // map为空时，bean中也可能有最新的下载进度，这边做一下兼容
            state = superPowerBean.getDownloadState();
        }


        // -100 maps to waiting and 1 to 99 to downloading. Any other value (0, 100, -200) is
        // settled by SuperPowerMaterialManager.isDownloaded: finished if true, not downloaded
        // otherwise. No fade is played on bind.
        updateState(state == -100 ? MaterialDownloadState.WAITING_DOWNLOAD : (state > 0 && state < 100) ? MaterialDownloadState.DOWNLOADING : SuperPowerMaterialManager.getInstance().isDownloaded(superPowerBean) ?
                MaterialDownloadState.DOWNLOAD_FINISH : MaterialDownloadState.HAVE_NOT_DOWNLOAD, state, this.bean.getId(), false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events are received only between attach and detach.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener = null;
        bean = null;
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialProgressEvent event) {
        if (event == null) {
            return;
        }

        // Finish events are forced to progress 100 before they are stored in the bean.
        if (event.getState() == MaterialDownloadState.DOWNLOADING || event.getState() == MaterialDownloadState.DOWNLOAD_FINISH) {
            int state = event.getProgress();

            if (event.getState() == MaterialDownloadState.DOWNLOAD_FINISH) {
                state = 100;
                // The success report is sent for every finish event, before the id check, so it
                // does not depend on which item this view shows.
                SuperPowerReporter.reportEventWithProgress("a000_super_dlfx_suc", event.getName(), event.getId(), event.getSize());
            }

            //如果id相同，更新状态
            if (bean != null && bean.getId() == event.getId()) {
                bean.setDownloadState(state);
                updateState(event.getState(), state, event.getId(), true);
            }
        } else if (event.getState() == MaterialDownloadState.DOWNLOAD_FAILED) {
            // The failure callback and the material deletion depend only on a listener being set,
            // not on the event id matching the bound bean.
            if (listener != null) {
                listener.onDownloadFailed(event.getName());
                SuperPowerMaterialManager.getInstance().deleteMaterial(new SuperPowerBean(event.getId(), event.getName(), null));
            }
            if (bean != null && bean.getId() == event.getId()) {
                // -200 marks failure. A later bind maps it through the isDownloaded check.
                bean.setDownloadState(-200);
                updateState(event.getState(), -200, event.getId(), true);
            }
        }
    }

    /**
     * Sets visibility for the button, tile and progress views according to state. process is shown
     * only for DOWNLOADING, and shouldAnimate only affects DOWNLOAD_FINISH.
     */
    private void updateState(MaterialDownloadState state, int process, long id, boolean shouldAnimate) {
        if (state == MaterialDownloadState.DOWNLOADING) {
            DebugLog.verbose(logTag, "event.getId()=" + id + "event.getProgress()=" + process);
            linearLayout.setVisibility(INVISIBLE);
            frameLayout.setVisibility(GONE);
            setProgressVisible(true);
            // For example, process 42 is shown as "42%".
            progressText.setText(String.format("%d%%", process));
        } else if (state == MaterialDownloadState.DOWNLOAD_FINISH) {
            DebugLog.verbose(logTag, "event.getId()=" + id + "super power DOWNLOAD_FINISH");
            linearLayout.setVisibility(INVISIBLE);
            // Alpha is set to 1 so the tile is fully shown without animation; when animating, the
            // fade then starts again from 0.
            frameLayout.setAlpha(1);
            frameLayout.setVisibility(VISIBLE);
            if (shouldAnimate) {
                showAnimator.start();
            }
            setProgressVisible(false);

        } else if (state == MaterialDownloadState.DOWNLOAD_FAILED || state == MaterialDownloadState.HAVE_NOT_DOWNLOAD) {
            DebugLog.verbose(logTag, "event.getId()=" + id + "super power DOWNLOAD_FAILED || HAVE_NOT_DOWNLOAD");
            linearLayout.setVisibility(VISIBLE);
            linearLayout.setAlpha(1F);
            frameLayout.setVisibility(GONE);
            setProgressVisible(false);
        } else if (state == MaterialDownloadState.WAITING_DOWNLOAD) {
            // 这里是等待下载的界面显示
            DebugLog.verbose(logTag, "event.getId()=" + id + "event.getProgress()=" + process);
            linearLayout.setVisibility(INVISIBLE);
            frameLayout.setVisibility(GONE);
            setProgressVisible(true);
            progressText.setText(waitingText);
        }

    }

    /**
     * Shows the looping frame animation with the text, or stops the frames and hides both.
     */
    private void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            frameImage.showLoop();
            progressText.setVisibility(VISIBLE);
        } else {
            frameImage.hide();
            progressText.setVisibility(GONE);
        }
    }

    /**
     * Selects the download button background: aej when true, aeq when false.
     */
    public void setDownLoadBg(Boolean isNeedAnimator) {
        if (isNeedAnimator) {
            linearLayout.setBackgroundResource(R.drawable.aej);
        } else {
            linearLayout.setBackgroundResource(R.drawable.aeq);
        }
    }

    public void setOnSuperClickListener(SuperClickListener listener) {
        this.listener = listener;
    }

    public interface SuperClickListener {
        void onItemClick(SuperPowerBean wowHttpBackgroundBean);

        void onStartDownload(SuperPowerBean wowHttpBackgroundBean);

        void onDownloadFailed(String name);

        void onWaitDownload(SuperPowerBean wowHttpBackgroundBean);
    }
}
