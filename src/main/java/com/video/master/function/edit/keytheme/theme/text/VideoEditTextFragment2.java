/*
 * Panel for editing a theme's text. The user picks a font style from a three-column grid and a
 * colour from a selector, and each change is previewed by posting a TextFontConfirmEvent on the
 * event bus. onCreate looks up the theme text config by the id in its arguments and records the
 * starting title, colour and font position. onCreateView then runs initViews, which builds the
 * grid over extraCacheList, and bindListeners, which wires the controls and moves the selection to
 * the config's font. Cancel and back post the starting values with a null bean, confirm posts the
 * current values with a trailing true, and both pop the panel. Font downloads start when a style
 * is selected, and their progress comes back as DownloadProgressEvents on the main thread.
 */
package com.video.master.function.edit.keytheme.theme.text;

import android.content.res.AssetManager;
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

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseGridLayoutManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoPlayerFragment;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.sticker.StickerFontManager;
import com.video.master.function.edit.sticker.TextBeanLoader;
import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.function.edit.text.adapter.TextSelectAdapter;
import com.video.master.function.edit.text.bean.DownloadProgressEvent;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.view.InputTextDialog;
import com.video.master.function.edit.text.view.LoadingOverlay;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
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

//视频编辑界面个性化主题-文字界面
public class VideoEditTextFragment2 extends VideoEditBaseFragment implements View.OnClickListener , VideoPlayerFragment.FragmentCallback, InputTextDialog.Listener
{
    /**
     * Null when the theme text id is unknown; bindListeners then skips matching its font.
     */
    private TextEditConfig themeBean;
    /**
     * Filled by TextBeanLoader in initViews. When a download succeeds, the entry at that position
     * is replaced with a clone of the updated item.
     */
    private List<TextBean> textBeans;

    private View rootView;

    // 字幕字体变更
    private RecyclerView textList;
    /**
     * Built in initViews over extraCacheList, so it stays null until onCreateView has run.
     */
    private TextSelectAdapter selectAdapter;

    private VideoEditActivity activity;

    // 几个控制按钮
    private ImageView cancelButton;
    private ImageView confirmButton;
    private ImageView colorTab;
    private ImageView fontTab;
    private LinearLayout colorLayout;

    /**
     * Index into extraCacheList of the current font style. Every preview and confirm event reads
     * it.
     */
    private int textTypePosition = 0;

    /**
     * Lets onClick drop rapid repeated clicks.
     */
    private ClickFilter clickGuard;

    // 颜色选择
    private AdjustColorSelectorView colorSelector;

    /**
     * The previously selected index, starting at 0. selectTextType uses it to restore that item's
     * style colour when the selection moves.
     */
    private int lastTextPosition;

    /**
     * Colour sent with every event. It is replaced by the theme config's colour when a config is
     * found.
     */
    private int chooseColor = AdjustColorSelectorView.COLORS[0];
    AssetManager assets;

    /**
     * Title text sent with every event. It comes from the config and can be replaced through
     * onConfirm.
     */
    private String fontTitle;
    /**
     * Holds the starting text; cancel posts it back to restore the title.
     */
    private String initialText;//记录初始文字

    /**
     * These starting values are what cancel and back post. bindListeners later overwrites
     * initialPosition with the adapter position it resolves.
     */
    private int initialColor = AdjustColorSelectorView.COLORS[0];//初始颜色
    private int initialPosition = 0;
    /**
     * The list the grid shows; every position index in this class points into it. It is either a
     * copy passed to setTextBeans or the list restored from saved state.
     */
    private List<TextBean> extraCacheList;

    //是否改变颜色
    private boolean colorChanged;

    /**
     * When the panel is visible, it posts the starting values and exits, then returns true to
     * consume the press. Unlike the cancel button, it does not reset the colour selector or the
     * font selection.
     */
    @Override
    protected boolean handleBackPressed() {
        if (isVisible()) {
            EventBusHelper.post(new TextFontConfirmEvent(null, initialPosition, initialColor, initialText));
            exitPanel();
            StatReporter.uploadSimpleEvent("c000_edit_theme_text_cannel");
            return true;
        }else{
            return false;
        }
    }

