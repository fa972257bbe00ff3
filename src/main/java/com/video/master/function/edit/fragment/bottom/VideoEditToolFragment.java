/*
 * Runs the editor's bottom toolbar, which turns each button click into opening a tool panel
 * through the host activity. onCreateView inflates a base layout plus one of two button layouts,
 * finds the buttons and sends all their clicks to onClick. onActivityCreated starts loading text
 * and sticker data on a worker thread, and loads sticker categories and magic paints through
 * manager callbacks. It may then auto-click a button chosen by the activity's entrance code.
 * Sticker and text clicks depend on that loaded data: an early click sets a pending flag, and the
 * loader replays the click once its data is in. onClick relies on hostActivity and
 * fastClickFilter, which are assigned only in loadStickerAndTextIcons.
 */
package com.video.master.function.edit.fragment.bottom;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.video.master.application.AppManager;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.function.FlagsKt;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.VideoEditFragmentManager;
import com.video.master.function.edit.adjust.AdjustLogger;
import com.video.master.function.edit.adjust.VideoEditAdjustFragment;
import com.video.master.function.edit.artfilter.ArtFilterEditFragment;
import com.video.master.function.edit.collage.CollageHelper;
import com.video.master.function.edit.collage.VideoCollageTimePanelFragment;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.glitch.GlitchStatistics;
import com.video.master.function.edit.glitch.ui.VideoEditGlitchFragment;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.magic.MagicPaintBean;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.edit.magic.NewMagicViewFragment;
import com.video.master.function.edit.ratio.VideoRatioFragment;
import com.video.master.function.edit.sticker.fragment.VideoEditStickerFragment;
import com.video.master.function.edit.sticker.fragment.VideoStickerDetailFragment;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.bean.TextStickerCategoryBean;
import com.video.master.function.edit.text.fragment.VideoEditTextFragment;
import com.video.master.function.edit.text.fragment.VideoTextDetailFragment;
import com.video.master.function.edit.text.view.LoadingOverlay;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.function.edit.sticker.TextBeanLoader;
import com.video.master.function.edit.sticker.TextStickerManager;
import com.video.master.function.materialstore.manager.MagicMaterialManager;
import com.video.master.function.rate.RateManager;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadState;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

import app.stats.StatReporter;

public class VideoEditToolFragment extends VideoEditBaseFragment implements View.OnClickListener {
    /**
     * Inflated in onCreateView; red-dot views are looked up from it both at setup and inside
     * onClick.
     */
    private ViewGroup rootView;
    /**
     * These button fields are assigned in onCreateView, and each is compared by equals in onClick
     * to pick its branch.
     */
    private View ratioButton;
    private View magicButton;
    private View filterButton;
    private View artButton;
    private View stickerButton;
    private View textButton;
    private View glitchButton;
    private View adjustButton;
    /**
     * Checked only in the magic branch; when visible it is hidden and the magic materials are
     * marked seen.
     */
    private View loadingView;
    /**
     * Read by the loader thread and by onClick; when it is null or destroyed, the loader skips all
     * UI work and every click is dropped.
     */
    private BaseFragmentActivity hostActivity;
    /**
     * Used both as the fast-click window and as the delay for replayed clicks, so the two must
     * stay equal for a replay to get past the filter.
     */
    private static final long FAST_CLICK_INTERVAL_MS = 200L;
    private ClickFilter fastClickFilter;
    // Set when a button is clicked before its data has loaded; the click is replayed once loading finishes.
    private boolean pendingTextClick = false;
    /**
     * Set by onClick when the sticker button is pressed before the built-in data has loaded.
     */
    private boolean pendingStickerClick = false;
    /**
     * Set only by onActivityCreated, for entrance "12" when the sticker data is not loaded yet.
     */
    private boolean pendingStickerFromIntent = false;
    /**
     * Both loaded flags are set to true on the worker thread and read by onClick on the main
     * thread; no shown code resets them.
     */
    private boolean stickerDataLoaded = false;
    private boolean textDataLoaded = false;

