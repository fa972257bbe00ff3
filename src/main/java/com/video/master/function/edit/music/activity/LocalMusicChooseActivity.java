/*
 * Lets the user pick a local audio file for the video edit and preview it before confirming. On
 * create it asks the scan manager for local audio; a returned list is shown at once, and otherwise
 * a progress dialog stays up until onScanFinished supplies the list. Each AudioEntry's mIsSelected
 * flag is state shared with LocalMusicAdapter: tapping a row toggles it, plays that file on a
 * looping player and shows or hides the confirm button. Confirming posts a MusicEvent with the
 * file path and closes. Cancel, back and onStop clear the flags and stop playback.
 */
package com.video.master.function.edit.music.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.audio.AudioEntry;
import com.video.master.base.activity.BaseActivity;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.music.MusicPlayer;
import com.video.master.function.edit.music.event.MusicEvent;
import com.video.master.function.edit.music.adapter.LocalMusicAdapter;
import com.video.master.function.edit.music.scan.MusicScanManager;
import com.video.master.function.edit.music.scan.ScanProgressDialog;
import com.video.master.function.edit.music.scan2.MusicScanResponseImpl;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.ToastUtils;
import com.zalmevik.video.master.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 处理本地音乐选择的Activity
 */
public class LocalMusicChooseActivity extends BaseActivity implements LocalMusicAdapter.OnItemClickListener,
        View.OnClickListener {

    // 音乐扫描结果的回调
    private MusicScanResponseImpl scanCallback;
    // 音乐列表
    private RecyclerView recyclerView;
    private LocalMusicAdapter adapter;
    private MusicPlayer player;
    // 扫描到的本地音乐
    private List<AudioEntry> musicList = new ArrayList<>();

    private View confirmButton;
    private View cancelButton;

    /**
     * Index into musicList that confirmSelection uses. It is set when a row becomes selected, or
     * when showMusicList finds an entry that is already selected.
     */
    private int selectedIndex;
    /**
     * Shown in place of the RecyclerView when there is no audio to list.
     */
    private View emptyView;
    // 加载音乐时的进度对话框
    private ScanProgressDialog loadingDialog = null;

    // 标记是否正在退出当前界面
    public boolean exiting = false;

    /**
     * A non-null result from fetchLocalAudio is rendered immediately. A null result opens the
     * progress dialog, and the list must then arrive through onScanFinished.
     */
    private void loadMusicList() {
        ensurePlayer();
        DebugLog.verbose("Video_Edit_localMusic", "开始加载音乐任务");
        // The callback is created once and shared with onScanClick. It holds the activity only
        // through a WeakReference.
        if (scanCallback == null) {
            scanCallback = new MusicScanResponseImpl(new WeakReference<>(this));
        }
        List<AudioEntry> audioEntries = MusicScanManager.getInstance().fetchLocalAudio(scanCallback);
        if (audioEntries != null) {
            showMusicList(audioEntries);
        } else {
            showLoadingDialog();
        }
    }

    /***
     * 确保播放器被初始化
     */
    private void ensurePlayer() {
        // Created lazily and set to loop so the preview repeats. Cancel and back set the player to
        // null, so every caller goes through here before using it.
        if (player == null) {
            player = new MusicPlayer();
            player.setLooping(true);
        }
    }

    /***
     * 初始化控件
     */
    private void initViews() {
        cancelButton = findViewById(R.id.a2n);
        recyclerView = findViewById(R.id.a2q);
        emptyView = findViewById(R.id.a2o);
        confirmButton = findViewById(R.id.a9z);

        recyclerView.setLayoutManager(new BaseLinearLayoutManager(this));
        adapter = new LocalMusicAdapter(this);

        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        confirmButton.setOnClickListener(this);

        // Cancel resets the selection flags on the entries before closing. It also releases the
        // player and uses the same exit animation as confirm.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (AudioEntry audioEntry : musicList) {
                    if (audioEntry == null) {
                        continue;
                    }
                    audioEntry.mIsSelected = false;
                }
                adapter.notifyDataSetChanged();
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
                finish();
                overridePendingTransition(R.anim.p, R.anim.q);
            }
        });
    }

    private void showMusicList(List<AudioEntry> audioEntries) {
        // Both a null list and an empty list show the empty view and leave musicList and the
        // adapter unchanged.
        if (audioEntries == null || audioEntries.isEmpty()) {
            // 音乐列表为空
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            ensurePlayer();
            // 确保状态正确
            if (player.isPlaying() && !TextUtils.isEmpty(player.getPath())) {
                for (AudioEntry audioEntry : audioEntries) {
                    if (TextUtils.equals(player.getPath(), audioEntry.fileUrl)) {
                        audioEntry.mIsSelected = true;
                    } else {
                        audioEntry.mIsSelected = false;
                    }
                }
            }
            musicList = audioEntries;
            // The confirm button is hidden by default. The first selected entry, if any, restores
            // selectedIndex and shows the button again.
            confirmButton.setVisibility(View.GONE);
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i) != null && musicList.get(i).mIsSelected) {
                    selectedIndex = i;
                    confirmButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
            adapter.setAudioList(musicList);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(confirmButton)) {
            confirmSelection();
        }
    }

    /**
     * 完成当前音乐的选择
     */
    public void confirmSelection() {
        // Expects the player to exist and selectedIndex to point into musicList, as set by a prior
        // selection.
        player.stop();
        AudioEntry audioEntry = musicList.get(selectedIndex);
        // Only a file that exists and is non-empty is accepted. Otherwise a toast is shown and the
        // screen stays open.
        if (FileUtils.isFileNonEmpty(audioEntry.fileUrl)) {
            DebugLog.verbose("Video_Edit_localMusic", "click item: " + audioEntry.title + " " + audioEntry.fileUrl);
            finish();
            overridePendingTransition(R.anim.p, R.anim.q);
            // The chosen path goes into the third MusicEvent argument, and the other two are null.
            EventBusHelper.post(new MusicEvent(null, null, audioEntry.fileUrl));
            EditEventReporter.reportMusicLocateUse();
        } else {
            ToastUtils.showToastResId(WowApplication.getApp(), R.string.file_not_exist);
        }
    }

    /**
     * If the dialog is showing, it is flagged through markSwitchAnim before the list is shown.
     */
    public void onScanFinished(List<AudioEntry> audioEntries) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.markSwitchAnim();
        }
        showMusicList(audioEntries);
    }

    /**
     * The progress value is passed to the dialog as the found count. It is ignored if no dialog is
     * showing.
     */
    public void onScanProgress(int progress) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setFoundCount(progress);
        }
    }

    public void showLoadingDialog() {
        // The dialog is built once. Its button cancels the running scan through the scan manager.
        if (loadingDialog == null) {
            loadingDialog = new ScanProgressDialog(this, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicScanManager.getInstance().cancelScan();
                }
            });
        }
        // This check stops a second show() call when both loadMusicList and onScanClick open the
        // dialog.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back runs the same cleanup as cancel: it clears the flags, releases the player and plays
        // the exit animation.
        exiting = true;
        for (AudioEntry audioEntry : musicList) {
            audioEntry.mIsSelected = false;
        }
        adapter.notifyDataSetChanged();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        overridePendingTransition(R.anim.p, R.anim.q);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am);

        exiting = false;

        initViews();
        loadMusicList();
    }

    @Override
    protected void onDestroy() {
        // Releases the player if cancel or back have not already done so.
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Opens the progress dialog and starts a scan with the shared callback. The results come back
     * through the scan-result methods.
     */
    public void onScanClick(View view) {
        showLoadingDialog();
        EditEventReporter.reportMusicScanEnter();
        if (scanCallback == null) {
            scanCallback = new MusicScanResponseImpl(new WeakReference<>(this));
        }
        MusicScanManager.getInstance().startScan(scanCallback, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores a player if one was released while the screen was away.
        ensurePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping clears every selection and halts playback, but keeps the player instance for
        // reuse.
        for (AudioEntry audioEntry : musicList) {
            audioEntry.mIsSelected = false;
        }
        adapter.notifyDataSetChanged();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Works as a single-choice toggle. For example, with row 2 selected, tapping row 5 clears
        // row 2, selects row 5 and plays its file. Tapping row 5 again deselects it, hides confirm
        // and stops playback.
        AudioEntry audioEntry = musicList.get(position);
        for (AudioEntry each : musicList) {
            if (!each.equals(audioEntry)) {
                each.mIsSelected = false;
            }
        }
        audioEntry.mIsSelected = !audioEntry.mIsSelected;
        if (audioEntry.mIsSelected) {
            this.selectedIndex = position;
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        // Needed because back or cancel may have set the player to null.
        ensurePlayer();
        if (audioEntry.mIsSelected) {
            player.playFile(audioEntry.fileUrl);
            EditEventReporter.reportMusicLocatePlaylist();
        } else {
            player.stop();
        }
    }
}