    /**
     * Applies a new theme text config to a panel that already exists.
     */
    @Override
    protected void onNewArguments(Bundle bundle) {
        super.onNewArguments(bundle);
        if (bundle == null){
            return;
        }
        // If the key is missing, getInt returns 0.
        int themeId = bundle.getInt("theme_text_bean_id");
        themeBean = ShortThemeManager.getInstance().findTextById(themeId);
        // An unknown id leaves all current state as it was.
        if (themeBean == null){
            return;
        }

        bundle.getInt("belong_theme_id");
        fontTitle = themeBean.getText();
        chooseColor = themeBean.getTextColor();
        textTypePosition = themeBean.getFontPosition();

        // 尝试移动到配置的Position
        if (selectAdapter != null){
            // Starts from the item at the config's stored font position, switches to the first
            // item whose font path equals the config's font name, and converts that item to its
            // adapter position. For example, if item 4's path matches, the position becomes item
            // 4's adapter position.
            TextBean textBean = extraCacheList.get(textTypePosition);
            for (TextBean bean : extraCacheList){
                if (bean.getFontPath() != null && bean.getFontPath().equals(themeBean.getFontName())){
                    textBean = bean;
                    break;
                }
            }
            textTypePosition = selectAdapter.getItemPosition(textBean);
        }

        // Sets new starting values so that a later cancel returns to this config.
        this.initialText = fontTitle;
        this.initialColor = chooseColor;
        this.initialPosition = textTypePosition;
        colorSelector.setChooseColor(chooseColor);
        selectTextType(textTypePosition);

    }

    private void initViews(Bundle bundle) {
        clickGuard = new ClickFilter();
        activity = (VideoEditActivity)getActivity();
        textBeans = new TextBeanLoader(getContext()).loadTextBeans();
        if (bundle != null) {
            // This key must match the one onSaveInstanceState writes.
            extraCacheList = bundle.getParcelableArrayList("extra_chache_list");
        }
        // Resets the shared loading overlay before the panel is used.
        if (LoadingOverlay.getInstance(WowApplication.getApp()) != null) {
            LoadingOverlay.getInstance(WowApplication.getApp()).reset();
        }
        // Sets the text timeline range from 0 to the total length of the trimmed clips.
        TextTimelineManager.getInstance().setBaseRange(0, getPlayerFragment().sumTrimmedDurations());

        BaseGridLayoutManager layoutManager = new BaseGridLayoutManager(getContext(), 3);
        textList.setLayoutManager(layoutManager);
        textList.setItemAnimator(new DefaultItemAnimator());
        textList.setHasFixedSize(true);

        // 颜色选择初始化
        colorSelector.setViewSize(DensityUtils.dpToPx(getContext(), 28 * AdjustColorSelectorView.COLORS.length + 8), DensityUtils.dpToPx(getContext(), 36));
        colorSelector.setChooseNum(0);
        // Reports the colour in effect when the panel opens.
        EditEventReporter.reportTextColorChosen(chooseColor);

        // Adds 3 dp top and left dividers for three spans, matching the three-column grid.
        DividerGridItemDecoration.Builder builder = new DividerGridItemDecoration.Builder();
        builder.setDrawTop(true);
        builder.setDrawBottom(false);
        builder.setDrawLeft(true);
        builder.setDrawRight(false);
        builder.setSpacing(DensityUtils.dpToPx(getContext(), 3));
        builder.setSpanCount(3);
        DividerGridItemDecoration itemDecoration = builder.build();
        textList.addItemDecoration(itemDecoration);
        // The adapter gets extraCacheList itself, so recolouring an item in place shows up after a
        // notify.
        selectAdapter = new TextSelectAdapter(getContext(), extraCacheList);
        textList.setAdapter(selectAdapter);
    }

