/*
 * Drives the background-music panel of the video editor. It listens on the event bus for
 * selection, confirm, add, save and open-page events, and keeps the chosen track (path, category
 * id, item id, clip range) in fields. It plays that track through the player fragment's shared
 * music player. Selecting a track in onEvent resolves its path, updates the name label and calls
 * applyMusicEdit, which clamps the clip end to the video length, starts playback and stores the
 * clip in VideoEditDataManager. Confirming tries to insert the track into the player fragment's
 * music edit list and then opens VideoMusicAddFragment, while resetMusicState clears the selection
 * and refreshes the category and item pages. onCreateView builds the views and page switcher that
 * onActivityCreated later relies on, and bus registration lasts from onCreateView to
 * onDestroyView.
 */
package com.video.master.function.edit.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.launch.RefreshEvent;
import app.stats.StatReporter;
import app.stats.event.StatEvent;

import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.VideoEditFragmentManager;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditTopFragment;
import com.video.master.function.edit.music.AudioEditInfo;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.music.MusicFragmentSwitcher;
import com.video.master.function.edit.music.MusicPlayer;
import com.video.master.function.edit.music.activity.LocalMusicChooseActivity;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.event.MusicAddEvent;
import com.video.master.function.edit.music.event.MusicAddPageOpenEvent;
import com.video.master.function.edit.music.event.MusicAdjustEvent;
import com.video.master.function.edit.music.event.MusicClipChangedEvent;
import com.video.master.function.edit.music.event.MusicConfirmEvent;
import com.video.master.function.edit.music.event.MusicEvent;
import com.video.master.function.edit.music.event.MusicFirstGuideEvent;
import com.video.master.function.edit.music.event.MusicSaveEvent;
import com.video.master.function.edit.music.view.MarqueeTextView;
import com.video.master.function.edit.music.view.MusicPlayingRotateView;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音频控制器
 */
public class VideoEditMusicFragment extends VideoEditBaseFragment implements View.OnClickListener {
    /**
     * Inflated in onCreateView; initViews looks up every child view from it, so it must be set
     * before any view field is used.
     */
    private View rootView;

    // 顶部的页面切换管理器
    private MusicFragmentSwitcher pageController;

    // 背景音乐提示文字
    private TextView tipText;
    // 音乐信息布局
    private View musicContentView;
    // 音乐播放的时候，旋转的Icon
    private MusicPlayingRotateView musicRotateView;
    // 音乐名称
    private MarqueeTextView musicNameView;
    // 编辑、取消以及添加按钮
    private View editButton, cancelButton, addButton;
    // 音乐播放器
    private MusicPlayer musicPlayer;

    // 音乐路径
    private String musicPath;
    //  音乐分类ID
    private String categoryId;
    // 音乐ID
    private String musicItemId;
    // 音乐的起始点
    private int clipStart;
    // 音乐的结束点
    private int clipEnd;
    // 音乐时长
    private int musicDuration;
    // 视频时长
    private int videoDuration;
    // 缓存的音乐列表
    private List<MusicEditInfo> savedMusicList = new ArrayList<>();
    // 视频编辑界面
    private VideoEditActivity editActivity;
    // 音频的起始位置
    private int musicStartPosition = 0;

    // 当前所在的入口
    private int entrance = 1;

    /**
     * Called from the add and confirm event handlers, so the hint follows the clip count of the
     * player fragment's music edit list at that moment.
     */
    private void updateTipText() {
        if (getPlayerFragment().getMusicEditList().getClips().size() > 0) {
            tipText.setText(R.string.tip_add_music);  // 添加更多音乐
        } else {
            tipText.setText(R.string.tap_to_choose_music);  // 选择本地音乐
        }
    }


    /**
     * 读取从外部传入的入口
     *
     * @param savedInstanceState
     */
    private void readArguments(Bundle savedInstanceState) {
        // 外部是否有入口参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            entrance = bundle.getInt("extra_entrance");
        }
        // Arguments are read first and saved state second, so after re-creation the saved entrance
        // wins over the original argument; a missing key yields 0 from getInt.
        if (savedInstanceState != null) {
            entrance = savedInstanceState.getInt("extra_entrance");
        }

