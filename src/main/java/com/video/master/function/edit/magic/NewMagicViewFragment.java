/*
 * Runs the magic-paint editing panel over the video editor: a horizontal list of paint effects, a
 * size seekbar and an undo/confirm panel. It switches between them by changing the visibility of
 * sibling panel views. Showing the fragment pauses playback and locks full screen through
 * onEnterMagic, and hiding it runs restoreEditState to hand the player, progress strip and paint
 * list back. A paint choice arrives as a MagicShowRequest event on the main thread. That event
 * inflates the undo and seekbar panels from ViewStubs the first time and may start a first-run
 * guide overlay on the activity's child-click layout. Most state lives in the MagicViewManager and
 * MagicEffectManager singletons and in the player and progress fragments, which this class
 * coordinates while reporting usage events.
 */
package com.video.master.function.edit.magic;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.av.play.RuptChildClickRelativeLayout;
import com.video.master.av.play.RuptChildConstrainLayout;
import com.video.master.base.adapter.BaseGridLayoutManager;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.TipDialog;
import com.video.master.common.ui.zoom.ZoomFrameLayout;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.music.view.MagicPaintSeekView;
import com.video.master.function.edit.resolution.EditShareExportEvent;
import com.video.master.function.edit.view.DismissOverlayView;
import com.video.master.function.edit.view.TouchDismissOverlayView;
import com.video.master.function.materialstore.event.DownloadEvent;
import com.video.master.function.materialstore.manager.MagicMaterialManager;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

import app.prefs.AbTestStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the listener for the size seekbar (scale progress) and for taps on paint list items,
 * so both feed back into this fragment.
 */
public class NewMagicViewFragment extends VideoEditBaseFragment implements NewMagicScaleSeekbar.OnScaleProgressListener, MagicPaintListAdapter.OnItemClickListener {

    /**
     * Kept as a field because onItemClick needs findFirstVisibleItemPosition to decide which way
     * to scroll.
     */
    private BaseGridLayoutManager layoutManager;
    /**
     * Its top edge on screen is the boundary used by the touch interceptor: taps above it count as
     * back or confirm.
     */
    private RuptChildConstrainLayout constrainLayout;
    private RecyclerView recyclerView;
    /**
     * backButton, confirmButton and magicButton live in ViewStub layouts, so they stay null until
     * the first changed MagicShowRequest inflates them.
     */
    private ZoomFrameLayout closeButton, toggleButton, expandButton, magicButton, backButton, confirmButton;

    private NewMagicScaleSeekbar scaleSeekbar;
    /**
     * seekbarPanel and confirmPanel also come from ViewStubs and are null before the first paint
     * is chosen; the other four are bound in initViews.
     */
    private ViewGroup mainPanel, effectPanel, paintPanel, hintPanel, seekbarPanel, confirmPanel;
    private MagicPaintListAdapter adapter;
    /**
     * Starts empty; initViews fills it with 8 default paints only if it is still empty, so a list
     * delivered earlier through updateMagicList is kept.
     */
    private List<MagicPaintBean> magicList = new ArrayList<>();
    private View rootView;
    /**
     * When true, tryHideMagicPanel may treat back as leaving the blinking undo state; set on view
     * creation and through setPanelActive.
     */
    private boolean canHandleBack;
    /**
     * Reset to false each time the panel is shown and set by markMagicEdited; checkDiscardChanges
     * asks before discarding only when it is true.
     */
    private boolean hasEdited;
    private VideoEditActivity activity;
    /**
     * First-run finger guide pointing at the first list item; removed by removeGuideViews or when
     * a paint is first chosen.
     */
    private DismissOverlayView guideLayout;
    /**
     * Full tutorial overlay that limits touches to the video area; shown after the first paint
     * choice.
     */
    private TouchDismissOverlayView maskLayout;
    private AbTestStore guidePrefs;
    /**
     * Set on first entry from entrance "5" or "12" so the finger guide is skipped and the tutorial
     * is shown later with its record-size view hidden.
     */
    private boolean guidePending;
    private boolean selectRequested;
    /**
     * Set when the intercept listener turns a down event into a back or confirm click; the touch
     * listener then swallows that gesture once and clears the flag.
     */
    private boolean touchConsumed;
    private boolean isEditMode = false;
    /**
     * Set once the paint requested by the launch intent (entrance "12") has been selected and
     * scrolled to, so onResume does it only once.
     */
    private boolean materialHandled;