    /**
     * Pops this panel, re-enables seeking, progress controls and preview touch, and releases the
     * full-screen lock set by the enter animation.
     */
    private void exitPanel() {
        getFragmentManager().popBackStack();
        getProgressFragment().setSeekEnabled(true);
        getProgressFragment().setControlsVisible(true);
        getPlayerFragment().setFullScreenLocked(false);
        getPlayerFragment().setPreviewTouchEnabled(true);
    }


    /**
     * Gives the item a two-entry colour array that holds the same resolved colour twice. The
     * preview bitmap is redrawn only when the item has a positive width and height; otherwise only
     * the colours change.
     */
    private void applyTextColor(int position, int resId) {
        TextBean textBeanItem = extraCacheList.get(position);
        textBeanItem.setColors(new int[]{getContext().getResources().getColor(resId), getContext().getResources().getColor(resId)});
        if (textBeanItem.getWidth() > 0 && textBeanItem.getHeight() > 0) {
            TextBitmapRenderer renderer = new TextBitmapRenderer(getContext());
            renderer.setTextBean(textBeanItem);
            textBeanItem.setPreviewBitmap(renderer.getBitmap());
        }
    }

    private void resetTabSelection() {
        cancelButton.setSelected(false);
        fontTab.setSelected(false);
        colorTab.setSelected(false);
        confirmButton.setSelected(false);
    }

    private void selectTab(ImageView imageView) {
        resetTabSelection();
        imageView.setSelected(true);
    }