        // 获取视频时长
        videoDuration = VideoEditDataManager.getInstance().sumDurations();
        // The video length is read once here, during onCreateView, and reused unchanged by
        // applyMusicEdit for clamping and by openMusicAddPage as an argument.
        DebugLog.verbose("hancher", "视频总时长：" + videoDuration);
    }

    // 播放器回调
    private void initPlayerListener() {
        // Takes the shared music player from the player fragment and installs the callback that
        // reacts to its stop notifications; onPlay and onPause are left empty.
        musicPlayer = getPlayerFragment().getMusicPlayer();
        musicPlayer.setCallback(new MusicPlayer.PlayerCallback() {
            @Override
            public void onPlay(String audioPath, int duration) {
            }

            @Override
            public void onPause(String audioPath) {
            }

            /**
             * 播放回调
             *
             * @param audioPath
             * @param playComplete   是否完成播放
             */
            @Override
            public void onStop(String audioPath, boolean playComplete) {
                // 不允许播放音乐时停止
                if (!getPlayerFragment().isPlayerPlaying()) {
                    // When the video player is not playing, the music is stopped too, so it does
                    // not keep running while the video is halted.
                    musicPlayer.stop();
                } else {
                    // While the video still plays, a completed track is sought back with
                    // seekRelative(0, true) so it repeats; any other stop only halts the rotating
                    // icon and returns the name label to an end ellipsis.
                    if (playComplete) { // 播放完了
                        // 再次进行播放
                        musicPlayer.seekRelative(0, true);
                    } else {
                        // 停止播放
                        musicRotateView.stopRotate();
                        musicNameView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        });
    }

    // 加载音频布局
    private void initViews() {
        tipText = (TextView) rootView.findViewById(R.id.an7);
        musicContentView = rootView.findViewById(R.id.a_4);
        musicRotateView = (MusicPlayingRotateView) rootView.findViewById(R.id.zy);
        musicNameView = (MarqueeTextView) rootView.findViewById(R.id.am5);
        editButton = rootView.findViewById(R.id.yy);
        cancelButton = rootView.findViewById(R.id.yz);
        addButton = rootView.findViewById(R.id.ang);

        // All three buttons must exist in the inflated layout, otherwise these setOnClickListener
        // calls throw a NullPointerException.
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    // 开始播放音频，进入编辑界面
    private void startMusicPlayback() {
        // Loads the current path limited to the clipStart to clipEnd range set by applyMusicEdit;
        // looping stays off, and repeating is done by the onStop callback instead.
        musicPlayer.loadPath(musicPath, clipStart, clipEnd);
        musicPlayer.setLooping(false);

        // The real file duration is only computed when verbose logging is on, so the extra media
        // query is skipped otherwise.
        if (DebugLog.enabled) {
            DebugLog.verbose("hancher", "音乐实际时长：" + MediaUtil.getDurationMs(musicPath));
        }

        // 延迟重置播放状态
        WorkerThreads.runOnMainDelayed(() -> {
            // The reset runs 200 later on the main thread and is skipped if getPlayerFragment
            // returns null by then.
            if (getPlayerFragment() != null) {
                getPlayerFragment().resetPlaybackState();
            }
        }, 200);
        // play is called right away, so the delayed reset above happens shortly after the music
        // has already started.
        musicPlayer.play();

        // 如果还没有提示过，检查音量是否过低
        if (!MusicDataManager.getInstance().isLoaded()) {
            // The flag is only set by showVolumeWarning when a warning is actually shown, so this
            // check repeats on each playback until the volume has once been found low.
            showVolumeWarning();
        }
    }

    // 恢复音频选中状态
    private void restoreSelection() {
        // Restores what MusicDataManager still marks as selected: the category id comes from the
        // selected category and the item id from the first item flagged selected in it.
        MusicCategoryBean currentCategoryBean = MusicDataManager.getInstance().getSelectedCategory();
        if (currentCategoryBean != null) {
            // 分类ID
            categoryId = currentCategoryBean.getCategoryId();
            // 刷新选中状态，并滚到到指定位置
            pageController.getCategoryFragment().updateSelectedCategory(categoryId);
            // 寻找音频
            for (MusicItemBean bean : currentCategoryBean.getItemBeans()) {
                // Only the first selected item is used; if none is flagged, the info layout stays
                // as it was and musicItemId keeps its previous value.
                if (bean.isSelected()) {
                    musicItemId = bean.getMusicId();
                    showMusicContent(true);
                    updateMusicName(bean.getMusicName());
                    break;
                }
            }
            // 缓存音频路径
            musicPath = musicPlayer.getPath();
        }
    }

    // 显示音频内容
    private void showMusicContent(boolean show) {
        // The hint text and the music info layout are always shown one at a time.
        tipText.setVisibility(show ? View.GONE : View.VISIBLE);
        musicContentView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    // 页面切换器
    public MusicFragmentSwitcher getPageController() {
        return pageController;
    }

    // 暂停播放时停止旋转
    @Override
    public void onCompletion() {
        super.onCompletion();
        if (musicPlayer.isPlaying()) {
            musicRotateView.stopRotate();
        }
        // The name label loses its marquee scrolling on every completion, whatever the music
        // player's state.
        musicNameView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * 清除当前选中的音频
     */
    public void resetMusicState(boolean delete) {
        // 清空音频WOW统计
        WowFunctionManager.removeByFunction(WowFunction.Music);

        // 隐藏音乐信息布局，显示提示布局
        showMusicContent(false);

        // 取消的统计
        if (!delete && !TextUtils.isEmpty(musicPath)) {
            // 找分类
            MusicCategoryBean bean = MusicDataManager.getInstance().findCategoryById(categoryId);
            // Reporting only happens when delete is false and a path is selected; every call in
            // this fragment passes false. A category found by id is reported with item and
            // category names, and nothing is sent if the item lookup fails. With no such category,
            // the path is reported as local music by file name with an empty category id.
            if (bean != null) {
                // 找item
                MusicItemBean item = MusicDataManager.getInstance().findItem(categoryId, musicItemId);
                if (item != null) {

                    DebugLog.verbose("hancher", "统计");
                    EditEventReporter.reportMusicDeleted(item.getMusicName(), bean.getCategoryName(), categoryId);
                }

            } else {
                // 为本地音乐
                DebugLog.verbose("hancher", "本地音乐统计");
                EditEventReporter.reportMusicDeleted(MusicDataManager.getInstance().getFileNameWithoutExtension(musicPath)
                    , getString(R.string.local_music_title), "");

            }
        }
        // Selection fields go back to empty strings and clip bounds and duration to 0, so later
        // TextUtils.isEmpty checks on musicPath see no selection.
        musicPath = "";
        categoryId = "";
        musicItemId = "";
        clipStart = 0;
        clipEnd = 0;
        musicDuration = 0;

        // 清除表单选择
        pageController.getCategoryFragment().resetAndRefresh();
        pageController.getItemFragment().refreshMusicList();
        getPageController();
    }

    // 应用音频编辑
    public void applyMusicEdit() {
        //统计音乐信息
        WowFunctionManager.addUsage(WowFunction.create(musicItemId == null ? "" : musicItemId,
            MusicDataManager.getInstance().getFileNameWithoutExtension(musicPath), WowFunction.Music), true);

        // 初始化参数
        clipStart = 0;
        // The duration is read from the file on every apply, so clip bounds never carry over from
        // an earlier track.
        musicDuration = MediaUtil.getDuration(musicPath);

        // The clip always starts at 0 and ends at the shorter of track and video length: a track
        // of 180000 on a video of 60000 gives clipEnd 60000, while a track of 30000 on the same
        // video gives clipEnd 30000.
        if (musicDuration > videoDuration) {
            clipEnd = clipStart + videoDuration;
        } else {
            clipEnd = musicDuration;
        }

        // Playback starts before the AudioEditInfo is stored, and both use the same musicPath,
        // clipStart and clipEnd computed above.
        startMusicPlayback();
        VideoEditDataManager.getInstance().setAudioEditInfo(new AudioEditInfo(musicPath, clipStart, clipEnd));
    }

    // 初始化方法
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views and pageController exist when restoreSelection
        // uses them; the host activity must be a VideoEditActivity or this cast throws
        // ClassCastException.
        editActivity = (VideoEditActivity) getActivity();

        // 初始化播放器状态监听
        initPlayerListener();

        // 恢复音频选中状态
        restoreSelection();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMusicEvent(MusicAddEvent addEvent) {
        // An enabled event clears the selection before the hint is refreshed; a loaded event
        // clears it again after the add page is dismissed and also hides the add button.
        if (addEvent.isEnabled()) {
            resetMusicState(false);
        }

        updateTipText();
        // The position is kept for later use: the add button posts it, onEvent inserts at it, and
        // openMusicAddPage forwards it under MUSIC_START_POSITION.
        musicStartPosition = addEvent.getPosition();

        // 关闭音频添加界面
        ((VideoEditFragmentManager) editActivity.getNavigator()).dismissTopFragment(VideoMusicAddFragment.class);
        if (addEvent.isLoaded()) {
            resetMusicState(false);
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBtnConfirmEvent(MusicConfirmEvent musicConfirmEvent) {
        // The hint is refreshed before the clip list is changed below, so it reflects the count
        // from before this confirm.
        updateTipText();
        // 开始进行添加音频
        if (musicConfirmEvent.isReady()) {
            // 判断是否可以添加
            if (!TextUtils.isEmpty(musicPath)
                && getPlayerFragment().getMusicEditList().addMusic(musicConfirmEvent.getIndex(), categoryId, musicPath)) {

                // Reached only with a non-empty path that the music edit list accepted at the
                // event's index; the add page opens at once, and the statistic is built on a
                // worker thread that reads musicPath and categoryId when it runs.
                openMusicAddPage();
                WorkerThreads.runOnWorker(() -> {
                    StatEvent event = new StatEvent("c000_edit_music_add_sure");
                    event.title = MediaUtil.getAudioTitleSafe(getContext(), musicPath);
                    event.position = String.valueOf(musicConfirmEvent.getIndex());
                    // A null category id is reported as "0".
                    event.categoryId = categoryId == null ? "0" : categoryId;
                    event.categoryName = MusicDataManager.getInstance().getCategoryName(categoryId);
                    StatReporter.report(event);
                });
            } else {
                // Without a path the user is asked to select music; with a path the list refused,
                // the add page still opens with a hint to add at another position. In both cases
                // the selection is then cleared.
                if (TextUtils.isEmpty(musicPath)) {
                    ToastUtils.showToastResId(getContext(), R.string.select_music);
                } else {
                    openMusicAddPage();
                    ToastUtils.showToastResId(getContext(), R.string.tip_add_music_in_position);
                }
                resetMusicState(false);
            }
        } else {
            // 取消添加音频
            musicPlayer.stop();

            // 重置音频状态
            resetMusicState(false);

            // Cancelling stops the music, clears the selection, reports the cancel, and puts the
            // player back into edit mode with progress controls and thumb shown.
            StatReporter.reportEvent("c000_edit_music_add_cannel");
            getPlayerFragment().setEditMode(true);
            getProgressFragment().setControlsVisible(true);
            getProgressFragment().setThumbVisible(true);

        }

        // The add button is hidden after both confirm and cancel.
        addButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with the three stored buttons; the add
        // button does not act directly but posts a ready confirm event with the stored start
        // position, which onBtnConfirmEvent here receives.
        if (v.equals(editButton)) {
            // 编辑音频按钮
            if (getPlayerFragment().getMusicEditList().getClips().size() == 0) {
                // The edit statistic carries "0" when no clip has been added yet and "1"
                // otherwise; the add page opens in both cases.
                StatReporter.reportEventWithValue("c000_edit_music_edit", "0");
            } else {
                StatReporter.reportEventWithValue("c000_edit_music_edit", "1");
            }

            openMusicAddPage();
        } else if (v.equals(cancelButton)) {
            // 取消按钮
            resetMusicState(false);
        } else if (v.equals(addButton)) {
            // 添加音频按钮
            EventBusHelper.post(new MusicConfirmEvent(true, musicStartPosition));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ej, container, false);

        // Registration here pairs with unregistration in onDestroyView, so events are only handled
        // while the view exists; the order below matters, since initViews needs rootView and
        // showMusicCategories needs the switcher created just before it.
        EventBusHelper.register(this);

        // 读取参数
        readArguments(savedInstanceState);

        // 初始化布局
        initViews();

        // 创建页面切换器
        pageController = new MusicFragmentSwitcher(this);

        // 展示对应的界面
        showMusicCategories();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The selected flags that restoreSelection reads are cleared only here, when the fragment
        // itself is destroyed, not when its view is.
        super.onDestroy();
        // 重置音频的选中状态
        MusicDataManager.getInstance().clearSelectedStates();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicEvent event) {
        // Category and item ids are overwritten from every non-null event, even when they come
        // back empty.
        if (event == null) {
            return;
        }

        // 更换当前选中的音频
        categoryId = event.getKey();
        musicItemId = event.getName();

        // The path is only replaced when the event carries a URL, so an event without one keeps
        // the previous track path.
        if (!TextUtils.isEmpty(event.getUrl())) {
            musicPath = event.getUrl();
        }

        // 点击了分类中的本地音乐"000",进入添加本地音频界面
        if ("000".equals(categoryId)) {
            // The category id "000" opens the local music chooser instead of selecting a track,
            // and nothing else in this handler runs.
            openLocalMusicChooser();
            return;
        }

        // 显示列表（展开二层，在分类界面）
        if (!TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(musicItemId)) {
            // A category id without an item id means a category was tapped, so the item list for
            // that category is shown and nothing is played.
            showMusicItems();
            return;
        }

        // 如果分类id和item为空，音频路径非空
        if (TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(musicItemId)
            && !TextUtils.isEmpty(event.getUrl())) {

            // 更新名称
            boolean toUpdateName = !musicPath.equals(musicPlayer.getPath());
            // This branch handles a URL with no category or item id: the name is animated only
            // when the path differs from what the player has loaded, the category page marks
            // "000", and playback stops before the track is inserted.
            if (toUpdateName) {
                updateMusicName(MusicDataManager.getInstance().getFileNameWithoutExtension(musicPath));
            }

            // 更新分类状态
            pageController.getCategoryFragment().updateSelectedCategory("000");
            // 刷新编辑状态
            refreshEditState();
            // 停止播放
            musicPlayer.stop();
            // Insertion uses the stored musicStartPosition, not a position from this event.
            getPlayerFragment().resetPlaybackState();

            // 音乐可以添加
            if (getPlayerFragment().getMusicEditList().addMusic(musicStartPosition, categoryId, musicPath)) {
                // 打开音频编辑界面
                openMusicAddPage();
                // Same statistic as the confirm path, reporting the stored start position as the
                // position.
                WorkerThreads.runOnWorker(() -> {
                    StatEvent statEvent = new StatEvent("c000_edit_music_add_sure");
                    statEvent.title = MediaUtil.getAudioTitleSafe(getContext(), musicPath);
                    statEvent.position = String.valueOf(musicStartPosition);
                    statEvent.categoryId = categoryId == null ? "0" : categoryId;
                    statEvent.categoryName = MusicDataManager.getInstance().getCategoryName(categoryId);
                    StatReporter.report(statEvent);
                });
            } else { // 音频不可以添加
                // On refusal the add page still opens with a hint to pick another position; the
                // method returns either way, so this branch never reaches applyMusicEdit.
                openMusicAddPage();
                ToastUtils.showToastResId(getContext(), R.string.tip_add_music_in_position);
            }
            return;
        }

        // 计算当前音频路径
        for (MusicItemBean musicItemBean : MusicDataManager.getInstance().getItemsByCategory(categoryId)) {
            // Otherwise the path is resolved from the category's items by id; if no item matches,
            // musicPath keeps the URL or its earlier value, and the name is animated only when the
            // path differs from the player's.
            if (musicItemBean.getMusicId().equals(musicItemId)) {
                musicPath = musicItemBean.getLocalPath();
                if (!musicPath.equals(musicPlayer.getPath())) {
                    updateMusicName(musicItemBean.getMusicName());
                }
                break;
            }
        }

        // 首次选择音乐的引导
        if (AppManager.getInstance().getPrefStore().getBoolean("first_more_music_guide"
            , true)) {
            // The first-time guide flag defaults to true, so this guide event is posted on every
            // selection until the preference holds false; the volume guide is only tried when that
            // flag is false, clipping was never entered and its own flag is still true.
            EventBusHelper.post(new MusicFirstGuideEvent(event.getProgress(), event.getTotal()));
        } else if (
            !AppManager.getInstance().getPrefStore().getBoolean("has_enter_music_clip",
                false) // 是否进入过音乐剪辑
                && AppManager.getInstance().getPrefStore().getBoolean("first_adjust_music_volume_guide"
                , true)
                ) {
            // 在编辑按钮下方显示调节音量引导
            editButton.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the button's queue so its position and size are read later rather
                    // than inside this handler; the anchor is the button's horizontal centre and
                    // bottom edge, e.g. x 100, width 60, y 40, height 50 gives offsets 130 and 90.
                    int offsetX = (int) editButton.getX() + editButton.getWidth() / 2;
                    int offsetY = (int) editButton.getY() + editButton.getHeight();

                    EventBusHelper.post(new MusicAdjustEvent(offsetX, offsetY));
                }
            });
        }

        // A track is applied when it differs from what the player has loaded or the player is
        // idle, so tapping the track that is already playing does nothing; the info layout is
        // shown first if hidden.
        if (!musicPath.equals(musicPlayer.getPath()) || !musicPlayer.isPlaying()) {
            if (musicContentView.getVisibility() != View.VISIBLE) {
                showMusicContent(true);
            }
            // 应用音频、事件
            applyMusicEdit();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the panel becomes visible again, the player fragment's play controls are
        // hidden.
        if (!hidden) {
            getPlayerFragment().setPlayControlsVisible(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenMusicAddPageEvent(MusicAddPageOpenEvent addPageOpenEvent) {
        openMusicAddPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that readArguments reads back on re-creation.
        outState.putInt("extra_entrance", entrance);
    }

    // 缓存音频list
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveMusicEvent(MusicSaveEvent musicSaveEvent) {
        // A visible event snapshots the clips; otherwise the list is emptied and refilled from the
        // snapshot, discarding clips added in between. The snapshot holds the same clip objects,
        // and a restore before any snapshot leaves the list empty.
        if (musicSaveEvent.isVisible()) {
            // 缓存当前的音乐列表
            savedMusicList.clear();
            savedMusicList.addAll(getPlayerFragment().getMusicEditList().getClips());
        } else {
            // 恢复缓存的音乐列表
            getPlayerFragment().getMusicEditList().clearClips();
            getPlayerFragment().getMusicEditList().getClips().addAll(savedMusicList);
        }
    }

    // 打开本地音频选择器
    public void openLocalMusicChooser() {
        // Sets entrance to 4, launches the chooser with custom transition animations, then stops
        // the music and resets the video player.
        entrance = 4;

        Intent intent = new Intent(editActivity, LocalMusicChooseActivity.class);
        editActivity.startActivity(intent);
        editActivity.overridePendingTransition(R.anim.p, R.anim.q);
        // 取消播放音频
        musicPlayer.stop();
        getPlayerFragment().resetPlaybackState();
        EditEventReporter.reportMusicLocate();
    }

    // 打开音频编辑页面
    public void openMusicAddPage() {
        // Sets entrance to 5 and passes the current path, video duration, both volumes and the
        // start position to VideoMusicAddFragment, then dismisses the top fragment and this panel
        // from the navigator.
        entrance = 5;
        Bundle bundle = new Bundle();
        bundle.putString("clip_music_path", musicPath);
        bundle.putInt("video_duration", videoDuration);
        bundle.putFloat("video_volume", getPlayerFragment().getVolume());
        bundle.putFloat("music_volume", getPlayerFragment().getMusicVolume());
        bundle.putInt("MUSIC_START_POSITION", musicStartPosition);

        editActivity.startFragment(VideoMusicAddFragment.class, bundle);

        ((VideoEditFragmentManager) editActivity.getNavigator()).dismissTopFragment(VideoEditTopFragment.class);
        ((VideoEditFragmentManager) editActivity.getNavigator()).dismissTopFragment(VideoEditMusicFragment.class);

        // The video is reset and restarted if it was playing before the music stops; the player
        // then enters edit mode with progress controls shown and the thumb hidden.
        refreshEditState();

        musicPlayer.stop();
        getPlayerFragment().setPlayControlsVisible(false);
        getPlayerFragment().setEditMode(true);
        getProgressFragment().setControlsVisible(true);
        getProgressFragment().setThumbVisible(false);
    }

    // 显示音频分类
    public void showMusicCategories() {
        // Sets entrance to 2 and refreshes the category fragment's adapter through the switcher
        // right after showing it.
        entrance = 2;
        pageController.showFragment(MusicCategoryFragment.class, null);
        pageController.getCategoryFragment().refreshAdapter();
    }

    // 显示音频列表
    public void showMusicItems() {
        // Sets entrance to 1, the field's initial value; the item page receives the current
        // categoryId under the key category_id.
        entrance = 1;
        Bundle bundle = new Bundle();
        bundle.putString("category_id", categoryId);
        pageController.showFragment(MusicItemFragment.class, bundle);
        
    }

    // 开始播放时旋转图标并滚动音乐名称
    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
        // Rotation starts only with a selected path and a visible icon, while the marquee is
        // turned on whether or not they hold.
        if (!TextUtils.isEmpty(musicPath) && musicRotateView.getVisibility() == View.VISIBLE) {
            musicRotateView.startRotate();
            musicNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        musicNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    /**
     * 音量过低时提示用户
     */
    public void showVolumeWarning() {
        AudioManager audioManager = (AudioManager) editActivity.getSystemService(Context.AUDIO_SERVICE);
        //获取最大音量
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //获得当前音量
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Ratio of current to maximum music-stream volume; below 0.2 a centred long toast with a
        // custom layout is shown. Example: 2 of 15 gives about 0.13 and warns, 4 of 15 gives about
        // 0.27 and does not.
        float volumeRatio = currentVolume / (float) streamMaxVolume;
        if (volumeRatio < 0.2) {
            // 创建一个Toast提示消息
            final Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
            // 设置Toast提示消息在屏幕上的位置
            toast.setView(LayoutInflater.from(editActivity.getApplicationContext())
                .inflate(R.layout.lc, null));
            toast.setGravity(Gravity.CENTER, 0, 0);
            // 显示消息
            toast.show();
            // This is the only place the loaded flag is set here, which stops startMusicPlayback
            // from checking the volume again.
            MusicDataManager.getInstance().setLoaded(true);
        }
    }

    // 停止播放时停止旋转
    @Override
    public void onStopped() {
        super.onStopped();
        // The name label returns to an end ellipsis on every stop; stopping the icon depends on
        // the music player's own state.
        musicNameView.setEllipsize(TextUtils.TruncateAt.END);
        if (musicPlayer.isPlaying()) {
            musicRotateView.stopRotate();
        }
    }

    /**
     * 刷新播放状态和编辑状态
     */
    public void refreshEditState() {
        // Remembers whether the video was playing before the reset, so only a playing player is
        // restarted and a paused one stays reset.
        boolean isPlayerRuning = getPlayerFragment().isPlayerPlaying();
        getPlayerFragment().resetPlaybackState();
        if (isPlayerRuning) {
            getPlayerFragment().restartPlayback();
        }
    }

    /**
     * 更新音频名称
     *
     * @param name
     */
    public void updateMusicName(final String name) {
        // With a name already shown, the label slides up and fades out over 300, and after a 500
        // delay the new text slides in from below while fading back; an empty label gets the text
        // at once and slides up from twice its height.
        if (!TextUtils.isEmpty(musicNameView.getText().toString())) {
            musicNameView.animate().translationY(-musicNameView.getHeight()).alpha(0.0f).setDuration(300);

            WorkerThreads.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    musicNameView.setText(name);
                    musicNameView.setTranslationY(musicNameView.getHeight());
                    musicNameView.animate().alpha(1.0f).translationY(0).setDuration(300);

                    getPageController();
                }
            }, 500);
        } else {
            musicNameView.setText(name);
            musicNameView.setTranslationY(musicNameView.getHeight() * 2);
            musicNameView.animate().translationY(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDurationChange(RefreshEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipEvent(MusicClipChangedEvent event) {

    }
}