    private void showFingerGuide() {
        // Posted so the list has been laid out and its height and first child are known before the
        // overlay is measured against them.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                guideLayout = new DismissOverlayView(activity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RelativeLayout guideContainer = guideLayout.findViewById(R.id.a3z);
                View fingerView = guideLayout.findViewById(R.id.a40);
                activity.getChildClickLayout().addView(guideLayout, layoutParams);
                ((ViewGroup.MarginLayoutParams) guideContainer.getLayoutParams()).bottomMargin = recyclerView.getHeight();
                final int[] xy = new int[2];
                // With no list child yet, the overlay stays attached but no finger or animation is
                // set up.
                if (recyclerView.getChildAt(0) == null) {
                    return;
                }
                final View firstRealItem = recyclerView.getChildAt(0).findViewById(R.id.a_0);
                // Screen coordinates are used because the finger is moved with setX/setY inside an
                // overlay that covers the whole child-click layout.
                firstRealItem.getLocationOnScreen(xy);
                // Posted again so the overlay has been laid out and the finger's layout params
                // exist before they are edited.
                fingerView.post(new Runnable() {
                    @Override
                    public void run() {
                        fingerView.setX(xy[0]);
                        fingerView.setY(xy[1]);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fingerView.getLayoutParams();
                        // Centres the finger on the item, shifted up 8 dp and left 10 dp; for a 60
                        // px tall, 60 px wide item at density 2 this gives top 30-16=14 and left
                        // 30-20=10.
                        layoutParams.topMargin = (int) (firstRealItem.getHeight() / 2f - DensityUtils.dpToPx(WowApplication.getApp(), 8f));
                        layoutParams.leftMargin = (int) (firstRealItem.getWidth() / 2f - DensityUtils.dpToPx(WowApplication.getApp(), 10f));
                        fingerView.setLayoutParams(layoutParams);
                        fingerView.setVisibility(View.VISIBLE);
                    }
                });
                // pressAnim and releaseAnim start each other when they end, giving an endless
                // press-and-release pulse. Each step takes 455 ms delay plus 65 ms, so one full
                // cycle lasts 1040 ms. The loop stops only when the overlay is gone.
                final ObjectAnimator pressAnim = ObjectAnimator.ofPropertyValuesHolder(fingerView,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f));
                pressAnim.setDuration(65L);
                pressAnim.setStartDelay(455L);
                final ObjectAnimator releaseAnim = ObjectAnimator.ofPropertyValuesHolder(fingerView,
                        PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1f));
                releaseAnim.setStartDelay(455L);
                releaseAnim.setDuration(65L);
                releaseAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pressAnim.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                pressAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        releaseAnim.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                pressAnim.start();
            }
        });
    }


    private void showMagicTutorial(final boolean recordSizeHidden) {
        // Builds the tutorial overlay and sizes it from the player container and GL surface, so it
        // needs the player fragment laid out before it runs.
        maskLayout = new TouchDismissOverlayView(activity);
        if (recordSizeHidden) {
            // On the deferred first-run path (true) the view with id a45 is hidden; otherwise it
            // keeps its layout visibility.
            maskLayout.findViewById(R.id.a45).setVisibility(View.INVISIBLE);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout backgroundLayout = maskLayout.findViewById(R.id.a3y);
        RelativeLayout.LayoutParams backLayoutParams = (RelativeLayout.LayoutParams) backgroundLayout.getLayoutParams();
        int wholeHeight = activity.getWindow().getDecorView().getHeight();
        // composeWidth holds the container's height and composeHeight its width; the math below
        // uses them that way.
        int composeWidth = getPlayerFragment().getContainerHeight();
        int composeHeight = getPlayerFragment().getContainerWidth();
        int videoWidth = getPlayerFragment().getGlSurfaceView().getWidth();
        int videoHeight = getPlayerFragment().getGlSurfaceView().getHeight();
        // Limits touches to the video rectangle centred in the container: with container width
        // 1080 and video width 720 the horizontal range is 180 to 900, and the vertical range is
        // worked out the same way from the heights.
        maskLayout.setTouchRange(
                (int) ((composeHeight - videoWidth) / 2f),
                (int) ((composeHeight - videoWidth) / 2f + videoWidth),
                (int) ((composeWidth - videoHeight) / 2f),
                (int) ((composeWidth - videoHeight) / 2f + videoHeight)
        );
        // The background strip fills whatever window height the player container does not use,
        // e.g. 1920 minus 1080 gives 840.
        backLayoutParams.height = wholeHeight - composeWidth;
        backgroundLayout.setLayoutParams(backLayoutParams);
        activity.getChildClickLayout().addView(maskLayout, layoutParams);
        final View hintLayout = maskLayout.findViewById(R.id.a46);
        RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) hintLayout.getLayoutParams();
        // Lifts the hint so its centre lines up with the container's middle: half the container
        // height minus half of dimension i7.
        hintParams.bottomMargin = (int) (composeWidth / 2f - (getResources().getDimensionPixelOffset(R.dimen.i7) / 2f));
        hintLayout.setLayoutParams(hintParams);
        // Posted so the rings are measured and placed before the finger is positioned against
        // ringBig's screen location.
        hintLayout.post(new Runnable() {
            @Override
            public void run() {
                final View ringBig = hintLayout.findViewById(R.id.a41);
                final View ring1 = hintLayout.findViewById(R.id.a42);
                final View ring2 = hintLayout.findViewById(R.id.a43);
                final View ring3 = hintLayout.findViewById(R.id.a44);
                final View fingerView = maskLayout.findViewById(R.id.a40);
                final int[] xy = new int[2];
                ringBig.getLocationOnScreen(xy);
                // Places the finger one third across and halfway down the big ring so it appears
                // to press inside it.
                fingerView.setX(xy[0] + ringBig.getWidth() / 3f);
                fingerView.setY(xy[1] + ringBig.getHeight() / 2f);
                fingerView.setVisibility(View.VISIBLE);
                // Each small ring grows from 0 to 1.5625 times its size while fading out; the
                // start delays of 500, 1000 and 1500 ms stagger them into a ripple after each
                // press.
                final ObjectAnimator ring1Animator = ObjectAnimator.ofPropertyValuesHolder(ring1,
                        PropertyValuesHolder.ofFloat("scaleX", 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat("scaleY", 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat("Alpha", 1f, 0f));
                ring1Animator.setStartDelay(500);
                ring1Animator.setDuration(1000);
                final ObjectAnimator ring2Animator = ObjectAnimator.ofPropertyValuesHolder(ring2,
                        PropertyValuesHolder.ofFloat("scaleX", 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat("scaleY", 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat("Alpha", 1f, 0f));
                final ObjectAnimator ring3Animator = ObjectAnimator.ofPropertyValuesHolder(ring3,
                        PropertyValuesHolder.ofFloat("scaleX", 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat("scaleY", 0f, 1.5625f),
                        PropertyValuesHolder.ofFloat("Alpha", 1f, 0f));
                ring2Animator.setStartDelay(1000);
                ring2Animator.setDuration(1000);
                ring3Animator.setStartDelay(1500);
                ring3Animator.setDuration(1000);
                // Big ring fades in and grows to 240/320 = 0.75 of its size over 500 ms, starting
                // at the same moment as the ripple.
                final ObjectAnimator bigAnimator = ObjectAnimator.ofPropertyValuesHolder(ringBig,
                        PropertyValuesHolder.ofFloat("Alpha", 0f, 1f),
                        PropertyValuesHolder.ofFloat("scaleX", 0f, 240f / 320f),
                        PropertyValuesHolder.ofFloat("scaleY", 0f, 240f / 320f)
                );
                bigAnimator.setDuration(500);
                // The finger rests at 1.2 scale, so a press shrinks it to 1.1 rather than below
                // its natural size.
                fingerView.setScaleX(1.2f);
                fingerView.setScaleY(1.2f);
                final ObjectAnimator pressAnim = ObjectAnimator.ofPropertyValuesHolder(fingerView,
                        PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.1f));
                final ObjectAnimator releaseAnim = ObjectAnimator.ofPropertyValuesHolder(fingerView,
                        PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.2f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.2f));
                releaseAnim.setDuration(65L);
                // The 2500 ms delay keeps the finger pressed until the last ring (1500 ms delay
                // plus 1000 ms) has finished; one cycle is 500+65 for the press plus 2500+65 for
                // the release, 3130 ms.
                releaseAnim.setStartDelay(2500);
                // After releaseAnim ends it restarts pressAnim, and pressAnim's end starts the rings and
                // releaseAnim again, so the whole tutorial sequence repeats until the overlay is
                // removed. Hiding ringBig when releaseAnim starts resets it before its next fade-in.
                releaseAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        ringBig.setAlpha(0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pressAnim.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                pressAnim.setStartDelay(500);
                pressAnim.setDuration(65L);
                pressAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // All the ring animations and the delayed release start together when the
                        // finger lands, so their delays are measured from this moment.
                        bigAnimator.start();
                        releaseAnim.start();
                        ring1Animator.start();
                        ring2Animator.start();
                        ring3Animator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                pressAnim.start();
            }
        });
    }

    /**
     * confirmed is true for a back press, which may need the discard dialog; false when that check
     * has already been made.
     */
    private void hideMagicFragment(boolean confirmed) {
        // Removing a showing guide overlay uses up this back press and leaves the panel open.
        int indexOfGuide = removeGuideViews();
        if (indexOfGuide != -1) {
            return;
        }
        // checkDiscardChanges returns true only when it has shown the dialog, which hides the
        // panel itself on confirm; when it returns false it has already run
        // hideMagicFragment(false).
        if (confirmed && checkDiscardChanges()) {
            return;
        }
        // commitAllowingStateLoss lets the hide go through even after the activity has saved its
        // state; the hide then triggers onHiddenChanged(true).
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        getProgressFragment().setThumbVisible(true);
        // A mirrored state also stops the progress fragment's polling and playback as the panel
        // closes.
        if (MagicViewManager.getInstance().isMirrored()) {
            getProgressFragment().cancelPollingAndStop();
        }
    }

    /**
     * Runs when the fragment becomes hidden; it reverses onEnterMagic by unlocking full screen,
     * re-enabling list selection, unpausing the view manager and showing thumbnails again.
     */
    private void restoreEditState() {
        if (getPlayerFragment().isFullScreenLocked()) {
            getPlayerFragment().setFullScreenLocked(false);
        }
        adapter.setSelecting(true);
        MagicViewManager.getInstance().setPaused(false);
        // Rebuilds view descriptions and clears the cached scale so a later visit starts from the
        // seekbar default rather than the last size.
        MagicViewManager.getInstance().buildViewDescriptions(isEditMode);
        MagicViewManager.getInstance().clearScaleCache();
        getProgressFragment().reportAndClearPaints();
        getProgressFragment().setThumbVisible(true);
        // expandButton is null until the seekbar ViewStub has been inflated, so its icon is reset
        // only after a paint was once chosen.
        if (expandButton != null) {
            expandButton.setNeedZoom(false);
            ((ImageView) expandButton.getChildAt(0)).setImageResource(R.drawable.a8e);
        }

        // Shows the preview fragment again.
        Fragment videoPreviewFragment = activity.getSupportFragmentManager().findFragmentById(R.id.bb);
        activity.getSupportFragmentManager().beginTransaction().show(videoPreviewFragment).commitAllowingStateLoss();
        // Clears every paint's selection so the list shows nothing picked next time.
        resetMagicEffects();
    }

    private void initViews() {
        mainPanel = rootView.findViewById(R.id.rf);
        paintPanel = rootView.findViewById(R.id.rk);
        effectPanel = rootView.findViewById(R.id.rh);
        hintPanel = rootView.findViewById(R.id.re);

        constrainLayout = rootView.findViewById(R.id.a_2);
        recyclerView = rootView.findViewById(R.id.a4c);
        // One-row horizontal grid, so items scroll sideways and onItemClick's scroll offsets are
        // horizontal.
        layoutManager = new BaseGridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        if (magicList != null && magicList.isEmpty()) {
            magicList = MagicEffectManager.getInstance().createDefaultPaints(8);
        }
        adapter = new MagicPaintListAdapter(new WeakReference<>(activity), magicList, activity.getChildClickLayout());
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Closes the panel directly, without the discard dialog that the back path can show.
        closeButton = rootView.findViewById(R.id.a49);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().hide(NewMagicViewFragment.this).commitAllowingStateLoss();
                getProgressFragment().setThumbVisible(true);
                if (MagicViewManager.getInstance().isMirrored()) {
                    getProgressFragment().cancelPollingAndStop();
                }
            }
        });

        toggleButton = rootView.findViewById(R.id.a4_);
        toggleButton.setNeedZoom(false);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            // When a visible paint exists and none is animating, enters the undo state: only the
            // paint and confirm panels show, the last paint blinks, playback controls hide, the
            // player seeks to the last icon, and the activity layout intercepts touches.
            @Override
            public void onClick(View v) {
                if (getProgressFragment().getMagicPaintView().hasVisiblePaint()) {
                    if (!getProgressFragment().getMagicPaintView().isAnimating()) {
                        mainPanel.setVisibility(View.GONE);
                        paintPanel.setVisibility(View.VISIBLE);
                        effectPanel.setVisibility(View.GONE);
                        hintPanel.setVisibility(View.GONE);
                        seekbarPanel.setVisibility(View.GONE);
                        confirmPanel.setVisibility(View.VISIBLE);
                        getProgressFragment().getMagicPaintView().startBlink(isEditMode);
                        getPlayerFragment().setPlayControlsVisible(false);
                        getProgressFragment().seekToLastIcon();
                        activity.getChildClickLayout().setNeedInterceptTouch(true);
                    }
                } else {
                    ((ImageView) toggleButton.getChildAt(0)).setImageResource(R.drawable.a86);
                }
            }
        });
        rootView.findViewById(R.id.yh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is ignored: the method either shows the dialog or hides the panel
                // itself.
                checkDiscardChanges();
            }
        });
    }

    /**
     * Runs once, right after the seekbar ViewStub is inflated, since the stub can then no longer
     * be found.
     */
    private void initSeekbarViews() {
        seekbarPanel = rootView.findViewById(R.id.rg);
        // An empty click listener makes the panel clickable, so taps on its background are
        // consumed and do not reach views underneath.
        seekbarPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        scaleSeekbar = rootView.findViewById(R.id.a4e);
        scaleSeekbar.setSeekbarProgressListener(this);
        confirmButton = rootView.findViewById(R.id.a4q);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms the chosen size: masks hide, the main panel returns, and the GIF
                // fragment takes the scale from the seekbar.
                getProgressFragment().hideMasks();
                showMainPanel();
                // Seekbar progress maps to scale as 0.2 + progress / 62.2; progress 50 gives about
                // 1.004 and progress 0 gives 0.2.
                getEditStateHolder().getGifFragment().setScaleFactor((scaleSeekbar.getProgress() / 62.2f + 0.2f));
                constrainLayout.setNeedInterceptTouch(false);
                if (MagicViewManager.getInstance().getCurrentPaint() != null) {
                    EditEventReporter.reportMagicSizeNumber(MagicViewManager.getInstance().getCurrentPaint().getPaintName(), scaleSeekbar.getProgress() / 62.2f + 0.2f, MagicViewManager.getInstance().getCurrentPaint().getPaintId());
                }
                MagicViewManager.getInstance().applyViewState(0, (int) getPlayerFragment().getPlayerTimeMs(), false);
            }
        });
        expandButton = rootView.findViewById(R.id.a4f);
        expandButton.setNeedZoom(false);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the view manager cannot create a view, the tap does nothing and the panels
                // stay as they are.
                if (MagicViewManager.getInstance().createView(true) == null) {
                    return;
                }
                getProgressFragment().showMasks();
                getPlayerFragment().pausePlayerAndTimer();
                mainPanel.setVisibility(View.GONE);
                paintPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.VISIBLE);
                effectPanel.setVisibility(View.VISIBLE);
                hintPanel.setVisibility(View.GONE);
                seekbarPanel.setVisibility(View.VISIBLE);
                confirmPanel.setVisibility(View.GONE);
                // The sample preview uses the cached scale if one exists, otherwise the scale for
                // the seekbar's current position.
                if (MagicViewManager.getInstance().getCurrentScale() == null) {
                    getEditStateHolder().getGifFragment().showSample((scaleSeekbar.getProgress() / 62.2f + 0.2f));
                } else {
                    float scale = MagicViewManager.getInstance().getCurrentScale();
                    getEditStateHolder().getGifFragment().showSample(scale);
                }

                MagicViewManager.getInstance().applyViewState(4, 0, true);
                activity.getChildClickLayout().setNeedInterceptTouch(true);
                if (MagicViewManager.getInstance().getCurrentScale() == null) {
                    // Without a cached scale the seekbar moves to 50, close to scale 1.0;
                    // otherwise the scale is mapped back, e.g. 1.0 becomes (0.8 * 62.2) = 49.76,
                    // cut to 49.
                    scaleSeekbar.setProgress(50);
                } else {
                    float scale = MagicViewManager.getInstance().getCurrentScale();
                    scaleSeekbar.setProgress((int) ((scale - 0.2f) * 62.2f));
                }
            }
        });
    }

    /**
     * Runs once, right after the undo/confirm ViewStub is inflated; binds the confirm panel and
     * its undo and back buttons.
     */
    private void initMagicViews() {
        confirmPanel = rootView.findViewById(R.id.ri);
        magicButton = rootView.findViewById(R.id.rl);
        backButton = rootView.findViewById(R.id.rj);
        confirmPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        magicButton.setOnClickListener(new View.OnClickListener() {
            // Undo: stops polling and playback, shows all views and removes the last one, then
            // updates the toggle icon from how many views are still visible.
            @Override
            public void onClick(View v) {
                getProgressFragment().cancelPollingAndStop();
                getPlayerFragment().pausePlayerAndTimer();
                MagicViewManager.getInstance().showAllViews();
                MagicViewManager.getInstance().removeLastView();
                closeButton.setVisibility(View.VISIBLE);
                if (MagicViewManager.getInstance().countVisibleViews() != 0) {
                    toggleButton.setNeedZoom(true);
                    ((ImageView) toggleButton.getChildAt(0)).setImageResource(R.drawable.a85);
                } else {
                    toggleButton.setNeedZoom(false);
                    ((ImageView) toggleButton.getChildAt(0)).setImageResource(R.drawable.a86);
                }
                // The callback gets the removed paint's end time; progress and player both move
                // there and alpha is applied at that time, so the preview matches the removal.
                getProgressFragment().getMagicPaintView().removeLastPaint(new MagicPaintSeekView.PaintRemoveListener() {
                    @Override
                    public void onPaintRemoved(int lastPaintEndTime, String paintId, String paintName) {
                        getProgressFragment().syncProgress(lastPaintEndTime);
                        getPlayerFragment().seekTo(convertEndTime(lastPaintEndTime));
                        MagicViewManager.getInstance().applyAlpha(lastPaintEndTime);
                        MagicViewManager.getInstance().setMirrored(false);
                        EditEventReporter.reportMagicUndoConfirmed(paintId, paintName, isEditMode);
                    }
                });
                showMainPanel();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the blinking undo state if it is active, then returns to the main panel
                // whatever the result.
                tryHideMagicPanel();
                showMainPanel();
            }
        });
    }

    private int removeGuideViews() {
        // Combines both child indexes with a bitwise AND: -1 ANDed with an index yields that
        // index, and two non-negative indexes give a non-negative value, so the result is -1 only
        // when neither overlay is attached.
        int result = activity.getChildClickLayout().indexOfChild(guideLayout) & activity.getChildClickLayout().indexOfChild(maskLayout);
        if (result == -1) {
            return result;
        }
        // Removes both overlays even if only one was attached; removing a view that is not a child
        // does nothing.
        activity.getChildClickLayout().removeView(guideLayout);
        activity.getChildClickLayout().removeView(maskLayout);
        return result;
    }

    /**
     * Deselects every paint and rebinds the whole list; the paint with id "6004" also has its
     * paths rebuilt and its download state checked again.
     */
    private void resetMagicEffects() {
        for (MagicPaintBean paint : magicList) {
            paint.setSelected(false);
            if (paint.getPaintId().equals("6004")) {
                paint.initPaths();
                paint.checkDownloaded();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called each time the panel is shown: pauses, locks full screen and disables list selection
     * until the view manager is ready.
     */
    private void onEnterMagic() {
        getPlayerFragment().pausePlayerAndTimer();
        getPlayerFragment().setFullScreenLocked(true);
        adapter.setSelecting(false);
        // The first-run guide flag defaults to true and is cleared at once, so the guide is tried
        // only on the first entry ever.
        if (guidePrefs.getBoolean("first_magic_effect_guide", true)) {
            guidePrefs.setBoolean("first_magic_effect_guide", false);
            if (activity != null) {
                // For entrances "5" and "12" the finger guide is skipped and the tutorial waits
                // for the first paint choice through guidePending.
                if ("5".equals(activity.getEntrance())
                        || "12".equals(activity.getEntrance())) {
                    guidePending = true;
                } else {
                    showFingerGuide();
                }
            }
        }
        MagicViewManager.getInstance().setPaused(true);
        getProgressFragment().setThumbVisible(false);
        // Toggle icon and zoom reflect whether any magic view is visible: a85 with zoom when there
        // is at least one, a86 without zoom when there are none.
        if (MagicViewManager.getInstance().countVisibleViews() != 0) {
            toggleButton.setNeedZoom(true);
            ((ImageView) toggleButton.getChildAt(0)).setImageResource(R.drawable.a85);
        } else {
            toggleButton.setNeedZoom(false);
            ((ImageView) toggleButton.getChildAt(0)).setImageResource(R.drawable.a86);
        }
        // Maps the activity entrance to a report code: "1" to "4" keep their value, "12" reports
        // "5", and "8" to "11" report "6" to "9"; any other entrance reports nothing.
        String entrance = activity.getEntrance();
        if ("1".equals(entrance)) {
            EditEventReporter.reportMagicEnter("1");
        } else if ("2".equals(entrance)) {
            EditEventReporter.reportMagicEnter("2");
        } else if ("3".equals(entrance)) {
            EditEventReporter.reportMagicEnter("3");
        } else if ("4".equals(entrance)) {
            EditEventReporter.reportMagicEnter("4");
        } else if ("12".equals(entrance)) {
            EditEventReporter.reportMagicEnter("5");
        } else if ("8".equals(entrance)) {
            EditEventReporter.reportMagicEnter("6");
        } else if ("9".equals(entrance)) {
            EditEventReporter.reportMagicEnter("7");
        } else if ("10".equals(entrance)) {
            EditEventReporter.reportMagicEnter("8");
        } else if ("11".equals(entrance)) {
            EditEventReporter.reportMagicEnter("9");
        }
    }


    /**
     * May be called off the UI thread, so adapter updates go through runOnUiThread; before the
     * adapter exists only the list field is replaced, for initViews to use.
     */
    public void updateMagicList(List<MagicPaintBean> resultList, final MagicLoadListener listener) {


        // In default mode the result always replaces the list, even when empty, and the listener
        // is not called.
        if (MagicEffectManager.getInstance().isUsingDefault()) {
            magicList = resultList;
            if (adapter != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(magicList);
                    }
                });
            }
            return;
        }

        // Otherwise an empty result is ignored and the current list kept; a non-empty one replaces
        // it, and the listener hears whether any unseen material exists before the adapter is
        // refreshed.
        if (!resultList.isEmpty()) {
            magicList = resultList;
            if (listener != null) {
                listener.onFinished(MagicMaterialManager.getInstance().hasUnseenMaterial());
            }
            if (adapter != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(magicList);
                    }
                });
            }
        }
    }

    /**
     * Returns true only when back handling is on and a paint is animating, after resetting to the
     * last icon; callers treat true as back being used up.
     */
    public boolean tryHideMagicPanel() {
        if (canHandleBack && getProgressFragment().isMagicAnimating()) {
            getProgressFragment().resetToLastIcon();
            return true;
        }
        return false;
    }

    /**
     * Opened from the tool bar (true): back and undo are handled by this panel while it is active.
     */
    public void setPanelActive(boolean active) {
        canHandleBack = active;
    }

    /**
     * Opened again from the tool bar: the paint list shows no selection.
     */
    public void refreshPanel() {
        if (adapter != null) {
            resetMagicEffects();
        }
    }

    /**
     * A paint was chosen in the list: playback stops so it can be placed on the video.
     */
    public void onPaintSelected() {
        if (getPlayerFragment() != null) {
            getPlayerFragment().pausePlayerAndTimer();
        }
    }

    /**
     * Returns the first selected paint, or the first paint when none is selected; on an empty list
     * get(0) throws IndexOutOfBoundsException.
     */
    public MagicPaintBean getSelectedMagic() {
        for (int i = 0; i < magicList.size(); i++) {
            MagicPaintBean paint = magicList.get(i);
            if (paint.isSelected()) {
                return paint;
            }
        }
        return magicList.get(0);
    }

    /**
     * Without a player fragment nothing changes, hasEdited included.
     */
    public void markMagicEdited() {
        if (getPlayerFragment() != null) {
            getPlayerFragment().pausePlayerAndTimer();
            hasEdited = true;
            toggleButton.setNeedZoom(true);
            ((ImageView) toggleButton.getChildAt(0)).setImageResource(R.drawable.a85);
        }
    }

    @Override
    protected boolean handleBackPressed() {
        // Back while visible goes through the guide and discard checks and always reports back as
        // handled.
        if (isVisible()) {
            hideMagicFragment(true);
            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * Restores the normal layout: main and hint panels plus playback controls; it touches the
     * ViewStub panels, so it needs them inflated.
     */
    public void showMainPanel() {
        getPlayerFragment().setPlayControlsVisible(true);
        mainPanel.setVisibility(View.VISIBLE);
        paintPanel.setVisibility(View.GONE);
        hintPanel.setVisibility(View.VISIBLE);
        effectPanel.setVisibility(View.GONE);
        seekbarPanel.setVisibility(View.GONE);
        confirmPanel.setVisibility(View.GONE);
    }

    /**
     * Returns true when it shows the discard dialog; false after it has hidden the panel directly
     * because nothing needs confirming.
     */
    public boolean checkDiscardChanges() {
        if (hasEdited && MagicViewManager.getInstance().hasUnsavedViews()) {
            TipDialog dialog = new TipDialog(getActivity(), false);
            dialog.setText(getString(R.string.give_up_magic_change));
            dialog.setTextGravity(Gravity.CENTER);
            dialog.setConfirmText(getString(R.string.yes));
            dialog.setCancelText(getString(R.string.no));
            dialog.setButtonCallback(new ButtonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    // On confirm the views and paint items added since the count saved on entry
                    // are removed, then the panel hides without asking again.
                    getPlayerFragment().pausePlayerAndTimer();
                    MagicViewManager.getInstance().removeViewsSinceSave();
                    getProgressFragment().getMagicPaintView().removeItemsFromCurrent();
                    hideMagicFragment(false);
                }

                @Override
                public void onBack() {

                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
            return true;
        }
        hideMagicFragment(false);
        return false;
    }

    public void applyMagicEdits() {
        // Outside edit mode the add is reported, flagged when the entrance is "5".
        if (!isEditMode) {
            EditEventReporter.reportMagicAdded(getSelectedMagic().getPaintName(), getSelectedMagic().getPaintId(), (activity.getEntrance().equals("5")));
        }
        // An exception from adding the paint or resuming playback is printed and swallowed, so the
        // panel stays in its current state.
        try {
            getProgressFragment().addPaintAtPosition();
            getPlayerFragment().resumePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int targetPosition) {
        int last = recyclerView.getChildCount();
        View child = recyclerView.getChildAt(last - 1);
        last = recyclerView.getChildAdapterPosition(child);
        if (targetPosition == last) {
            recyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * 2, 0);
        } else if (targetPosition == --last) {
            recyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv), 0);
        } else {
            int first = layoutManager.findFirstVisibleItemPosition();
            if (targetPosition == first) {
                recyclerView.smoothScrollBy(-1 * DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv), 0);
            } else if (targetPosition == ++first) {
                recyclerView.smoothScrollBy(-1 * DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv), 0);
            }

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the intercept listener below: when that listener turned a down into a click,
        // this swallows the touch once; every path clears the interception flag.
        activity.getChildClickLayout().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (((RuptChildClickRelativeLayout) v).isNeedInterceptTouch() && touchConsumed) {
                    touchConsumed = false;
                    activity.getChildClickLayout().setNeedInterceptTouch(false);
                    return true;
                }
                activity.getChildClickLayout().setNeedInterceptTouch(false);
                return false;
            }
        });
        activity.getChildClickLayout().setIsNeedInterceptListener(new RuptChildClickRelativeLayout.IsNeedInterceptListener() {
            @Override
            public boolean isNeedIntercept(RuptChildClickRelativeLayout ruptChildClickRelativeLayout, MotionEvent motionEvent) {
                // Only down events are judged, so a gesture is turned into a click at most once.
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                // While a paint blinks, a tap above the panel's top edge (window coordinates) acts
                // as the back button.
                if (getProgressFragment().isMagicAnimating()) {
                    int[] location = new int[2];
                    constrainLayout.getLocationInWindow(location);
                    if (motionEvent.getRawY() < location[1]) {
                        backButton.performClick();
                        touchConsumed = true;
                        return true;
                    }
                } else if (seekbarPanel != null && seekbarPanel.getVisibility() == View.VISIBLE) {
                    int[] location = new int[2];
                    constrainLayout.getLocationOnScreen(location);
                    if (isVisible() && motionEvent.getRawY() < location[1]) {
                        confirmButton.performClick();
                        touchConsumed = true;
                        return true;
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the lifetime of the fragment and unregistered in onDestroy, so events
        // still arrive while it is hidden; the handlers check visibility where that matters.
        EventBusHelper.register(this);
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Enter uses the default transition; exit always uses animation am.
        if (enter) return super.onCreateAnimation(transit, enter, nextAnim);

        return AnimationUtils.loadAnimation(getActivity(), R.anim.am);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the host activity cast to VideoEditActivity; the code throws ClassCastException if
        // another activity hosts this fragment.
        activity = (VideoEditActivity) getActivity();
        rootView = inflater.inflate(R.layout.cq, container, false);
        guidePrefs = AppManager.getInstance().getPrefStore();
        initViews();
        // Back handling starts enabled on each view creation, whatever setPanelActive set before.
        canHandleBack = true;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // When the argument is false it becomes true after the next UI frame.
            selectRequested = arguments.getBoolean("need_select");
            if (!selectRequested) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        selectRequested = true;
                    }
                });
            }
        }
        getProgressFragment().setThumbVisible(false);
        getPlayerFragment().setPlayControlsVisible(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding undoes the magic state; showing resets the edited flag and saves the view count
        // that the discard dialog rolls back to.
        if (hidden) {
            restoreEditState();
        } else {
            hasEdited = false;
            MagicViewManager.getInstance().saveViewCount();
            onEnterMagic();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditShareExportEvent event) {
        // An export or share event counts as an edit, so leaving afterwards can raise the discard
        // dialog.
        markMagicEdited();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the app while in the undo state backs out of it first.
        if (paintPanel.getVisibility() == View.VISIBLE) {
            backButton.performClick();
        }
        FunctionUsingManager.getInstance().stopTracking(FunctionUsingManager.FunctionType.MAGIC);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Same mapping as the confirm and expand buttons: 0.2 + progress / 62.2.
        float scale = 0.2f + progress / 62.2f;
        MagicViewManager.getInstance().setCurrentScale(scale);
        getEditStateHolder().getGifFragment().scaleSample(scale);
        if (isEditMode && fromUser) {
            // Only user drags in edit mode are reported, and the value reported leaves out the 0.2
            // offset.
            EditEventReporter.reportMagicSizeChanged(String.valueOf(progress / 62.2f));
        }
    }

    /**
     * 更新下载进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(DownloadEvent event) {
        if (event == null) {
            return;
        }

        // Progress is pushed to the list only while the panel shows and the adapter exists.
        if (!isHidden() && adapter != null) {
            adapter.updateDownloadProgress(event.getId(), event.getState(), event.getProgress());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Entrance "12" carries the material to preselect in the intent's extra bundle; the code
        // expects that bundle to be present for this entrance.
        if ("12".equals(getEditActivity().getEntrance()) && !materialHandled) {
            long materialId = getEditActivity().getIntent().getBundleExtra("extra_bundle").getLong("material_id");
            boolean isMagic = getEditActivity().getIntent().getBundleExtra("extra_bundle").getBoolean("is_magic", false);
            if (isMagic) {
                MagicPaintBean paintBean = MagicEffectManager.getInstance().findPaintById(String.valueOf(materialId));
                if (paintBean == null) {
                    // A paint not yet known is selected by id through the effect manager and then
                    // looked up again.
                    if (MagicEffectManager.getInstance().selectPaint(String.valueOf(materialId))) {
                        paintBean = MagicEffectManager.getInstance().findPaintById(String.valueOf(materialId));
                    }
                }

                if (paintBean != null) {
                    paintBean.setSelected(true);
                    paintBean.checkDownloaded();
                    MagicViewManager.getInstance().selectPaint(paintBean, getEditActivity().getChildClickLayout());

                    int index = magicList.indexOf(paintBean);
                    // The material counts as handled only once it is in the current list, so later
                    // resumes keep trying until it appears.
                    if (index != -1) {
                        recyclerView.smoothScrollToPosition(magicList.indexOf(paintBean));
                        materialHandled = true;
                    }

                }


            }
        }
        // Usage tracking runs from here until onPause stops it.
        FunctionUsingManager.getInstance().startTracking(FunctionUsingManager.FunctionType.MAGIC);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so onEnterMagic runs after the first layout, since the toggle and progress views
        // it updates are then in place.
        view.post(new Runnable() {
            @Override
            public void run() {
                onEnterMagic();
            }
        });

        // Empty click listeners make these panels consume taps, keeping them from the player
        // layout below.
        hintPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mainPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        effectPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        paintPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MagicViewManager.MagicShowRequest request) {
        // Only a changed selection acts; a repeated request with no change is ignored.
        if (request.isChanged()) {
            getPlayerFragment().pausePlayerAndTimer();
            if (!isEditMode) {
                EditEventReporter.reportMagicSelected(request.getName(), request.getPath(), (activity.getEntrance().equals("5")));
            }
            if (isEditMode) {
                EditEventReporter.reportGuiMagicSelected(request.getName(), request.getPath());
            }
            getEditStateHolder().getGifFragment().setScaleFactor(MagicViewManager.getInstance().getCurrentScale());
            // findViewById returns the ViewStub only until it is inflated, so each init method
            // runs on the first changed request only.
            ViewStub viewStub = ((ViewStub) rootView.findViewById(R.id.aq7));
            if (viewStub != null) {
                viewStub.inflate();
                initMagicViews();
            }
            viewStub = ((ViewStub) rootView.findViewById(R.id.aq6));
            if (viewStub != null) {
                viewStub.inflate();
                initSeekbarViews();
            }
            expandButton.setNeedZoom(true);
            ((ImageView) expandButton.getChildAt(0)).setImageResource(R.drawable.a8d);
            // 首次进入的提示
            if (guidePending) {
                guidePending = false;
                showMagicTutorial(true);
            } else {
                if (guideLayout != null && guideLayout.getParent() != null) {
                    ((ViewGroup) guideLayout.getParent()).removeView(guideLayout);
                    showMagicTutorial(false);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Told after a non-empty custom list arrives whether any unseen magic material exists.
     */
    public interface MagicLoadListener {
        void onFinished(boolean hasNewMagic);
    }

}