    /**
     * Must run after initViews, because it uses selectAdapter and the list.
     */
    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        fontTab.setOnClickListener(this);
        colorTab.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Consumes taps on the panel background so they do not reach the views underneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ignore click event
            }
        });

        selectAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // selectTextType runs first so that the event carries the newly chosen item and
                // index.
                selectTextType(position);
                EventBusHelper.post(new TextFontConfirmEvent(extraCacheList.get(textTypePosition), textTypePosition, chooseColor, fontTitle));
            }
        });

        colorSelector.setColorChooseListener(new AdjustColorSelectorView.ColorChooseListener() {
            @Override
            public void onColorChoose(int color) {
                DebugLog.info("textedit", "chooseColor " + color);
                // Choosing the colour that is already selected posts nothing.
                if (chooseColor != color){
                    colorChanged = true;
                    chooseColor = color;
                    EditEventReporter.reportTextColorChosen(color);
                    EventBusHelper.post(new TextFontConfirmEvent(extraCacheList.get(textTypePosition), textTypePosition, chooseColor, fontTitle));
                }
            }
        });

        // Goes through onClick, so the font grid is shown only if the host activity is set and the
        // click is not filtered.
        fontTab.performClick();

        // 尝试移动到配置的Position
        if (selectAdapter != null && themeBean != null){
            TextBean textBean = extraCacheList.get(textTypePosition);
            for (TextBean bean : extraCacheList){
                if (bean.getFontPath() != null && bean.getFontPath().equals(themeBean.getFontName())){
                    textBean = bean;
                    break;
                }
            }
            textTypePosition = selectAdapter.getItemPosition(textBean);
        }

        // Records the resolved adapter position so that cancel goes back to this same item.
        initialPosition = textTypePosition;
        // 颜色设置
        colorSelector.setChooseColor(chooseColor);
        selectTextType(textTypePosition);
        getPlayerFragment().setFragmentCallback(this);
    }

    /**
     * Starts a download when the style has a URL and is neither downloaded nor downloading. It
     * then makes the position current and colours it with R.color.kz. When the selection has
     * moved, it restores the previous item's colour according to that item's style name.
     */
    private void selectTextType(int position) {
        DebugLog.info("textedit", "position " + position + "   mTextTypeFacePosition " + textTypePosition);
        TextBean sticker = extraCacheList.get(position);
        if (sticker.getDownloadUrl() != null) {
            // Waiting, failed and other states start another download attempt and send a download
            // stat.
            if (sticker.getDownloadState() != DownloadState.STATE_SUCCESS && sticker.getDownloadState() != DownloadState.STATE_DOWNLOADING) {
                StickerFontManager.getInstance().downloadFont(sticker, position);
                StatEvent event = new StatEvent("c000_edit_text_down");
                event.content = sticker.getStyleName();
                event.language = LanguageManager.getSystemLanguageCode();
                StatReporter.uploadEvent(event);
            }
        }
        textTypePosition = position;
        applyTextColor(textTypePosition, R.color.kz);

        // If the same position is chosen again, only its colour is reapplied and the grid is not
        // redrawn.
        if (lastTextPosition != textTypePosition) {
            int colorId = R.color.lk;
            TextBean lastTextBean = ListUtils.getOrNull(extraCacheList, lastTextPosition);
            // If no item is found at the previous index, the method returns without updating
            // lastTextPosition or redrawing.
            if (lastTextBean == null){
                return;
            }
            // Styles subtitle1, title2 and mybea each get their own restore colour. All other
            // styles get R.color.lk.
            if ("subtitle1".equals(lastTextBean.getStyleName())) {
                colorId = R.color.ju;
            } else if ("title2".equals(lastTextBean.getStyleName())) {
                colorId = R.color.kd;
            } else if ("mybea".equals(lastTextBean.getStyleName())){
                colorId = R.color.ig;
            }
            if (lastTextPosition >= 0) {
                applyTextColor(lastTextPosition, colorId);
            }
            // Records the new selection and redraws every row to show the colour changes.
            lastTextPosition = position;
            selectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only text with textType 1 and fewer than 15 characters replaces the title. For example, 14
     * characters are accepted and 15 are ignored. The new title is sent with the next event.
     */
    @Override
    public void onConfirm(String content, int textType) {
        if (content.length() < 15 && textType == 1) {
            this.fontTitle = content;
        }
    }

    @Override
    public void onBack() {

    }

    @Override
    public void cancel() {

    }

    /**
     * The list object is new, but the TextBean items in it are the same objects as the caller's,
     * so recolouring them also changes the caller's items.
     */
    public void setTextBeans(List<TextBean> textList) {
        extraCacheList = new ArrayList<>();
        extraCacheList.addAll(textList);
    }



    @Override
    public void onClick(View view) {
        // Both a filtered fast click and a missing or destroyed host activity stop the click from
        // being handled.
        if (clickGuard.isFastClick(view)){
            return;
        }
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        if (view.equals(cancelButton)) {
            // Posts a null bean with the starting values, then puts the colour selector and font
            // selection back before leaving.
            EventBusHelper.post(new TextFontConfirmEvent(null, initialPosition, initialColor, initialText));
            colorSelector.setChooseColor(initialColor);
            selectTextType(initialPosition);
            exitPanel();
            StatReporter.uploadSimpleEvent("c000_edit_theme_text_cannel");
        }
        // The font and colour tabs switch between showing the style grid and showing the colour
        // layout.
        if (view.equals(fontTab)) {
            selectTab(fontTab);
            textList.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
        }
        if (view.equals(colorTab)) {
            selectTab(colorTab);
            textList.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);
            EditEventReporter.reportTextColorClick();
        }
        else if (view.equals(confirmButton)) {
            // The trailing true sets this event apart from the preview events posted while
            // editing.
            EventBusHelper.post(new TextFontConfirmEvent(extraCacheList.get(textTypePosition), textTypePosition,
                    chooseColor, fontTitle, true));
            exitPanel();
            // The stat is sent only when the font position changed, so a colour-only change is not
            // reported.
            if (textTypePosition != initialPosition){
                StatReporter.uploadEventWithParams("c000_edit_theme_text_sure", extraCacheList.get(textTypePosition).getStyleName(), String.valueOf(chooseColor));
            }
        }
    }

    /**
     * Registers on the event bus here so download events reach the panel. Arguments must be
     * present, because they are read without a check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        OneKeyThemeDataManager dataManager = OneKeyThemeDataManager.getInstance();
        dataManager.getSelectedTheme().isMusicReady();
        int themeTextId = getArguments().getInt("theme_text_bean_id");
        themeBean = ShortThemeManager.getInstance().findTextById(themeTextId);
        // Without a config, the defaults stay in place: the first colour and position 0.
        if (themeBean == null){
            return;
        }
        fontTitle = themeBean.getText();
        chooseColor = themeBean.getTextColor();
        textTypePosition = themeBean.getFontPosition();

        initialText = fontTitle;
        initialColor = chooseColor;
        initialPosition = textTypePosition;
    }

    /**
     * When entering, it pauses the player and locks full screen. Returning null supplies no custom
     * animation.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            getPlayerFragment().pausePlayerAndTimer();
            getPlayerFragment().setFullScreenLocked(true);
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // All view lookups must finish before initViews and bindListeners use the views.
        rootView = inflater.inflate(R.layout.eq, container, false);
        cancelButton = rootView.findViewById(R.id.o7);
        fontTab = rootView.findViewById(R.id.oa);
        colorTab = rootView.findViewById(R.id.o8);
        confirmButton = rootView.findViewById(R.id.o9);
        textList = rootView.findViewById(R.id.ob);
        colorLayout = rootView.findViewById(R.id.lm);
        colorSelector = rootView.findViewById(R.id.ln);
        assets = getContext().getAssets();
        initViews(savedInstanceState);
        bindListeners();
        return rootView;
    }

    /**
     * Saves a copy of the list under the same key that initViews reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (extraCacheList != null) {
            outState.putParcelableArrayList("extra_chache_list", new ArrayList<>(extraCacheList));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events arrive after the panel is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    // 下载字体更新进度
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadUpdate(final DownloadProgressEvent event) {
        // The event's position indexes extraCacheList. The update is applied only if the item's id
        // matches the event's id.
        TextBean item = extraCacheList.get(event.getPosition());
        if (item.getId() == event.getId()) {
            switch (event.getState()) {
                case STATE_DOWNLOADING:
                    item.setDownloadState(DownloadState.STATE_DOWNLOADING);
                    item.setProgress(event.getProgress());
                    break;
                // On success, it stores the font file path, restyles the item with R.color.lk,
                // puts a clone of it into textBeans, recolours it and selects it. As a result, a
                // finished download becomes the current style.
                case STATE_SUCCESS:
                    item.setDownloadState(DownloadState.STATE_SUCCESS);
                    String path = StickerFontManager.getInstance()
                            .fontFilePath(item.getId(), item.getFontFileName());
                    item.setFontPath(path);
                    new TextBeanLoader(getContext())
                            .applyTextStyle(item, item.getText(), R.color.lk);

                    textBeans.remove(event.getPosition());
                    textBeans.add(event.getPosition(), item.clone());
                    applyTextColor(event.getPosition(), R.color.lk);
                    selectTextType(event.getPosition());
                    break;
                case STATE_WAITING:
                    item.setDownloadState(DownloadState.STATE_WAITING);
                    break;
                case STATE_FAIL:
                    item.setDownloadState(DownloadState.STATE_FAIL);
                    break;
                // Any other state is copied onto the item as it is.
                default:
                    item.setDownloadState(event.getState());
                    break;
            }
            // Redraws only the row the event refers to.
            selectAdapter.notifyItemChanged(event.getPosition());
        }
    }



    /**
     * Usage of the text function is tracked from onResume until onPause.
     */
    @Override public void onPause() {
        super.onPause();
        FunctionUsingManager.getInstance().stopTracking(FunctionUsingManager.FunctionType.TEXT);
    }

    @Override public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startTracking(FunctionUsingManager.FunctionType.TEXT);
    }
}
