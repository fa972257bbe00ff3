/*
 * Shows a tappable selection box over each text of the current short theme, laid over the video
 * player. populateItems builds one holder per text from ShortThemeManager. updateItemBounds places
 * each box from the text's rectangle, shifted by the gap between the player container and the
 * centred GL surface; a ShortThemeUpdateEvent triggers it again. The selected text is shared
 * through the manager's LiveData: this fragment both writes it (clicks, onPrepared) and observes
 * it to toggle each box's border and edit button. onCreateView must build the holders before
 * bounds, selection state or the observer touch them.
 */
package com.video.master.function.edit.keytheme.shorttheme.font;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.stats.StatReporter;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.application.EventBusHelper;
import com.video.master.base.fragment.FragmentHost;
import com.video.master.base.fragment.FragmentNavigator;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeUpdateEvent;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;
import com.video.master.function.edit.keytheme.theme.text.VideoEditThemeTextEntryFragment;
import com.video.master.utils.ListUtils;
import com.video.master.utils.ViewUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 *
 * 小模版内文字的展示
 */

public class ShortThemeTextLayerFragment extends VideoEditBaseFragment {
    /**
     * Set in onAttach; used to inflate the holders and cast to VideoEditActivity in
     * updateItemBounds, so the host must be that activity.
     */
    private Context attachedContext;
    /**
     * Assigned in onCreateView before populateItems, which needs it to add the item views.
     */
    private ConstraintLayout container;
    private int themeId;
    /**
     * -1 means no text is selected; it is reset in onCreate and then follows the shared LiveData.
     */
    private int selectedTextId;
    /**
     * One holder per text, in the order ShortThemeManager returns them; refreshSelectionState and
     * updateItemBounds only walk this list.
     */
    private List<TextItemHolder> itemHolders = new ArrayList<>();
    //文字选中框水平方向内边距
    public static final int HORIZONTAL_PADDING = DrawUtils.dip2px(10);
    //文字选中框垂直方向内边距
    public static final int VERTICAL_PADDING = DrawUtils.dip2px(4);

