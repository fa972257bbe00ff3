/*
 * Runs the text-adding panel of the video editor: a three-column grid of font styles and a colour
 * palette that restyle the sticker being edited. It keeps two lists indexed by the same position.
 * textBeans, loaded in initData, supplies the content applied to stickers and timeline items.
 * restoredBeans, from setTextList or saved state, backs the grid and its preview bitmaps. Font
 * clicks, colour choices and download events all end in selectFont or updateStickerText, which
 * push the chosen bean to the sticker and the text edit fragment. Closing or saving hides this
 * panel and shows either the text detail list or the editor's top toolbar, depending on how many
 * texts exist.
 */
package com.video.master.function.edit.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.stats.StatReporter;
import app.stats.event.StatEvent;

import com.video.master.application.WowApplication;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseGridLayoutManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.sticker.StickerFontManager;
import com.video.master.function.edit.sticker.TextBeanLoader;
import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment;
import com.video.master.function.edit.text.adapter.TextSelectAdapter;
import com.video.master.function.edit.text.bean.DownloadProgressEvent;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.view.LoadingOverlay;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.function.edit.view.AdjustColorSelectorView;
import com.video.master.function.videolist.DividerGridItemDecoration;
import com.video.master.language.LanguageManager;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadState;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditTextFragment extends VideoEditBaseFragment implements View.OnClickListener {

    private View rootView;

    private ClickFilter clickFilter;

    /**
     * Sticker content source, indexed like restoredBeans; an entry is replaced by a clone once its
     * font finishes downloading.
     */
    private List<TextBean> textBeans;
    /**
     * Grid data; it must hold a list before onCreateView, because initData and selectFont index it
     * directly.
     */
    private List<TextBean> restoredBeans;
    private TextSelectAdapter fontAdapter;
    private TextEditStickerWidget currentSticker;

    private ImageView backButton;
    private ImageView fontTab;
    private ImageView colorTab;
    private ImageView saveButton;

    /**
     * Index, into both lists, of the font applied to the current sticker.
     */
    private int fontPosition = 0;

    /**
     * Index whose grid preview is currently highlighted; selectFont uses it to give the previous
     * entry back its style colour.
     */
    private int lastPosition;

    private int textColor = AdjustColorSelectorView.COLORS[0];

    private RecyclerView fontList;
    private LinearLayout colorPanel;

    private VideoEditActivity editActivity;

    /**
     * Set when restoreSticker created the sticker itself. closeEditor then resets font and colour
     * to index 0, and it is cleared there on every path.
     */
    private boolean pendingRestore;
    /**
     * True once the user picked a colour that is not the style default; while false,
     * updateStickerText chooses the default for each style.
     */
    private boolean colorChanged;

/**
 * Acts only when the text edit fragment holds no texts. It opens an editor for the current font,
 * fully loads the new sticker and binds this panel's controls to it. It is called when the view is
 * created and each time the panel is shown again.
 */
private void restoreSticker() {
        if (getEditStateHolder().getTextFragment().getTextCount() == 0) {
            openTextEditor(fontPosition);
            currentSticker = getEditStateHolder().getTextFragment().getSticker();
            updateStickerText(true);
            getEditStateHolder().getTextFragment().setDetailVisible(false);
            bindSticker(currentSticker);
            pendingRestore = true;
        }
    }

    private AdjustColorSelectorView colorSelector;

/**
 * Needs the view fields found in onCreateView. It resets the loading overlay, sets the timeline
 * range to the summed trimmed duration and lays out the grid in 3 columns with a 3 dp gap on the
 * left and right. It sizes the palette at 28 dp per colour plus 8 dp; for example, 10 colours give
 * 288 dp.
 */
private void initData(Bundle savedInstanceState) {
        clickFilter = new ClickFilter();
        editActivity = (VideoEditActivity) getActivity();
        textBeans = new TextBeanLoader(getContext()).loadTextBeans();
        if (null != savedInstanceState) {
            // Restores the grid list written by onSaveInstanceState under the same key, replacing
            // any list given through setTextList.
            restoredBeans = savedInstanceState.getParcelableArrayList("extra_chache_list");
        }
        if (LoadingOverlay.getInstance(WowApplication.getApp()) != null) {
            LoadingOverlay.getInstance(WowApplication.getApp()).reset();
        }

        TextTimelineManager.getInstance().setBaseRange(0, getPlayerFragment().sumTrimmedDurations());

        BaseGridLayoutManager layoutManager = new BaseGridLayoutManager(getContext(), 3);
        fontList.setLayoutManager(layoutManager);
        fontList.setItemAnimator(new DefaultItemAnimator());
        fontList.setHasFixedSize(true);

        int colorPickerWidth = DensityUtils.dpToPx(getContext(), AdjustColorSelectorView.COLORS.length * 28 + 8);
        int itemHeight = DensityUtils.dpToPx(getContext(), 36.0F);
        colorSelector.setViewSize(colorPickerWidth, itemHeight);
        colorSelector.setChooseNum(0);
        EditEventReporter.reportTextColorChosen(textColor);

        DividerGridItemDecoration.Builder builder = new DividerGridItemDecoration.Builder();
        builder.setDrawLeft(true);
        builder.setDrawTop(false);
        builder.setDrawRight(true);
        builder.setDrawBottom(false);
        builder.setSpacing(DensityUtils.dpToPx(getContext(), 3.0F));
        builder.setSpanCount(3);

        DividerGridItemDecoration decoration = builder.build();
        fontList.addItemDecoration(decoration);

        fontAdapter = new TextSelectAdapter(getContext(), restoredBeans);
        fontList.setAdapter(fontAdapter);

        // Highlights the starting font's preview; this indexes restoredBeans, so that list must
        // already be set.
        applyTextColors(fontPosition, R.color.kz);
    }

/**
 * Writes the sticker's current text and the chosen colour into textBeans[fontPosition], then
 * renders it on the sticker. With full=true it calls loadText, used for a freshly created sticker;
 * with false it calls updateText, used for font or colour changes. Without a user colour choice,
 * subtitle1 and title2 get palette entry 4 and every other style gets entry 0.
 */
private void updateStickerText(boolean full) {
        TextBean textBean = textBeans.get(fontPosition);
        textBean.setText(currentSticker.getText());

        if (!colorChanged) {
            if ("subtitle1".equals(textBean.getStyleName()) || "title2".equals(textBean.getStyleName())) {
                textColor = AdjustColorSelectorView.COLORS[4];
            } else {
                textColor = AdjustColorSelectorView.COLORS[0];
            }
        }
        textBean.setColors(new int[]{textColor});

        if (full) {
            currentSticker.loadText(textBean);
        } else {
            currentSticker.updateText(textBean);
        }
        if (currentSticker != null) {
            // Passes the sticker's text to the edit fragment with 0 as the position argument.
            getEditStateHolder().getTextFragment().applyText(currentSticker.getText(), 0, currentSticker);
        }
    }

/**
 * Ends editing and hides this panel. With more than one text it opens the detail list; otherwise
 * it brings back the top toolbar, progress thumb and play controls and leaves edit mode.
 */
private void closeEditor() {
        getEditStateHolder().getTextFragment().finishEditing();
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        if (getEditStateHolder().getTextFragment().getTextCount() > 1) {
            editActivity.startFragment(VideoTextDetailFragment.class, null);
            getEditStateHolder().getTextFragment().setDetailVisible(true);
        } else {
            getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
            getProgressFragment().applyLayoutMode(true);
            getProgressFragment().setThumbVisible(true);
            getPlayerFragment().setPlayControlsVisible(true);

            getEditStateHolder().getTextFragment().setEditEnd(true);
            getEditStateHolder().getTextFragment().exitEditing();
        }

        if (currentSticker != null) {
            if (getEditStateHolder().getTextFragment().getTextCount() > 1) {
                getEditStateHolder().getTextFragment().syncSticker(currentSticker);
            } else {
                // A sticker made by restoreSticker resets the panel to font 0 and palette entry 0,
                // so the next opening starts from the defaults, then syncs that sticker.
                if (pendingRestore) {
                    fontPosition = 0;
                    textColor = AdjustColorSelectorView.COLORS[0];
                    colorSelector.setChooseNum(0);
                    colorChanged = false;
                    selectFont(0);
                    getEditStateHolder().getTextFragment().syncSticker(currentSticker);
                }
            }
        }
        pendingRestore = false;
    }

    // 打开对饮的文字编辑
private void openTextEditor(int fontIndex) {
        if (editActivity == null || editActivity.isDestroyed()) {
            return;
        }

        Bundle arguments = new Bundle();

        // The edit fragment receives a clone, so its changes do not alter the list entry; the
        // timeline item below gets the list entry itself.
        TextBean bean = textBeans.get(fontIndex);

        arguments.putParcelable("EXTRA_TEXT_BEAN", bean.clone());

        startFragment(VideoTextEditFragment.class, arguments);

        String str = restoredBeans.get(fontIndex).getFontFileName();
        // Reports the chosen font's file name with the .ttf pattern removed by replaceAll, or
        // subtitle1 when the bean has no file name.
        EditEventReporter.reportTextChosen(str == null ? "subtitle1" : str.replaceAll(".ttf", ""));

        // The new text's timeline item starts at the player's current position, in milliseconds.
        long posi = getPlayerFragment().getPlayerTimeMs();
        TextTimelineManager.getInstance().addItem(posi, textBeans.get(fontIndex));
    }

/**
 * Gives a grid entry two copies of the colour resource and redraws its preview bitmap. Entries
 * with zero or negative width or height keep their old preview.
 */
private void applyTextColors(int fontIndex, int colorResId) {
        TextBean textBean = restoredBeans.get(fontIndex);
        textBean.setColors(new int[]{getContext().getResources().getColor(colorResId), getContext().getResources().getColor(colorResId)});

        if (textBean.getWidth() > 0 && textBean.getHeight() > 0) {
            TextBitmapRenderer renderer = new TextBitmapRenderer(getContext());
            renderer.setTextBean(textBean);
            textBean.setPreviewBitmap(renderer.getBitmap());
        }
    }

private void clearTabSelection() {
        backButton.setSelected(false);
        fontTab.setSelected(false);
        colorTab.setSelected(false);
        saveButton.setSelected(false);
    }

    /**
     * Clearing all four buttons first leaves exactly one of them selected.
     */
    private void selectTab(ImageView view) {
        clearTabSelection();
        view.setSelected(true);
    }

private void bindListeners() {
        backButton.setOnClickListener(this);
        fontTab.setOnClickListener(this);
        colorTab.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截点击，防止穿透到下层
            }
        });
        fontAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectFont(position);
            }
        });
        // Ignores a pick of the colour already in use. A new colour sets colorChanged, so later
        // font switches keep it instead of reverting to the style default.
        colorSelector.setColorChooseListener(new AdjustColorSelectorView.ColorChooseListener() {
            @Override
            public void onColorChoose(int chooseColor) {
                DebugLog.info("textedit", "chooseColor " + chooseColor);
                if (textColor != chooseColor) {
                    colorChanged = true;
                    textColor = chooseColor;
                    updateStickerText(false);

                    EditEventReporter.reportTextColorChosen(chooseColor);
                }
            }
        });
        // Runs onClick for the font tab so the grid, not the palette, is shown first.
        fontTab.performClick();
    }

