/*
 * Shows the text slots of the currently selected short theme as a vertical list and keeps that
 * list, the video player and an external text editor in step with the selected slot. The selection
 * lives in a LiveData owned by ShortThemeManager: list taps and back presses write to it, and the
 * observer reacts by pausing the player, seeking into the slot's time range and scrolling to the
 * row. Opening the full editor needs text-style previews that a background thread renders first,
 * so an early request is remembered and replayed when loading ends. EventBus font and colour
 * events either commit or roll back the slot's style, after which refreshPlayerText reapplies the
 * theme filters to the player.
 */
package com.video.master.function.edit.keytheme.theme.text;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stats.StatReporter;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoPlayerFragment;
import com.video.master.function.edit.keytheme.model.OneKeyThemeDataBean;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.session.OneKeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.sticker.TextBeanLoader;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.view.InputTextDialog;
import com.video.master.function.edit.text.view.LoadingOverlay;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.function.joke.helper.SlowLinearLayoutManger;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.wowhttp.DownloadState;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own back view and to row taps from TextThemeListAdapter; all state below is set
 * up in onCreateView.
 */
public class VideoEditThemeTextEntryFragment extends VideoEditBaseFragment implements View.OnClickListener, TextThemeListAdapter.OnItemClickListener {
    private View mRootView;
    private RecyclerView mThemeList;
    private LinearLayoutManager mLayoutManager;
    private View mBackView;
    /**
     * Text configs of mCurThemeId, shared with the adapter and searched by scrollToTheme.
     */
    private List<TextEditConfig> mThemes;
    private TextThemeListAdapter mAdapter;
    /**
     * Mirrors the latest value of the shared text LiveData; null means no slot is selected, and
     * most actions return early on it.
     */
    private TextEditConfig mCurThemeConfig;
    private BaseFragmentActivity mActivity;
    private int mCurThemeId;
    // 加载全部图标及将TextBean位图生成完毕
    private boolean mLoadedIcons = false;
    /**
     * Set when the editor is requested before loading ends; the loader thread checks it afterwards
     * and replays the request.
     */
    private boolean mPreOpenTextDialog = false;