    /**
     * Finds the fragment by its class name used as tag; commitAllowingStateLoss lets the removal
     * go through even after the host has saved its state.
     */
    public static void removeLayerFragment(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(ShortThemeTextLayerFragment.class.getName());
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
    /**
     * 添加文字编辑视图
     */
    private void populateItems() {
        // Clearing both the list and the views lets this run again without stacking duplicate
        // boxes.
        itemHolders.clear();
        container.removeAllViews();
        List<TextEditConfig> texts = ShortThemeManager.getInstance().getTexts(themeId);
        int count = ListUtils.size(texts);
        for (int i = 0; i < count; i++) {
            TextItemHolder holder = new TextItemHolder(texts.get(i));
            View view = holder.getRootView();
            itemHolders.add(holder);
            container.addView(view);
        }
    }

    /**
     * 监听选中文字的变化
     */
    private void observeSelection() {
        // Observed with this fragment as lifecycle owner, so callbacks stop once it is destroyed;
        // a null value clears the selection to -1.
        ShortThemeManager.getInstance().getTextLiveData().observe(this, new Observer<TextEditConfig>() {
            @Override
            public void onChanged(@Nullable TextEditConfig textEditConfig) {
                if (textEditConfig == null) {
                    selectedTextId = -1;
                } else {
                    selectedTextId = textEditConfig.getId();
                }
                refreshSelectionState();
                DebugLog.verbose("ShortTheme", "选中字体Id:" + selectedTextId);
            }
        });
    }

    /**
     * The theme id travels in the arguments under "key_theme_id", which onCreate reads back.
     */
    public static void show(int id, FragmentHost host) {
        ShortThemeTextLayerFragment fragment = new ShortThemeTextLayerFragment();     //要跳转的Fragment
        Bundle args = new Bundle();
        args.putInt("key_theme_id", id);
        fragment.setArguments(args);
        FragmentNavigator.showFragment(host, fragment, args, R.id.so, false);
    }

    /**
     * 刷新选中状态
     */
    private void refreshSelectionState() {
        // Ids are compared exactly, so with selectedTextId at -1 every box is hidden, unless a
        // text itself has id -1.
        for (int i = 0; i < itemHolders.size(); i++) {
            TextItemHolder h = itemHolders.get(i);
            if (h.getTextEntry()
                    .getId() == selectedTextId) {
                h.setSelectedState(true);
            } else {
                h.setSelectedState(false);
            }
        }
    }

    /**
     * Returns early with no holders or no player fragment; entries or rectangles that are null are
     * skipped, leaving those boxes where they were.
     */
    private void updateItemBounds() {
        if (itemHolders.isEmpty())
            return;

        VideoEditActivity activity = (VideoEditActivity) attachedContext;
        VideoEditPlayerFragment fragment = activity.getNavigator().getPlayerFragment();
        if (fragment == null)
            return;

        final int containerWidth = fragment.getContainerWidth();
        final int containerHeight = fragment.getContainerHeight();

        final int videoOutputWidth = fragment.getGlSurfaceView()
                .getWidth();
        final int videoOutputHeight = fragment.getGlSurfaceView()
                .getHeight();
        //计算有效视频区域
        final int videoOutputX = (containerWidth - videoOutputWidth) / 2;
        final int videoOutputY = (containerHeight - videoOutputHeight) / 2;

        for (int i = 0; i < itemHolders.size(); i++) {
            TextItemHolder holder = itemHolders.get(i);
            TextEditConfig entry = holder.getTextEntry();
            if (entry == null) {
                continue;
            }
            RectF bounds = entry.getTextRect();
            if (bounds == null) {
                continue;
            }
            //添加文字选框的边框
            RectF r = new RectF(bounds.left - HORIZONTAL_PADDING, bounds.top - VERTICAL_PADDING, bounds.right + HORIZONTAL_PADDING, bounds.bottom + VERTICAL_PADDING);
            // With padding of 30 by 12 px, a text rectangle (100,200,300,260) grows to
            // (70,188,330,272) and is then shifted by the surface offset into container
            // coordinates.
            r.offset(videoOutputX, videoOutputY);
            holder.applyBounds(r);
        }
    }

    /**
     * The checks run in order, so a click with nothing selected always selects the text and opens
     * the editor, even when it came from the edit button.
     */
    public void handleItemClick(TextEditConfig entry, boolean isEditClick) {

        if (getEditController() == null || getEditActivity() == null) {
            return;
        }

        VideoEditThemeTextEntryFragment textEntryFragment = getEditController().getThemeTextEntryFragment();
        if (textEntryFragment == null) {
            return;
        }

		/*
			****点击文字时候的处理****
            1.未选中文字时点击:选中该文字并进入文字编辑面板
            2.点击编辑按钮:需要时刷新字体
            3.点击已选中的文字:打开文字输入
            4.其他情况在面板不可见时切换选中的文字
		 */
		if (selectedTextId == -1) {
			// 选择文字
			ShortThemeManager.getInstance()
					.getTextLiveData()
					.setValue(entry);
			// 跳转到文字编辑模块
			getEditActivity().startFragment(VideoEditThemeTextEntryFragment.class, null);

		} else if (isEditClick) {
			if (entry.needRefreshOnReset()) {
				textEntryFragment.refreshPlayerText();
				DebugLog.verbose("ShortTheme", "重置刷新字体");
			} else {
                DebugLog.verbose("ShortTheme", "本次重置不需要刷新");
			}
		} else if (entry.getId() == selectedTextId) {
			// 编辑文字
			textEntryFragment.showTextInputDialog(entry);
			StatReporter.reportEvent("c000_edit_theme_edit_text", "1");
		} else {

			// Switching to another text only happens while the text entry panel is hidden; while
			// it is shown, taps on other texts do nothing.
			if (!getEditController().getThemeTextEntryFragment()
					.isVisible()) {
				// 选择文字
				ShortThemeManager.getInstance()
						.getTextLiveData()
						.setValue(entry);
				StatReporter.reportEvent("c000_edit_theme_choose_text", "1");
			}
		}
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the argument is missing, theme id 0 is used.
        themeId = getArguments().getInt("key_theme_id", 0);
        selectedTextId = -1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the container is found first, holders are built, then positioned and
        // given their selection state before the observer can fire.
        View view = inflater.inflate(R.layout.du, container, false);
        this.container = view.findViewById(R.id.um);
        populateItems();
        updateItemBounds();
        refreshSelectionState();
        observeSelection();
        // Registered here and unregistered in onDestroy, so bound updates can arrive while the
        // fragment exists but has no view.
        EventBusHelper.register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onThemeTextUpdateEvent(ShortThemeUpdateEvent event) {
        updateItemBounds();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Clears the shared selection when playback is prepared, which through the observer hides
        // every box.
        if (ShortThemeManager.getInstance()
                .getTextLiveData() != null) {
            ShortThemeManager.getInstance()
                    .getTextLiveData()
                    .setValue(null);
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    /**
     * Holds one text's overlay: a root view that takes clicks, a border sized to the text and an
     * edit button.
     */
    private class TextItemHolder implements View.OnClickListener {
        private View rootView;
        private TextEditConfig textEntry;
        private View borderView;
        private View editView;

        private TextItemHolder(TextEditConfig entry) {
            this.textEntry = entry;
            // Inflated without a parent, so the root's layout params come only from applyBounds.
            this.rootView = View.inflate(ShortThemeTextLayerFragment.this.attachedContext, R.layout.kz, null);
            borderView = rootView.findViewById(R.id.apo);
            editView = rootView.findViewById(R.id.a9c);
            rootView.setOnClickListener(this);
            editView.setOnClickListener(this);
        }

        private View getRootView() {
            return rootView;
        }

        private void setSelectedState(boolean isSelected) {
            // A box is shown only when its text is selected and already has a rectangle; INVISIBLE
            // keeps the views in the layout.
            if (isSelected && textEntry.getTextRect() != null) {
                ViewUtils.setVisibility(borderView, View.VISIBLE);
                ViewUtils.setVisibility(editView, View.VISIBLE);
            } else {
                ViewUtils.setVisibility(borderView, View.INVISIBLE);
                ViewUtils.setVisibility(editView, View.INVISIBLE);
            }
        }

        private void applyBounds(RectF bounds) {
            // The root is pinned to the parent's top-left and placed by margins; size is set on
            // the border, and the root wraps it.
            ConstraintLayout.LayoutParams targetParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            targetParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            targetParam.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            //设置位置
            targetParam.leftMargin = (int) bounds.left;
            targetParam.topMargin = (int) bounds.top;
            //设置大小
            borderView.getLayoutParams().width = (int) bounds.width();
            borderView.getLayoutParams().height = (int) bounds.height();
            borderView.requestLayout();
            rootView.setLayoutParams(targetParam);
        }

        public TextEditConfig getTextEntry() {
            return textEntry;
        }

        @Override
        public void onClick(View v) {
            // Only a tap on the edit button passes true; any other tap on the root passes false.
            handleItemClick(textEntry, v == this.editView);
        }
    }
}