    /**
     * Only the art red dot's visibility is set here: while "key_click_art_red_dot" is still false
     * (before the art button is ever pressed), view apm stays VISIBLE.
     */
    private void initRedDots() {
        AppManager.getInstance().getPrefStore().getBoolean("key_click_filter_red_dot", false);
        AppManager.getInstance().getPrefStore().getBoolean("key_click_sticker_red_dot", false);
        boolean artDotClicked = AppManager.getInstance().getPrefStore().getBoolean("key_click_art_red_dot", false);

        rootView.findViewById(R.id.apm).setVisibility(artDotClicked ? View.GONE : View.VISIBLE);
    }

    private void loadStickerAndTextIcons() {
        // Assumes the host is a BaseFragmentActivity; any other host makes this cast throw.
        hostActivity = (BaseFragmentActivity) getActivity();
        fastClickFilter = new ClickFilter(FAST_CLICK_INTERVAL_MS);
        // Works in two stages in a fixed order: built-in texts for the sticker panel first, then
        // downloaded texts with rendered previews for the text panel. This lets stickerDataLoaded
        // become true before the slower preview rendering starts.
        Thread stickerLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Application app = WowApplication.getApp();
                ArrayList<TextBean> builtinTexts = new TextBeanLoader(app).loadBuiltinTexts();
                // The activity may be torn down while the texts load, so the controllers are
                // touched only while it is still alive.
                if (hostActivity != null && !hostActivity.isDestroyed()) {
                    // With no sticker fragment, stickerDataLoaded stays false and sticker clicks
                    // keep taking the deferred path.
                    if (getEditController().getStickerFragment() != null) {
                        getEditController().getStickerFragment().buildBuiltinCategories(builtinTexts);
                        stickerDataLoaded = true;
                        // One replay serves both a deferred user click and the entrance-12
                        // request.
                        if (pendingStickerClick || pendingStickerFromIntent) {
                            // performClick touches views, so it is posted to the main thread. The
                            // replayed click passes through onClick again, and by then
                            // stickerDataLoaded is true, so it takes the loaded branch. It is
                            // posted after the fast-click window, which would drop it.
                            WorkerThreads.runOnMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stickerButton.performClick();
                                }
                            }, FAST_CLICK_INTERVAL_MS);
                        }
                    }
                }
                // A second loader reads the downloadable texts, separate from the built-in list
                // above.
                ArrayList<TextBean> downloadedTexts = new TextBeanLoader(app).loadTextBeans();
                for (TextBean text : downloadedTexts) {
                    // Previews are rendered only for texts with no download URL or with a finished
                    // download. For example, a text still downloading gets no preview bitmap set
                    // here.
                    if (text.getDownloadUrl() == null || text.getDownloadState() == DownloadState.STATE_SUCCESS) {
                        TextBitmapRenderer renderer = new TextBitmapRenderer(app);
                        renderer.setTextBean(text);
                        Bitmap previewBitmap = renderer.getBitmap();
                        text.setPreviewBitmap(previewBitmap);
                    }
                }
                // Checked again because rendering the previews can outlast the activity.
                if (hostActivity != null && !hostActivity.isDestroyed()) {
                    if (getEditController().getTextFragment() != null) {
                        getEditController().getTextFragment().setTextList(downloadedTexts);
                        textDataLoaded = true;
                        // Replays a text click made while loading, in the same delayed way as the
                        // sticker replay above.
                        if (pendingTextClick) {
                            WorkerThreads.runOnMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    textButton.performClick();
                                }
                            }, FAST_CLICK_INTERVAL_MS);
                        }
                    }
                }
            }
        }, "---Load sticker and text icon thread---");
        // NORM_PRIORITY is 5, so this sets priority 10, which equals Thread.MAX_PRIORITY.
        stickerLoadThread.setPriority(Thread.NORM_PRIORITY + 5);
        stickerLoadThread.start();
        // These two run on the calling thread right after the worker starts and hand their results
        // back through callbacks.
        loadStickerCategories();
        loadMagicData();
    }

    /**
     * Extracts the built-in magic resources first, then loads the paints. The callback returns
     * early if the controller or activity is gone, so a late result is dropped.
     */
    private void loadMagicData() {
        MagicMaterialManager.getInstance().extractBuiltInResources();
        MagicEffectManager.getInstance().loadPaints(new MagicEffectManager.PaintsCallback() {
            @Override
            public void onLoaded(List<MagicPaintBean> paints) {
                if (getEditController() == null || getEditActivity() == null) {
                    return;
                }
                getEditController().getMagicViewFragment().updateMagicList(paints, new NewMagicViewFragment.MagicLoadListener() {
                    @Override
                    public void onFinished(boolean success) {
                    }
                });
            }
        });
    }

    /**
     * Clears the manager's loading flag in both outcomes. On success it also stores the update
     * time. onLoaded then passes the categories to the sticker panel.
     */
    private void loadStickerCategories() {
        TextStickerManager.getInstance().loadCategories(false, new TextStickerManager.TextStickerCallback() {
            @Override
            public void onLoaded(boolean success, List<TextStickerCategoryBean> categories) {
                TextStickerManager.getInstance().setLoading(false);
                if (success) {
                    // The timestamp is written only on success, so a failed load leaves the last
                    // stored time in place.
                    AppManager.getInstance().getPrefStore().putLong("sticker_last_update_time",
                            System.currentTimeMillis());
                }
                DebugLog.warn("VideoEditToolFragment", "成功获取贴图表情列表数据");
                // Reaches the sticker panel through the activity's navigator, which must be a
                // VideoEditFragmentManager for this cast.
                VideoEditStickerFragment stickerFragment = ((VideoEditFragmentManager) hostActivity.getNavigator())
                        .getPanelHandler().getStickerFragment();
                // The categories are passed on whatever the value of success, and the result
                // callback ignores its outcome.
                stickerFragment.setCategories(true, categories, new VideoEditStickerFragment.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                    }
                });
            }

            @Override
            public void onFailed() {
                TextStickerManager.getInstance().setLoading(false);
                DebugLog.verbose("VideoEditToolFragment", "获取贴图表情列表数据失败");
            }
        });
    }

    /**
     * All eight buttons share one listener, and onClick tells them apart by view identity.
     */
    private void bindClickListeners() {
        ratioButton.setOnClickListener(this);
        magicButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        artButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        glitchButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before any performClick below, because onClick uses the fastClickFilter and
        // hostActivity that this call sets.
        loadStickerAndTextIcons();
        String entryType = getEditActivity().getEntrance();
        // Entrance "12" opens magic when the extra bundle's "is_magic" is true and stickers
        // otherwise; the other listed codes each map to one button, and any other code auto-clicks
        // nothing.
        if ("12".equals(entryType)) {
            // For entrance "12" the intent must carry "extra_bundle", since getBoolean is called
            // on it directly.
            Bundle extra = getEditActivity().getIntent().getBundleExtra("extra_bundle");
            if (extra.getBoolean("is_magic", false)) {
                magicButton.performClick();
            } else if (stickerDataLoaded) {
                stickerButton.performClick();
            } else {
                pendingStickerFromIntent = true;
            }
        } else if ("8".equals(entryType)) {
            magicButton.performClick();
        } else if ("10".equals(entryType)) {
            ratioButton.performClick();
        } else if ("20".equals(entryType)) {
            glitchButton.performClick();
        } else if ("19".equals(entryType)) {
            artButton.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        // A second click on the same view within 200 ms is dropped before any state changes.
        if (fastClickFilter.isFastClick(v)) {
            return;
        }
        // Clicks can be replayed from the loader thread after teardown. In that case the click is
        // ignored rather than starting fragments on a dead activity.
        if (hostActivity == null || hostActivity.isDestroyed()) {
            return;
        }
        if (v.equals(ratioButton)) {
            // When isPlayerReady is true, the ratio panel is not opened here. The tagged view goes
            // to the top fragment's startExport instead, as the magic branch does with the tag
            // "magic".
            if (getPlayerFragment().isPlayerReady()) {
                v.setTag("Ratio");
                getTopFragment().startExport(v);
            } else {
                // Ratio, filter and art set up the player with these same four calls in the same
                // order, before the top fragment is hidden.
                getPlayerFragment().pausePlayerAndTimer();
                getPlayerFragment().setPlayControlsVisible(true);
                getPlayerFragment().setPlayerLoop(true);
                getPlayerFragment().setPlayAfterSeek(true);
                // commitAllowingStateLoss lets the hide go through even after the activity has
                // saved its state, where a plain commit would throw.
                getFragmentManager().beginTransaction().hide(getTopFragment()).commitAllowingStateLoss();
                hostActivity.startFragment(VideoRatioFragment.class, null);
                // Ratio, filter and art pass true here, while the magic branch passes false.
                getProgressFragment().applyLayoutMode(true);
            }
            // Reported on both paths, whether startExport ran or the ratio panel opened.
            StatReporter.report("c000_edit_canvas_ent");
        } else if (v.equals(filterButton)) {
            getPlayerFragment().pausePlayerAndTimer();
            getPlayerFragment().setPlayControlsVisible(true);
            getPlayerFragment().setPlayerLoop(true);
            getPlayerFragment().setPlayAfterSeek(true);
            getFragmentManager().beginTransaction().hide(getTopFragment()).commitAllowingStateLoss();
            Bundle filterArgs = new Bundle();
            // Sent to the filter panel as its fragment arguments.
            filterArgs.putInt("filter_type_tag", 1);
            hostActivity.startFragment(VideoEditFilterFragment.class, filterArgs);
            getProgressFragment().applyLayoutMode(true);
            EditEventReporter.reportFilterEnter(getEditActivity().getEntrance());
            // Of all the branches, only the filter branch disables the rate manager.
            RateManager.getInstance().setEnabled(false);
            // Hides the filter red dot in this view and stores the flag that records the click.
            rootView.findViewById(R.id.apv).setVisibility(View.GONE);
            AppManager.getInstance().getPrefStore().putBoolean("key_click_filter_red_dot", true);
        } else if (v.equals(artButton)) {
            getPlayerFragment().pausePlayerAndTimer();
            getPlayerFragment().setPlayControlsVisible(true);
            getPlayerFragment().setPlayerLoop(true);
            getPlayerFragment().setPlayAfterSeek(true);
            getFragmentManager().beginTransaction().hide(getTopFragment()).commitAllowingStateLoss();
            hostActivity.startFragment(ArtFilterEditFragment.class, null);
            getProgressFragment().applyLayoutMode(true);
            EditEventReporter.reportArtEnter(getEditActivity().getEntrance());
            rootView.findViewById(R.id.apm).setVisibility(View.GONE);
            AppManager.getInstance().getPrefStore().putBoolean("key_click_art_red_dot", true);
        } else if (v.equals(textButton)) {
            // Runs before the loaded check, so editing is exited on a deferred click and again
            // when that click is replayed.
            getEditStateHolder().getTextFragment().exitEditing();
            if (!textDataLoaded) {
                // A deferred click pauses playback and covers the player with a transparent
                // overlay until the loader replays the click.
                pendingTextClick = true;
                getPlayerFragment().pausePlayerAndTimer();
                LoadingOverlay overlay = LoadingOverlay.getInstance(WowApplication.getApp());
                overlay.showTransparent(getPlayerFragment().getPlayerContainer(), null);
            } else {
                // The count picks the panel. For example, 3 existing texts open the detail panel
                // with entry code "2", while 0 texts open the add panel with code "1" and hide the
                // progress controls.
                int textCount = getEditStateHolder().getTextFragment().getTextCount();
                if (textCount != 0) {
                    EditEventReporter.reportTextEdit("1");
                    EditEventReporter.reportTextEntryWithDetails(getEditActivity().getEntranceCode(), "2");
                    hostActivity.startFragment(VideoTextDetailFragment.class, null);
                    getEditStateHolder().getTextFragment().setDetailVisible(true);
                } else {
                    EditEventReporter.reportTextAddMore("1");
                    EditEventReporter.reportTextEntryWithDetails(getEditActivity().getEntranceCode(), "1");
                    hostActivity.startFragment(VideoEditTextFragment.class, null);
                    getProgressFragment().setControlsVisible(false);
                }
                // The top fragment is hidden only once the data has loaded, never on the deferred
                // path.
                getFragmentManager().beginTransaction().hide(getTopFragment()).commitAllowingStateLoss();
            }
        } else if (v.equals(stickerButton)) {
            if (!stickerDataLoaded) {
                pendingStickerClick = true;
                getPlayerFragment().pausePlayerAndTimer();
                LoadingOverlay overlay = LoadingOverlay.getInstance(WowApplication.getApp());
                overlay.showTransparent(getPlayerFragment().getPlayerContainer(), null);
            } else {
                // Both counts pick the panel. Stickers ≤0 and collage ≤0 opens the add panel.
                // Stickers ≤0 with collage >0 opens the collage time panel. When both are >0 it
                // opens the time panel if CollageHelper.timePanelOpen is set, else the detail
                // panel. Stickers >0 with collage ≤0 opens the detail panel. For example, 0
                // stickers and 2 collage items open VideoCollageTimePanelFragment.
                int stickerCount = getEditStateHolder().getEmojiFragment().getStickerCount();
                int collageCount = getEditStateHolder().getCollageFragment().getStickerCount2();
                if (stickerCount <= 0) {
                    if (collageCount <= 0) {
                        EditEventReporter.reportStickerAddMore("1");
                        EditEventReporter.reportStickerEnter(getEditActivity().getEntranceCode(), "1");
                        hostActivity.startFragment(VideoEditStickerFragment.class, null);
                        getProgressFragment().setControlsVisible(false);
                    } else {
                        hostActivity.startFragment(VideoCollageTimePanelFragment.class, null);
                    }
                } else if (collageCount > 0) {
                    if (CollageHelper.timePanelOpen) {
                        hostActivity.startFragment(VideoCollageTimePanelFragment.class, null);
                    } else {
                        EditEventReporter.reportStickerEdit("1");
                        EditEventReporter.reportStickerEnter(getEditActivity().getEntranceCode(), "2");
                        hostActivity.startFragment(VideoStickerDetailFragment.class, null);
                    }
                } else {
                    EditEventReporter.reportStickerEdit("1");
                    EditEventReporter.reportStickerEnter(getEditActivity().getEntranceCode(), "2");
                    hostActivity.startFragment(VideoStickerDetailFragment.class, null);
                }
                // Every loaded sticker path hides the top fragment and the sticker red dot (aq5)
                // and stores the click flag.
                getFragmentManager().beginTransaction().hide(getTopFragment()).commitAllowingStateLoss();
                rootView.findViewById(R.id.aq5).setVisibility(View.GONE);
                AppManager.getInstance().getPrefStore().putBoolean("key_click_sticker_red_dot", true);
            }
        } else if (v.equals(magicButton)) {
            // Same handoff as the ratio branch: when the player is ready, the tagged button goes
            // to startExport and no panel opens here.
            if (getPlayerFragment().isPlayerReady()) {
                magicButton.setTag("magic");
                getTopFragment().startExport(magicButton);
            } else {
                // Otherwise the magic panel is activated and refreshed, and the thumbnails,
                // layout, renderer and play controls are prepared before the panel fragment
                // starts.
                getEditController().getMagicViewFragment().setPanelActive(true);
                getEditController().getMagicViewFragment().refreshPanel();
                getProgressFragment().setupThumbnails();
                getProgressFragment().applyLayoutMode(true);
                getPlayerFragment().refreshRenderer(false);
                getPlayerFragment().setPlayControlsVisible(true);
                // markMaterialsSeen is called only when loadingView is showing; if it is already
                // gone, nothing is recorded.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                    MagicMaterialManager.getInstance().markMaterialsSeen();
                }
                // Clears the current effect selection and view before the panel opens, so it
                // starts with nothing selected.
                MagicEffectManager.getInstance().deselectAll();
                MagicViewManager.getInstance().clearCurrent();
                // Paints are reloaded only while isUsingDefault is true. The callback is guarded
                // because it may arrive after the controller or panel is gone.
                if (MagicEffectManager.getInstance().isUsingDefault()) {
                    MagicEffectManager.getInstance().loadPaints(new MagicEffectManager.PaintsCallback() {
                        @Override
                        public void onLoaded(List<MagicPaintBean> paints) {
                            if (getEditController() == null || getEditController().getMagicViewFragment() == null) {
                                return;
                            }
                            getEditController().getMagicViewFragment().updateMagicList(paints, null);
                        }
                    });
                }
                // A pending selection pushes the current paints into the panel once, and the flag
                // is reset so the next open skips this step.
                if (MagicEffectManager.getInstance().hasSelection()) {
                    getEditController().getMagicViewFragment().updateMagicList(MagicEffectManager.getInstance().getPaints(), null);
                    MagicEffectManager.getInstance().setHasSelection(false);
                }
                // Looks up the fragment in container R.id.bb through the activity's support
                // manager, rather than calling getTopFragment().
                Fragment topFragment = hostActivity.getSupportFragmentManager().findFragmentById(R.id.bb);
                hostActivity.getSupportFragmentManager().beginTransaction().hide(topFragment).commitAllowingStateLoss();
                hostActivity.startFragment(NewMagicViewFragment.class, null);
                // Passes false, unlike the ratio, filter and art panels, which pass true.
                getProgressFragment().applyLayoutMode(false);
            }
        } else if (v.equals(adjustButton)) {
            // The "from" argument and the logEnter call both pass 1. This branch leaves the player
            // state and the top fragment untouched.
            Bundle args = new Bundle();
            args.putInt("from", 1);
            hostActivity.startFragment(VideoEditAdjustFragment.class, args);
            AdjustLogger.logEnter(1);
        } else if (v.equals(glitchButton)) {
            // Glitch hides whatever fragment sits in R.id.bb without pausing or changing the
            // player.
            Fragment topFrag = hostActivity.getSupportFragmentManager().findFragmentById(R.id.bb);
            hostActivity.getSupportFragmentManager().beginTransaction().hide(topFrag).commitAllowingStateLoss();
            hostActivity.startFragment(VideoEditGlitchFragment.class, null);
            GlitchStatistics.reportEnter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base layout is inflated without attaching to the container. One of two button
        // layouts is then added into it, chosen by FlagsKt.isAllowed().
        rootView = (ViewGroup) inflater.inflate(R.layout.ex, container, false);
        if (FlagsKt.isAllowed()) {
            inflater.inflate(R.layout.gd, rootView, true);
        } else {
            inflater.inflate(R.layout.ge, rootView, true);
        }
        // Both button layouts must contain these ids; a missing one gives null here, and
        // bindClickListeners would then throw.
        ratioButton = rootView.findViewById(R.id.tv);
        magicButton = rootView.findViewById(R.id.ts);
        filterButton = rootView.findViewById(R.id.tm);
        artButton = rootView.findViewById(R.id.tj);
        stickerButton = rootView.findViewById(R.id.ty);
        textButton = rootView.findViewById(R.id.u1);
        glitchButton = rootView.findViewById(R.id.tp);
        adjustButton = rootView.findViewById(R.id.tg);
        rootView.findViewById(R.id.ya);
        loadingView = rootView.findViewById(R.id.a03);
        rootView.findViewById(R.id.a04);
        // Called only after inflation, because initRedDots looks up apm under rootView, and
        // listeners are bound only after every button has been found.
        initRedDots();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only passes the hidden state on to the base class; there is no extra handling here.
        super.onHiddenChanged(hidden);
    }
}