    /**
     * Resets both flags, and captures the activity before starting the thread because the thread
     * reads mActivity.
     */
    private void loadIcons() {
        mLoadedIcons = false;
        mPreOpenTextDialog = false;
        mActivity = (BaseFragmentActivity) getActivity();
        // Loads and renders previews off the main thread, then passes the beans to the text
        // fragment through the edit controller.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Application context = WowApplication.getApp();
                TextBeanLoader textBeanLoader = new TextBeanLoader(context);
                ArrayList<TextBean> textBeans = textBeanLoader.loadTextBeans();
                for (TextBean textBean : textBeans) {
                    // Only beans that are local or already downloaded get a preview bitmap
                    if (textBean.getDownloadUrl() == null || textBean.getDownloadState() == DownloadState.STATE_SUCCESS) {
                        TextBitmapRenderer textBitmapRenderer = new TextBitmapRenderer(context);
                        textBitmapRenderer.setTextBean(textBean);
                        Bitmap bitmap = textBitmapRenderer.getBitmap();
                        textBean.setPreviewBitmap(bitmap);
                    }
                }
                // If the activity is gone or the text fragment is missing, mLoadedIcons stays
                // false and any pending editor request is not replayed.
                if (mActivity != null && !mActivity.isDestroyed() && getEditController() != null && getEditController().getTextFragment2() != null) {
                    getEditController().getTextFragment2().setTextBeans(textBeans);
                    mLoadedIcons = true;
                    if (mPreOpenTextDialog) {
                        // The replay is posted to the main thread because onEditTextClicked
                        // touches fragments and views.
                        WorkerThreads.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                onEditTextClicked();
                            }
                        });
                    }
                }
            }
        }, "---Load sticker and text icon thread---");
        // 10 is Thread.MAX_PRIORITY.
        thread.setPriority(10);
        thread.start();
    }

    private void initView() {
        mBackView = mRootView.findViewById(R.id.a10);
        mBackView.setOnClickListener(this);

        // The list must exist before the adapter is built from it, so mCurThemeId has to be set
        // first.
        mThemes = ShortThemeManager.getInstance().getTexts(mCurThemeId);
        mAdapter = new TextThemeListAdapter(mCurThemeId, getContext(), mThemes);
        mThemeList = (RecyclerView) mRootView.findViewById(R.id.a9a);
        mLayoutManager = new SlowLinearLayoutManger(getContext(), LinearLayoutManager.VERTICAL);
        mThemeList.setLayoutManager(mLayoutManager);
        mThemeList.setItemAnimator(new DefaultItemAnimator());
        mThemeList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private void initOberservers() {
        ShortThemeManager.getInstance().getTextLiveData().observe(this, new Observer<TextEditConfig>() {
            @Override
            public void onChanged(@Nullable TextEditConfig   s) {
                mCurThemeConfig = s;
                // The list is refreshed before the null check, so clearing the selection on back
                // press still redraws the rows.
                mAdapter.notifyDataSetChanged();
                if (mCurThemeConfig == null) {
                    return;
                }
                if (getPlayerFragment() != null) {
                    if (getPlayerFragment().isPlayerPlaying()) {
                        getPlayerFragment().pausePlayerAndTimer();
                    }
                    // range holds the first and last clip index of the text's show time. Example:
                    // range {2, 4} with current clip 0 calls seekTo(2), while current clip 3
                    // leaves the position unchanged.
                    int[] range = ShortThemeManager.getInstance().getTextShowTimeRange(mCurThemeId);
                    final int currentPosition = getPlayerFragment().getCurrentClipIndex();
                    if (currentPosition < range[0] || currentPosition > range[1]) {
                        getPlayerFragment().seekTo(range[0]);
                    }
                }
                scrollToTheme(mCurThemeConfig);
            }
        });
    }

    /**
     * Opens the editor at once if previews are ready; otherwise pauses playback, covers the player
     * container with a transparent loading overlay and lets loadIcons call back here.
     */
    private void onEditTextClicked() {
        if (mCurThemeConfig == null) {
            return;
        }
        if (!mLoadedIcons) {
            mPreOpenTextDialog = true;
            getPlayerFragment().pausePlayerAndTimer();
            LoadingOverlay.getInstance(WowApplication.getApp()).showTransparent(getPlayerFragment().getPlayerContainer(), null);
        } else {
            openTextEditor();
            StatReporter.reportWithEntrance("c000_edit_theme_edit_text", "2");
        }
    }

    @Override
    protected boolean handleBackPressed() {
        if (isVisible()) {
            getFragmentManager().popBackStack();
            ShortThemeManager.getInstance().getTextLiveData().setValue(null);
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onItemClick(TextEditConfig config, boolean selected) {
        if (selected) {
            // Writing only when the value differs avoids re-running the observer's pause, seek and
            // scroll.
            if (ShortThemeManager.getInstance().getTextLiveData().getValue() != config) {
                ShortThemeManager.getInstance().getTextLiveData().setValue(config);
            }
            onEditTextClicked();
            OneKeyThemeDataBean curData = OneKeyThemeDataManager.getInstance().getSelectedTheme();
            if (curData == null) {
                return;
            }
            // The second argument is "1" when ShortThemeManager holds the selected theme's id,
            // else "2".
            EditEventReporter.reportThemeTextEdit(curData.getThemeName(), ShortThemeManager.getInstance().hasTheme(curData.getThemeId()) ? "1" : "2");
        } else {
            if (config != mCurThemeConfig) {
                ShortThemeManager.getInstance().getTextLiveData().setValue(config);
                StatReporter.reportWithEntrance("c000_edit_theme_choose_text", "2");
            } else {
                showTextInputDialog(config);
                StatReporter.reportWithEntrance("c000_edit_theme_edit_text", "2");
            }
        }
    }

    /**
     * Passes the theme id and the bean id of the current slot to the text fragment. It then hides
     * the progress panel and the player controls while that fragment is shown.
     */
    public void openTextEditor() {
        if (mCurThemeConfig == null) {
            return;
        }
        Bundle args = new Bundle();
        // These two keys carry the theme and the slot id to VideoEditTextFragment2.
        args.putInt("belong_theme_id", mCurThemeId);
        args.putInt("theme_text_bean_id", mCurThemeConfig.getId());
        mActivity.startFragment(VideoEditTextFragment2.class, args);
        getProgressFragment().setControlsVisible(false);
        getPlayerFragment().setPlayControlsVisible(false);
    }

    /**
     * On confirm the new text is written straight into config, then the player and the list are
     * redrawn; back and cancel only report a statistic.
     */
    public void showTextInputDialog(final TextEditConfig   config) {
        InputTextDialog dialog = new InputTextDialog(mActivity, R.style.jw, new InputTextDialog.Listener() {
            @Override
            public void onBack() {
                StatReporter.report("c000_edit_theme_enter_cannel");
            }

            @Override
            public void cancel() {
                StatReporter.report("c000_edit_theme_enter_cannel");
            }

            @Override
            public void onConfirm(String text, int from) {
                config.setText(text);
                refreshPlayerText();
                mAdapter.notifyDataSetChanged();
                StatReporter.report("c000_edit_theme_enter_sure");
            }
        }, config);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled; other clicks are ignored.
        if (v.getId() == R.id.a10) {
            handleBackPressed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ev, container, false);
        // Read before initView, which fetches the theme's texts by this id.
        mCurThemeId = OneKeyThemeDataManager.getInstance().getSelection().getThemeId();
        initView();
        loadIcons();
        // Observers are registered last because onChanged uses mAdapter and mThemeList.
        initOberservers();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getPlayerFragment() != null) {
            // Turns player auto-play back on when this screen goes away.
            getPlayerFragment().setPlayerAutoPlay(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStart and onStop, so font events are received only while
        // the fragment is started.
        EventBusHelper.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextFontConfirmEvent(TextFontConfirmEvent event) {
        if (mCurThemeConfig == null) {
            return;
        }
        TextBean textBean = event.getTextBean();
        if (event.isConfirmed()) {
            mCurThemeConfig.setSavedFontName(mCurThemeConfig.getFontName());
            mCurThemeConfig.setSavedTextColor(mCurThemeConfig.getTextColor());
            mCurThemeConfig.setSavedTextBean(mCurThemeConfig.getTextBean());
        } else {
            if (textBean == null) {
                mCurThemeConfig.setFontName(mCurThemeConfig.getSavedFontName());
                mCurThemeConfig.setTextColor(mCurThemeConfig.getSavedTextColor());
                mCurThemeConfig.setTextBean(mCurThemeConfig.getSavedTextBean());
            } else {
                mCurThemeConfig.setFontName(textBean.getFontFileName());
                mCurThemeConfig.setFontPosition(event.getFontPosition());
                mCurThemeConfig.setTextColor(event.getTextColor());
                mCurThemeConfig.setTextBean(textBean);
            }
        }
        mAdapter.notifyDataSetChanged();
        refreshPlayerText();
    }

    public void refreshPlayerText() {
        VideoPlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment == null) {
            return;
        }
        // The lock of this group is used so the filter swap does not overlap a render.
        final FilterGroup filterGroup = playerFragment.getEditResources().getGroup2();
        // The filter chain is swapped under the render lock, so a frame is never drawn with a
        // half-replaced set of filters. The theme filters are applied first, then the root group is
        // set as the renderer's filter, and a new frame is requested last.
        synchronized (filterGroup.getLock()) {
            final OneKeyThemeManager themeManager = OneKeyThemeDataManager.getInstance().getSelection();
            if (getPlayerFragment() != null && playerFragment.getGpuImage() != null) {
                themeManager.applyTexture(filterGroup, playerFragment.getGpuImage());
                getPlayerFragment().getGpuImage().setFilter(playerFragment.getEditResources().getRootGroup());
                getPlayerFragment().getGpuImage().requestRender();
            }
        }
    }

    public void scrollToTheme(TextEditConfig config) {
        if (mThemes == null) {
            return;
        }
        // indexOf gives -1 when the config is not in this theme's list, and then nothing scrolls.
        int position = mThemes.indexOf(config);
        if (position < 0) {
            return;
        }
        final int finalPosition = position;
        // The scroll is posted with a 200 ms delay on the list's message queue.
        mThemeList.postDelayed(() -> mThemeList.smoothScrollToPosition(finalPosition), 200);
    }

}