/**
 * Applies the font at position. A bean with a download URL that is neither downloaded nor
 * downloading starts a download and sends a stat event; the selection still moves at once, and
 * onDownloadUpdate selects it again on success. When position differs from lastPosition, the new
 * preview gets the highlight colour and the old one its style colour. For example, moving from a
 * subtitle1 entry at 0 to entry 3 draws entry 3 with kz and entry 0 with ju, then lastPosition
 * becomes 3.
 */
private void selectFont(final int position) {
        DebugLog.info("textedit", "position " + position + "   mTextTypeFacePosition " + fontPosition);

        final TextBean textBean = restoredBeans.get(position);
        if (textBean.getDownloadUrl() != null && textBean.getDownloadState() != DownloadState.STATE_SUCCESS && textBean.getDownloadState() != DownloadState.STATE_DOWNLOADING) {
            StickerFontManager.getInstance()
                              .downloadFont(textBean, position);

            StatEvent event = new StatEvent("c000_edit_text_down");
            event.styleName = textBean.getStyleName();
            event.languageCode = LanguageManager.getSystemLanguageCode();
            StatReporter.report(event);
        }
        fontPosition = position;

        if (lastPosition != position) {
            applyTextColors(position, R.color.kz);

            int resId = R.color.lk;
            //更新上一次的
            TextBean previousBean = ListUtils.getOrNull(restoredBeans, lastPosition);
            // When getOrNull yields no bean at lastPosition, the method stops here, so
            // lastPosition, the grid and the sticker are left as they were.
            if (null == previousBean) {
                return;
            }
            if ("subtitle1".equals(previousBean.getStyleName())) {
                resId = R.color.ju;
            } else if ("title2".equals(previousBean.getStyleName())) {
                resId = R.color.kd;
            } else if ("mybea".equals(previousBean.getStyleName())) {
                resId = R.color.ig;
            }

            applyTextColors(lastPosition, resId);

            lastPosition = position;
            fontAdapter.notifyDataSetChanged();
        }

        updateStickerText(false);
    }

    /**
     * Lets the text edit fragment handle back first; either way the press is consumed.
     */
    @Override
    protected boolean handleBackPressed() {
        if (getEditStateHolder().getTextFragment().finishEditing()) {
            return true;
        }
        closeEditor();
        return true;
    }

    /**
     * Starts another text with the current font; the detail list's back button calls this right
     * after reopening this panel.
     */
    public void refreshSticker() {
        getEditStateHolder().getTextFragment().setDetailVisible(false);
        openTextEditor(fontPosition);
        currentSticker = getEditStateHolder().getTextFragment().getSticker();
        updateStickerText(true);
    }

    /**
     * Makes sticker the one this panel edits and sets the palette and font to match it. Its first
     * colour is looked up in the palette; with no match, textColor and colorChanged keep their
     * values. The font is found by file name in textBeans: a null name selects entry 28, and a
     * name with no match leaves the font as it was.
     */
    public void bindSticker(TextEditStickerWidget sticker) {
        VideoTextEditFragment fragment = getEditStateHolder().getTextFragment();
        fragment.setDetailVisible(false);
        currentSticker = sticker;
        if (currentSticker != null) {
            currentSticker.setVisible(true);

            TextBean textBean = currentSticker.getTextBean();
            int[] colors = textBean.getColors();
            for (int i = 0; i < AdjustColorSelectorView.COLORS.length; i++) {
                if (AdjustColorSelectorView.COLORS[i] == colors[0]) {
                    textColor = AdjustColorSelectorView.COLORS[i];
                    // A color other than its style's default was picked, so a font change keeps it.
                    boolean accent = "subtitle1".equals(textBean.getStyleName()) || "title2".equals(textBean.getStyleName());
                    // For a title2 sticker in palette entry 4 this gives false; in entry 0 it
                    // gives true.
                    colorChanged = textColor != AdjustColorSelectorView.COLORS[accent ? 4 : 0];
                    colorSelector.setChooseNum(i);
                    EditEventReporter.reportTextColorChosen(textColor);
                    break;
                }
            }
            String fileName = textBean.getFontFileName();
            if (fileName == null) {
                selectFont(28);
                return;
            }
            for (int i = 0; i < textBeans.size(); i++) {
                if (fileName.equals(textBeans.get(i).getFontFileName())) {
                    fontPosition = i;
                    selectFont(i);
                    break;
                }
            }
        }
    }

    /**
     * Drops repeated fast clicks and clicks after the activity is destroyed. The back branch is a
     * separate if, so the checks below still run for it but match nothing.
     */
    @Override
    public void onClick(View v) {
        if (clickFilter.isFastClick(v)) {
            return;
        }
        if (editActivity == null || editActivity.isDestroyed()) {
            return;
        }
        if (v.equals(backButton)) {
            closeEditor();
        }
        if (v.equals(fontTab)) {
            selectTab(fontTab);

            fontList.setVisibility(View.VISIBLE);
            colorPanel.setVisibility(View.GONE);
        }
        if (v.equals(colorTab)) {
            selectTab(colorTab);

            fontList.setVisibility(View.GONE);
            colorPanel.setVisibility(View.VISIBLE);

            EditEventReporter.reportTextColorClick();
        } else if (v.equals(saveButton)) {
            // Reports font and colour as one label; for example, file abc.ttf with colour
            // 0xFF000000 gives abc_ff000000.
            String str = textBeans.get(fontPosition).getFontFileName();
            EditEventReporter.reportTextSaved((str == null ? "subtitle1" : str).replaceAll(".ttf", "") + "_" + Integer.toHexString(textColor));

            getEditStateHolder().getTextFragment().finishEditing();
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();

            EditEventReporter.reportTextAddConfirmed();

            // Unlike closeEditor, which needs more than one text, any saved text here opens the
            // detail list.
            if (getEditStateHolder().getTextFragment().getTextCount() != 0) {
                EditEventReporter.reportTextEdit("2");

                editActivity.startFragment(VideoTextDetailFragment.class, null);
                getEditStateHolder().getTextFragment().setDetailVisible(true);
            } else {
                getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
                getProgressFragment().applyLayoutMode(true);
                getProgressFragment().setThumbVisible(true);
                getPlayerFragment().setPlayControlsVisible(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onDownloadUpdate receives events only between
        // the two.
        EventBus.getDefault()
                .register(this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering pauses playback and hides the play controls; returning null keeps the default
        // transition.
        if (enter) {
            getEditStateHolder().getTextFragment().setEditEnd(false);
            getPlayerFragment().pausePlayback();
            getPlayerFragment().setPlayControlsVisible(false);
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eq, container, false);

        backButton = rootView.findViewById(R.id.o7);
        fontTab = rootView.findViewById(R.id.oa);
        colorTab = rootView.findViewById(R.id.o8);
        saveButton = rootView.findViewById(R.id.o9);

        fontList = rootView.findViewById(R.id.ob);
        colorPanel = rootView.findViewById(R.id.lm);
        colorSelector = rootView.findViewById(R.id.ln);

        // Order matters: initData creates fontAdapter, which bindListeners uses, and
        // restoreSticker relies on both the adapter and the listeners being in place.
        initData(savedInstanceState);
        bindListeners();

        restoreSticker();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (restoredBeans != null) {
            // Saved as a new ArrayList under the key that initData reads back.
            outState.putParcelableArrayList("extra_chache_list", new ArrayList<>(restoredBeans));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
                .unregister(this);
    }

    /**
     * Runs on the main thread. The event's position indexes restoredBeans, and the event is
     * ignored unless the bean there has the same id. On success the bean gets its downloaded font
     * path and style, a clone of it replaces the textBeans entry at the same index so stickers use
     * the new font, and the font is selected. Every matching event refreshes that grid cell.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadUpdate(DownloadProgressEvent event) {
        TextBean textBean = restoredBeans.get(event.getPosition());
        if (textBean.getId() == event.getId()) {
            switch (event.getState()) {
                case STATE_SUCCESS:
                    textBean.setDownloadState(DownloadState.STATE_SUCCESS);
                    //下载成功需要更新对应字体到新的路径
                    textBean.setFontPath(StickerFontManager.getInstance()
                                                            .fontFilePath(textBean.getId(), textBean.getFontFileName()));
                    new TextBeanLoader(getContext()).applyTextStyle(textBean, textBean.getText(), R.color.lk);
                    textBeans.remove(event.getPosition());
                    textBeans.add(event.getPosition(), textBean.clone());
                    applyTextColors(event.getPosition(), R.color.lk);
                    selectFont(event.getPosition());
                    break;
                case STATE_FAIL:
                    textBean.setDownloadState(DownloadState.STATE_FAIL);
                    break;
                case STATE_WAITING:
                    textBean.setDownloadState(DownloadState.STATE_WAITING);
                    break;
                case STATE_DOWNLOADING:
                    textBean.setDownloadState(DownloadState.STATE_DOWNLOADING);
                    textBean.setProgress(event.getProgress());
                    break;
                default:
                    textBean.setDownloadState(event.getState());
                    break;
            }
            fontAdapter.notifyItemChanged(event.getPosition());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the panel is shown again it creates a sticker if none exist and hides the
        // detail view.
        if (!hidden) {
            restoreSticker();
            getEditStateHolder().getTextFragment().setDetailVisible(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Usage time for the text function is counted only while this fragment is resumed.
        FunctionUsingManager.getInstance()
                            .stopTracking(FunctionUsingManager.FunctionType.TEXT);
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance()
                            .startTracking(FunctionUsingManager.FunctionType.TEXT);
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the grid; the beans
     * themselves are shared. It must be called before the view is created unless saved state
     * supplies the list.
     */
    public void setTextList(List<TextBean> list) {
        restoredBeans = new ArrayList<>();
        restoredBeans.addAll(list);
    }
}
