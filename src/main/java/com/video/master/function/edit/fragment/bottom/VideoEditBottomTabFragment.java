/*
 * Drives the edit screen's bottom bar of four tabs (theme, music, tool, clip) and its music
 * confirm and close controls. A tab click highlights the tab through selectTab, starts the
 * matching panel through the host activity and posts an EditTabEvent with a tab code. When the
 * player reports ready, the music and clip tabs instead hand off to the top fragment's
 * startExport. onActivityCreated picks the first tab from the activity's entrance string and then
 * registers for EventBus. The music events swap between the default bar and the music bar, and
 * musicPanelOpen and pendingMusicIndex decide what the back key and the confirm button post.
 */
package com.video.master.function.edit.fragment.bottom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.common.ui.zoom.ZoomLinearLayout;
import com.video.master.function.FlagsKt;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.events.BooleanHolder;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.keytheme.EditThemeFragment;
import com.video.master.function.edit.music.event.MusicAddEvent;
import com.video.master.function.edit.music.event.MusicAddPageOpenEvent;
import com.video.master.function.edit.music.event.MusicConfirmEvent;
import com.video.master.function.edit.music.event.MusicEvent;
import com.video.master.function.edit.music.event.MusicSaveEvent;
import com.video.master.function.edit.music.fragment.VideoEditMusicFragment;
import com.video.master.function.rate.RateManager;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditBottomTabFragment extends VideoEditBaseFragment
        implements View.OnClickListener {

    private View rootView;

    private ZoomLinearLayout themeTab;

    private ZoomLinearLayout musicTab;

    private ZoomLinearLayout toolTab;

    private ZoomLinearLayout clipTab;

    private ImageView musicIcon;

    private ImageView toolIcon;

    private ImageView clipIcon;

    private ImageView themeIcon;

    private TextView musicText;

    private TextView toolText;

    private TextView clipText;

    private TextView themeText;

    private View themeIndicator;

    private View musicIndicator;

    private View toolIndicator;

    private View clipIndicator;

    private ImageView confirmButton;

    private ImageView closeButton;

    private View confirmBar;

    private View musicBottomBar, defaultBottomBar;

    /**
     * Count from the last MusicAddEvent, sent back in every MusicConfirmEvent posted by the back
     * key, the close control or the confirm control.
     */
    private int pendingMusicIndex;

    /**
     * Set by entrances 11, 13, 14 and 15. The next clip click reports splice source 2 and clears
     * it; later clip clicks report 1.
     */
    private boolean openedFromEntry;

    /**
     * Set from MusicAddEvent.isEnabled and consumed with compareAndSet(true, false) by both the
     * back key and the confirm button, so only the first of them posts MusicAddPageOpenEvent for
     * each opening.
     */
    private AtomicBoolean musicPanelOpen = new AtomicBoolean(false);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BooleanHolder holder) {
        // A true flag hides the theme, music and tool indicators but leaves clipIndicator
        // unchanged; false shows all four.
        if (holder.getFlag()) {
            musicIndicator.setVisibility(View.INVISIBLE);
            toolIndicator.setVisibility(View.INVISIBLE);
            themeIndicator.setVisibility(View.INVISIBLE);
        } else {
            themeIndicator.setVisibility(View.VISIBLE);
            musicIndicator.setVisibility(View.VISIBLE);
            toolIndicator.setVisibility(View.VISIBLE);
            clipIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolder holder) {
        if (holder != null) {
            int buttomId = holder.getValue();

            // Value 1 clicks the music tab and 3 clicks the clip tab, running the full onClick
            // path. Other values and a null holder do nothing.
            switch (buttomId) {
                case 1:
                    musicTab.performClick();
                    break;
                case 3:
                    clipTab.performClick();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ec, container, false);
        musicIcon = rootView.findViewById(R.id.sy);
        toolIcon = rootView.findViewById(R.id.t6);
        clipIcon = rootView.findViewById(R.id.su);
        themeIcon = rootView.findViewById(R.id.t2);

        themeTab = rootView.findViewById(R.id.t5);
        musicTab = rootView.findViewById(R.id.t1);
        toolTab = rootView.findViewById(R.id.t9);
        clipTab = rootView.findViewById(R.id.sx);

        musicText = rootView.findViewById(R.id.t0);
        toolText = rootView.findViewById(R.id.t8);
        clipText = rootView.findViewById(R.id.sw);
        themeText = rootView.findViewById(R.id.t4);

        themeIndicator = rootView.findViewById(R.id.t3);
        musicIndicator = rootView.findViewById(R.id.sz);
        toolIndicator = rootView.findViewById(R.id.t7);
        clipIndicator = rootView.findViewById(R.id.sv);

        confirmButton = rootView.findViewById(R.id.yg);
        closeButton = rootView.findViewById(R.id.yk);
        confirmBar = rootView.findViewById(R.id.ang);
        musicBottomBar = rootView.findViewById(R.id.ahl);
        defaultBottomBar = rootView.findViewById(R.id.ahm);

        // Every listener is this fragment, so onClick tells the tabs apart by reference and the
        // bar controls by id.
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmBar.setOnClickListener(this);

        musicTab.setOnClickListener(this);
        toolTab.setOnClickListener(this);
        clipTab.setOnClickListener(this);
        themeTab.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String entryType = getEditActivity().getEntrance();

        // The entrance code picks the first tab by simulating a click, so selection, panel start
        // and reporting happen as for a real tap. Unmatched or null codes fall through to the tool
        // tab.
        if ("9".equals(entryType)) {

            musicTab.performClick();

        } else if ("101".equals(entryType)) {

            themeTab.performClick();

        } else if ("102".equals(entryType)) {

            toolTab.performClick();

        } else if ("103".equals(entryType)) {

            clipTab.performClick();

        }  else if ("11".equals(entryType)) {

            openedFromEntry = true;

            clipTab.performClick();

        } else if ("13".equals(entryType)) {

            openedFromEntry = true;

            // Entrances 13 and 2 set touch interception on the edit activity's child click layout
            // before choosing their tab.
            if (getEditActivity() != null) getEditActivity().getChildClickLayout().setNeedInterceptTouch(true);

            themeTab.performClick();

        } else if ("14".equals(entryType)) {

            DebugLog.v("ChristmasManager", "入口 圣诞活动");

            openedFromEntry = true;

            themeTab.performClick();

        } else if ("15".equals(entryType)) {

            DebugLog.v("Easter", "入口 复活节活动");

            openedFromEntry = true;

            themeTab.performClick();

        } else if ("2".equals(entryType)) {

            if (getEditActivity() != null) getEditActivity().getChildClickLayout().setNeedInterceptTouch(true);

            List<EditMediaItem> editItems = VideoEditDataManager.getInstance().getEditItems();

            boolean debugMode = FlagsKt.isDebugOnly();

            // Entrance 2 opens tools when the debug flag is set, or when the allowed flag is set
            // and the edit items hold a video. Otherwise it opens the theme tab.
            boolean separableMode = FlagsKt.isAllowed() && VideoEditDataManager.hasVideo(editItems);

            if (debugMode || separableMode) {

                toolTab.performClick(); //“工具”

            } else {

                themeTab.performClick(); //“特效”
            }

        } else {

            toolTab.performClick(); //默认打开：“工具”
        }

        // Registered once the first tab is chosen, and paired with the unregister in onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    protected boolean handleBackPressed() {
        //是否已在音乐添加面板中

        if (musicPanelOpen.compareAndSet(true, false)) {

            EventBusHelper.post(new MusicAddPageOpenEvent());

            return true; //拦截返回键
        }

        if (musicBottomBar.getVisibility() == View.VISIBLE) {

            EventBusHelper.post(new MusicConfirmEvent(false, pendingMusicIndex));

            return true; //拦截返回键
        }

        return super.handleBackPressed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        int maxDepth = 100;

        // All four tab layouts get the same depth of 100.
        themeTab.setMaxDepth(maxDepth);
        musicTab.setMaxDepth(maxDepth);
        toolTab.setMaxDepth(maxDepth);
        clipTab.setMaxDepth(maxDepth);
    }

    private void selectTab(View icon, View lla, View indicator) {
        // Clears the selection and the l0 text colour on all four tabs, then marks the given icon,
        // layout and indicator as selected.
        musicIcon.setSelected(false);
        toolIcon.setSelected(false);
        clipIcon.setSelected(false);
        themeIcon.setSelected(false);

        themeTab.setSelected(false);
        musicTab.setSelected(false);
        toolTab.setSelected(false);
        clipTab.setSelected(false);

        themeIndicator.setSelected(false);
        musicIndicator.setSelected(false);
        toolIndicator.setSelected(false);
        clipIndicator.setSelected(false);

        themeText.setTextColor(ContextCompat.getColor(getContext(), R.color.l0));
        musicText.setTextColor(ContextCompat.getColor(getContext(), R.color.l0));
        clipText.setTextColor(ContextCompat.getColor(getContext(), R.color.l0));
        toolText.setTextColor(ContextCompat.getColor(getContext(), R.color.l0));

        icon.setSelected(true);
        lla.setSelected(true);
        indicator.setSelected(true);

        // Tracking is reset on every switch and restarted only for theme and music, so tool and
        // clip leave it reset.
        FunctionUsingManager.getInstance().reset();

        // The layout is compared by reference to choose which label gets colour kz; anything other
        // than theme, music or clip colours the tool label.
        if (lla == themeTab) {
            themeText.setTextColor(ContextCompat.getColor(getContext(), R.color.kz));
            FunctionUsingManager.getInstance().startTracking(FunctionUsingManager.FunctionType.THEME);
        } else if (lla == musicTab) {
            musicText.setTextColor(ContextCompat.getColor(getContext(), R.color.kz));
            FunctionUsingManager.getInstance().startTracking(FunctionUsingManager.FunctionType.MUSIC);
        } else if (lla == clipTab) {
            clipText.setTextColor(ContextCompat.getColor(getContext(), R.color.kz));
        } else {
            toolText.setTextColor(ContextCompat.getColor(getContext(), R.color.kz));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMusicEvent(MusicAddEvent event) {
        // The player is paused first. isLoaded restores the default bar and all player and
        // progress controls; otherwise the controls are hidden while the music bar shows and
        // restored when it does not. isEnabled then forces the music bar on, overriding the loaded
        // branch when both are set. Every event ends by starting VideoEditMusicFragment again.
        musicPanelOpen.set(event.isEnabled());

        if (getPlayerFragment().isPlayerPlaying()) {
            getPlayerFragment().pausePlayerAndTimer();
        }

        if (event.isLoaded()) {
            defaultBottomBar.setVisibility(View.VISIBLE);
            musicBottomBar.setVisibility(View.GONE);
            confirmBar.setVisibility(View.GONE);

            getPlayerFragment().setPlayControlsVisible(true);
            getProgressFragment().setControlsVisible(true);
            getProgressFragment().setThumbVisible(true);
        } else {

            if (musicBottomBar.getVisibility() == View.VISIBLE) {
                getPlayerFragment().setPlayControlsVisible(false);
                getProgressFragment().setControlsVisible(false);
            } else {
                getPlayerFragment().setPlayControlsVisible(true);
                getProgressFragment().setControlsVisible(true);
                getProgressFragment().setThumbVisible(true);
            }
        }

        //在音乐替换面板中
        if (event.isEnabled()) {

            defaultBottomBar.setVisibility(View.GONE);
            musicBottomBar.setVisibility(View.VISIBLE);
        }

        pendingMusicIndex = event.getCount();

        ((BaseFragmentActivity) getActivity()).startFragment(VideoEditMusicFragment.class, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBtnConfirmEvent(MusicConfirmEvent event) {

        //恢复底部tab bar
        if (!event.isReady()) {

            musicBottomBar.setVisibility(View.GONE);
            defaultBottomBar.setVisibility(View.VISIBLE);
        }

        confirmBar.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicEvent event) {

        defaultBottomBar.setVisibility(View.GONE);

        // This check must run before the music bar is made visible below. Player and progress
        // controls are hidden only when the bar was not already showing, so a repeat event leaves
        // them as they are.
        if (musicBottomBar.getVisibility() != View.VISIBLE) {

            getPlayerFragment().setPlayControlsVisible(false);

            getProgressFragment().setControlsVisible(false);
        }

        confirmBar.setVisibility(View.VISIBLE);
        musicBottomBar.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveMusicEvent(MusicSaveEvent event) {

        // When the event is not visible, it runs the confirm button's click path as if the button
        // were tapped.
        if (!event.isVisible()) confirmButton.performClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusHelper.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Tabs are matched by reference against the bound layouts, so a view that is not one of
        // them falls through to the id checks below.
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        if (v.equals(musicTab)) { //添加音乐

            //是否已做何选择，但未处理
            if (getPlayerFragment().isPlayerReady()) {

                v.setTag("Music");

                getTopFragment().startExport(v);
            } else {

                selectTab(musicIcon, musicTab, musicIndicator);

                activity.startFragment(VideoEditMusicFragment.class, null);

                EditEventReporter.reportMusicEnter(getEditActivity().getEntrance());
            }

            // Posted whether or not the tab switched. Codes: 4 for music, 102 for tool, 103 for
            // clip and 101 for theme.
            EventBus.getDefault().post(new com.video.master.function.videolist.events.EditTabEvent(4));

        } else if (v.equals(toolTab)) { //工具

            selectTab(toolIcon, toolTab, toolIndicator);

            //执行fragment跳转
            activity.startFragment(VideoEditToolFragment.class, null);

            EditEventReporter.reportEditTab();

            EventBus.getDefault().post(new com.video.master.function.videolist.events.EditTabEvent(102));
        } else if (v.equals(clipTab)) {

            //是否已做何选择，但未处理
            if (getPlayerFragment().isPlayerReady()) {

                v.setTag("clip");

                getTopFragment().startExport(v);
            } else {

                selectTab(clipIcon, clipTab, clipIndicator);

                //执行fragment跳转
                activity.startFragment(VideoEditClipFragment.class, null);
            }

            // Runs even when the click went to export, so the entry flag is still reported and
            // cleared.
            if (openedFromEntry) {

                EditEventReporter.reportSpliceTab(2);

                openedFromEntry = false;
            } else {

                EditEventReporter.reportSpliceTab(1);
            }

            EventBus.getDefault().post(new com.video.master.function.videolist.events.EditTabEvent(103));

        } else if (v.equals(themeTab)) { //特效

            // Only the theme tab enables RateManager, and it does so before the selection changes.
            RateManager.getInstance().setEnabled(true);

            EditEventReporter.reportThemeTabOpened();

            selectTab(themeIcon, themeTab, themeIndicator);

            activity.startFragment(EditThemeFragment.class, null);

            EventBus.getDefault().post(new com.video.master.function.videolist.events.EditTabEvent(101));
        } else if (v.getId() == R.id.yk || v.getId() == R.id.ang) {

            // The close control and the confirm bar both post a ready confirm, which keeps the
            // music bar and hides the confirm bar.
            EventBusHelper.post(new MusicConfirmEvent(true, pendingMusicIndex));
        } else if (v.getId() == R.id.yg) {

            // Works like the back key: an open add panel is closed first, otherwise a not-ready
            // confirm restores the default tab bar.
            if (musicPanelOpen.compareAndSet(true, false)) {

                EventBusHelper.post(new MusicAddPageOpenEvent());
            } else {

                EventBusHelper.post(new MusicConfirmEvent(false, pendingMusicIndex));
            }
        }
    }
}
