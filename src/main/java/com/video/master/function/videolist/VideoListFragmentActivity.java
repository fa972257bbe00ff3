/*
 * Presents a media picker. A folder scan reported through VideoListManager fills a folder list and
 * a set of pager fragments, the user checks thumbnails, and the confirm action sends the checked
 * items to a destination chosen by entranceId. Intent extras read in onCreate set entranceId,
 * photo-only mode and the photo limit. selectedThumbnails, folders and selectedFolderIndex are
 * shared state that the fragment callbacks, the folder panel and the dispatch methods all read and
 * write, while the sortState/lastSortState pair drives the folder panel through updateSortView. On
 * confirm the picker returns a result to the caller, opens an editor, aging or template page after
 * compressing images and detecting faces, or merges the items into VideoEditDataManager; when the
 * editor returns, the checked set is rebuilt from the edit data.
 */
package com.video.master.function.videolist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.stats.StatReporter;

import com.velvotec.bean.FaceFeatures;
import com.google.android.material.tabs.TabLayout;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.base.fragment.FragmentHost;
import com.video.master.function.aging.AgingActivity;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.clip.ClipFlag;
import com.video.master.function.edit.collage.CollageHelper;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.resolution.EditShareFinishEvent;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.function.magicvideo.tensorflow.HumanBodyPlaceholder;
import com.video.master.function.magicvideo.tensorflow.FaceDetectThread;
import com.video.master.function.magicvideo.tensorflow.FaceSdkWrapper;
import com.video.master.function.magicvideo.tensorflow.HumanBodyDetectManager;
import com.video.master.function.shot.ShootStats;
import com.video.master.function.template.editpage.TemplateEditActivity;
import com.video.master.function.template.editpage.base.TemplateEditState;
import com.video.master.function.template.entity.InputFaceData;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.function.videolist.adapter.VideoFragmentPagerAdapter;
import com.video.master.function.videolist.adapter.VideoListFileAdapter;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.function.videolist.event.EntranceResetEvent;
import com.video.master.function.videolist.fragment.VideoListFragment;
import com.video.master.function.videolist.fragment.VideoListPagerAdapter;
import com.video.master.function.videolist.view.VideoListBottomBar;
import com.video.master.statistics.inner.StatBuilder;
import com.video.master.ui.CommonTitle;
import com.video.master.utils.AnimUtils;
import com.video.master.utils.FormatUtils;
import com.video.master.utils.ImageCompressor;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import app.filter.manager.FilterManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the listener for the title back button, panel clicks, folder rows, fragment item
 * checks and the bottom bar, so every user action reaches the methods below.
 */
public class VideoListFragmentActivity extends BaseFragmentActivity implements CommonTitle.OnBackListener, View.OnClickListener, VideoListFileAdapter.ItemClickListener, VideoListFragment.OnItemSelectedListener, VideoListBottomBar.OnBottomEditListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private CommonTitle commonTitle;
    private LinearLayoutManager layoutManager;
    private VideoListPagerAdapter fragmentHost;
    private VideoFragmentPagerAdapter pagerAdapter;
    private RecyclerView folderRecyclerView;
    private View loadingView;
    /**
     * Starts as an immutable empty list so that isEmpty checks work before the first scan. After a
     * scan it holds the loaded list, and entry 0 is used throughout as the thumbnails shown under
     * the 'all' title.
     */
    private List<VideoPhotoFolderBean> folders = Collections.emptyList();
    private VideoListFileAdapter folderAdapter;
    private ViewStub bottomBarStub;
    private VideoListBottomBar bottomBar;
    private TextView titleText;
    private View titleLayout;
    private ImageView arrowImage;
    private static final String TAG = "VideoLIstActivity";
    private View folderMask;
    private View progressView;
    /**
     * Index into folders of the folder picked in the panel. It is set only by onItemClick and read
     * by updateSortView, restoreMultiSelection and selectVideoByPath.
     */
    private int selectedFolderIndex = 0;
    /**
     * Checked items in the order they were checked. Single-photo entrances read only element 0,
     * and the bottom bar is handed this same list after each change.
     */
    private ArrayList<ThumbnailBean> selectedThumbnails = new ArrayList<>();
    /**
     * True from onLoadStart until onVideoListLoaded; while it is set, back presses are ignored.
     */
    private boolean isLoading = false;
    /**
     * Set when a child activity returns result code 102; it makes handleBackPress report 102
     * instead of 172.
     */
    private boolean discardEdit;
    private boolean onlyShowPhoto = false;
    /**
     * Created on the first confirm under entrance 17 and reused on later confirms.
     */
    private HumanBodyDetectManager humanBodyDetectManager;
    /**
     * Path from the intent that is checked automatically after each completed scan; null means
     * nothing is pre-checked.
     */
    private String defaultSelectPath = null;
    /**
     * Most photos the bottom bar accepts in photo-only mode; readIntentExtras forces it to 1 for
     * several entrances.
     */
    private int photoSelectLimit = 1;
    private int sortState = -1; // 当前视频列表的排列状态，-1代表未获取结果，0代表未展开，1代表展开，2代表文件夹状态未展开
    private int lastSortState = -1; // 上一次缓存的视频列表排列状态
    /**
     * Also replaced at runtime by EntranceResetEvent, which changes how onClose,
     * dispatchSelectedFiles and back handling behave from then on.
     */
    private int entranceId = -1; // 从哪里进入到文件列表界面

    /**
     * Forwards scan progress from VideoListManager to the activity through a weak reference, so a
     * scan still running after the activity is gone does not keep it in memory. Each callback is
     * dropped once the reference has been cleared. onStart, onFolderListLoaded, onUpdated and
     * onError map to onLoadStart, onVideoListLoaded, onLoadEnd and showError.
     */
    private static class FolderLoadCallback implements VideoListManager.ScanCallback {
        private WeakReference<VideoListFragmentActivity> activityRef;

        public FolderLoadCallback(VideoListFragmentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart() {
            if (activityRef.get() != null) {
                activityRef.get().onLoadStart();
            }
        }

        @Override
        public void onFolderListLoaded(List<VideoPhotoFolderBean> folders) {
            if (activityRef.get() != null) {
                activityRef.get().onVideoListLoaded(folders);
            }
        }

        @Override
        public void onUpdated() {
            if (activityRef.get() != null) {
                activityRef.get().onLoadEnd();
            }
        }

        @Override
        public void onError(String errorMsg) {
            if (activityRef.get() != null) {
                activityRef.get().showError(errorMsg);
            }
        }
    }

    /**
     * Builds a launch intent with no extras, so readIntentExtras falls back to entrance -1, both
     * videos and photos, and a limit of 1. FLAG_ACTIVITY_NEW_TASK is added when the context is not
     * an Activity, because Android requires it to start an activity from such a context.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, VideoListFragmentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Builds a photo-only launch intent. The four extras are the ones readIntentExtras reads back,
     * and a null defaultSelectPath means no item is checked automatically.
     */
    public static Intent newPhotoIntent(Context context, int entrance, int selectLimit, String defaultSelectPath) {
        Intent intent = new Intent(context, VideoListFragmentActivity.class);
        intent.putExtra("key_intent_only_show_photo", true);
        intent.putExtra("key_intent_photo_select_limit", selectLimit);
        intent.putExtra("go_through_entrance", entrance);
        intent.putExtra("key_intent_default_select_path", defaultSelectPath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Copies the launch extras into fields, with defaults of entrance -1, both media types and a
     * limit of 1. Entrances 14, 15, 16, 17 and 21 override whatever the caller passed with
     * photo-only mode and a single photo. The onClose branches for 15, 16, 17 and 21 use only the
     * first selected item.
     */
    private void readIntentExtras() {
        entranceId = getIntent().getIntExtra("go_through_entrance", -1);
        onlyShowPhoto = getIntent().getBooleanExtra("key_intent_only_show_photo", false);
        photoSelectLimit = getIntent().getIntExtra("key_intent_photo_select_limit", 1);
        defaultSelectPath = getIntent().getStringExtra("key_intent_default_select_path");
        if (entranceId == 14 || entranceId == 15 || entranceId == 16 || entranceId == 17 || entranceId == 21) {
            photoSelectLimit = 1;
            onlyShowPhoto = true;
        }
    }

    /**
     * Binds the views and their click listeners: the title layout toggles the folder panel and the
     * mask collapses it. In photo-only mode the tabs are hidden, and entrances 17, 15 and 18 send
     * a display statistic with the theme, joke or resource name from the extras plus a source tag.
     * Entrance 18 is not forced into photo-only mode, so its statistic is sent only when the
     * caller asked for photo-only.
     */
    private void findViews() {
        tabLayout = findViewById(R.id.bk);
        viewPager = findViewById(R.id.bq);
        commonTitle = findViewById(R.id.bl);
        commonTitle.setBackGroundColor(android.R.color.background_dark);
        titleText = findViewById(R.id.bo);
        titleLayout = findViewById(R.id.bn);
        arrowImage = findViewById(R.id.bm);
        folderMask = findViewById(R.id.bi);
        folderRecyclerView = findViewById(R.id.bj);
        bottomBarStub = findViewById(R.id.bp);
        loadingView = findViewById(R.id.bh);
        progressView = findViewById(R.id.bs);

        titleLayout.setOnClickListener(this);
        commonTitle.setOnBackListener(this);
        folderMask.setOnClickListener(this);
        if (onlyShowPhoto) {
            tabLayout.setVisibility(View.GONE);
            if (entranceId == 17) {
                StatReporter.reportWithValues("f000_funny_magic_photo_show", MagicConfig.getThemeName(getIntent().getIntExtra("key_click_from_magic_id", 0)), "2");
            } else if (entranceId == 15) {
                StatReporter.reportWithValues("f000_funny_magic_photo_show", FaceJokeResources.getFaceJokeName(getIntent().getIntExtra("key_current_joke_resource_id", 0)), "1");
            } else if (entranceId == 18) {
                StatReporter.reportWithValues("f000_funny_magic_photo_show", getIntent().getStringExtra("key_video_edit_resource_name"), "3");
            }
        }
    }

    @Override
    protected FragmentHost createNavigator() {
        // Creates the fragment host and keeps it in fragmentHost, which initViewPagerAndList reads
        // later. The host receives onlyShowPhoto, so the extras must already be read when this
        // runs.
        fragmentHost = new VideoListPagerAdapter(this, this, new FolderLoadCallback(this), onlyShowPhoto);
        return fragmentHost;
    }

    @Override
    protected void onFirstResume() {
        // Sets the 'all' title on the first resume. A later scan or folder pick overwrites it
        // through updateSortView.
        super.onFirstResume();
        titleText.setText(getResources().getString(R.string.video_list_title_all));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so that onlyShowPhoto and entranceId hold their
        // launch values for createNavigator, in case the base class calls it during creation.
        readIntentExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg);

        // Custom enter transition; handleBackPress plays the matching exit transition.
        overridePendingTransition(R.anim.as, R.anim.ac);
        readIntentExtras();
        // Registered here and unregistered in onDestroy, so the @Subscribe methods below receive
        // events on the main thread for the whole life of the activity.
        EventBusHelper.register(this);
        // Entrance 21 reports an album statistic. Every other entrance, including the default -1,
        // reports the picker-open event with its id.
        if (entranceId == 21) {
            StatReporter.reportWithValue("f000_album", "1");
        } else {
            EventTracker.trackEvent("c000_edit_select_open", entranceId);
        }

        // findViews must run before initViewPagerAndList, because the latter uses viewPager,
        // tabLayout and folderRecyclerView.
        findViews();
        initViewPagerAndList();
    }

    private void initViewPagerAndList() {
        // Builds the pager from the fragments and titles held by fragmentHost, so createNavigator
        // must have run first. Entrances 11, 9 and 8 open on page index 2 and entrance 1 opens on
        // page 0; other entrances keep the adapter's default page.
        pagerAdapter = new VideoFragmentPagerAdapter(getSupportFragmentManager(), fragmentHost.getFragments2(), fragmentHost.getTitles(), entranceId);
        pagerAdapter.setupPager(viewPager, tabLayout);
        if (entranceId == 11 || entranceId == 9 || entranceId == 8) {
            viewPager.setCurrentItem(2);
        }
        if (entranceId == 1) {
            viewPager.setCurrentItem(0);
        }

        // The folder list starts with the empty folders list; onVideoListLoaded fills it later
        // through setFolders.
        folderAdapter = new VideoListFileAdapter(folders, this, this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        folderRecyclerView.setLayoutManager(layoutManager);
        folderRecyclerView.setAdapter(folderAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.debug(TAG, "onSaveInstanceState----");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DebugLog.debug(TAG, "onRestoreInstanceState----");
        // A recreated activity starts with an empty folders list, so a fresh scan is started. Its
        // callbacks rebuild folders and the sort state through onVideoListLoaded.
        VideoListManager.getInstance().searchVideos(new FolderLoadCallback(this), false, this);
    }

    public int getPhotoSelectLimit() {
        return photoSelectLimit;
    }

    public boolean isOnlyShowPhoto() {
        return onlyShowPhoto;
    }

    @Override
    public int getRequestedOrientation() {
        return super.getRequestedOrientation();
    }

    @Override
    public void onClick(View v) {
        // Drives the folder panel. The mask only closes an open panel. The title opens the panel
        // from state 0 or 2, remembering that state in lastSortState, and closes it back to the
        // remembered state. For example, in state 2 a title click sets last to 2 and state to 1. A
        // second click restores state 2, so updateSortView animates the panel away and keeps the
        // picked folder, and only then is last set to 1.
        if (v.equals(folderMask)) {
            if (sortState == 1) {
                sortState = lastSortState;
                updateSortView();
            }
        } else if (v.equals(titleLayout)) {
            if (sortState == 0) {
                lastSortState = 0;
                sortState = 1;
                updateSortView();
                EventTracker.trackSimpleEvent("c000_edit_select_sort_open");
            } else if (sortState == 1) {
                EventTracker.trackEvent("c000_edit_select_sort_close", EventTracker.MODE_FIRST);
                sortState = lastSortState;
                updateSortView();
                // lastSortState changes only after updateSortView, because state 0 animates the
                // panel out only while lastSortState is still 0.
                lastSortState = 1;
            } else if (sortState == 2) {
                lastSortState = 2;
                sortState = 1;
                updateSortView();
                EventTracker.trackSimpleEvent("c000_edit_select_sort_open");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key and the title back button both record a panel-close statistic with
        // their own mode when the panel is open, then both run handleBackPress.
        if (sortState == 1) {
            EventTracker.trackEvent("c000_edit_select_sort_close", EventTracker.MODE_SECOND);
        }
        handleBackPress();
    }


    @Override
    public void onBackClick() {
        if (sortState == 1) {
            EventTracker.trackEvent("c000_edit_select_sort_close", EventTracker.MODE_THIRD);
        }
        handleBackPress();
    }

    private void handleBackPress() {
        // Leaves the picker only when nothing is in progress, checked in this order: a running
        // scan swallows the press, an open panel collapses to its previous state instead of
        // leaving, and a visible progress overlay swallows the press. Otherwise the result is 172,
        // replaced by 102 if a child returned 102 earlier. A back statistic is sent for positive
        // entrance ids, and the exit transition is played.
        if (isLoading) {
            return;
        }

        if (sortState == 1) {
            sortState = lastSortState;
            updateSortView();
            return;
        }

        if (progressView.getVisibility() == View.VISIBLE) {
            return;
        }

        setResult(172);

        if (discardEdit) {
            setResult(102);
        }
        if (entranceId > 0) {
            EventTracker.trackSelectBack(entranceId);
        }
        finish();
        overridePendingTransition(0, R.anim.at);
    }

    /**
     * Update the sort view
     */
    private void updateSortView() {
        // Applies sortState to the views. State -1 hides the panel and mask, 0 shows folder 0
        // under the 'all' title, 1 opens the panel with the up arrow and a fade-in, and 2 shows
        // the folder at selectedFolderIndex under its name. The close animations hide the views
        // only in onAnimationEnd, so the views stay visible while they animate.
        if (sortState == -1) {
            folderRecyclerView.setVisibility(View.GONE);
            folderMask.setVisibility(View.GONE);
            arrowImage.setImageResource(R.drawable.a4l);
        } else if (sortState == 0) {
            arrowImage.setImageResource(R.drawable.a4l);
            if (folders != null && !folders.isEmpty()) {
                pagerAdapter.setFolderForFragments(folders.get(0));
            }
            titleText.setText(R.string.video_list_title_all);
            // The panel animates out only when an open panel is closing, since lastSortState is 0
            // only after opening from state 0. The first change from -1 to 0 leaves the already
            // hidden panel alone.
            if (lastSortState == 0) {
                AnimUtils.animateOut(folderRecyclerView, 300L, 0L, 0, null);
                AnimUtils.animateOut(folderMask, 300L, 0L, 0, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        folderRecyclerView.setVisibility(View.GONE);
                        folderMask.setVisibility(View.GONE);
                    }
                });
            }
        } else if (sortState == 1) {
            arrowImage.setImageResource(R.drawable.a4n);
            folderRecyclerView.setVisibility(View.VISIBLE);
            folderMask.setVisibility(View.VISIBLE);
            AnimUtils.animateIn(folderRecyclerView, 300L, 0L, null);
            AnimUtils.animateIn(folderMask, 300L, 0L, null);
        } else if (sortState == 2) {
            if (folders != null && !folders.isEmpty() && folders.size() > selectedFolderIndex) {
                // selectedFolderIndex comes from the clicked adapter position, so it must stay
                // within folders; a reload that returns fewer folders could leave it out of range,
                // so it is checked here.
                VideoPhotoFolderBean folder = folders.get(selectedFolderIndex);
                pagerAdapter.setFolderForFragments(folder);

                arrowImage.setImageResource(R.drawable.a4l);
                titleText.setText(folder.getName());
                AnimUtils.animateOut(folderRecyclerView, 300L, 0L, 0, null);
                AnimUtils.animateOut(folderMask, 300L, 0L, 0, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        folderRecyclerView.setVisibility(View.GONE);
                        folderMask.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Called when a folder item is clicked.
     * @param position clicked folder position
     */
    @Override
    public void onItemClick(View view, int position) {
        // Folder rows react only while the panel is open. A pick moves to state 2 and stores the
        // row position for updateSortView.
        if (sortState == 1) {
            StatReporter.report("c000_edit_select_sort_click");
            sortState = 2;
            selectedFolderIndex = position;
            updateSortView();
        }
    }

    @Override
    public void onItemRemoved(int count, String path) {
        // Only the path is used: the pager updates its fragments' filter for that path with a
        // false flag, and count is ignored.
        pagerAdapter.updateFragmentFilter(path, false);
    }

    /**
     * Handles the selected items according to the entrance.
     */
    @Override
    public void onClose() {
        // The overlays are shown before branching. Entrance 14 hands the whole list to
        // CollageHelper, 15 returns the first path unchanged with result 168, 16 compresses it
        // first, 17 hands it to the body-detection manager, and 18 and 21 compress and detect
        // faces before opening the next page. Every other entrance goes through
        // dispatchSelectedFiles. For 15, 16, 18 and 21, an empty selection finishes without
        // setting a result.
        progressView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if (entranceId == 14) {
            loadingView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            CollageHelper.compressThumbnails(this, selectedThumbnails);
        } else if (entranceId == 15) {
            loadingView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            if (selectedThumbnails.isEmpty()) {
                finish();
                return;
            }
            StatReporter.reportWithValues("f000_funny_magic_photo_sure", FaceJokeResources.getFaceJokeName(getIntent().getIntExtra("key_current_joke_resource_id", 0)), "1");
            Intent data = new Intent();
            data.putExtra("key_take_photo_save_path", selectedThumbnails.get(0).getPath());
            setResult(168, data);
            finish();
        } else if (entranceId == 16) {
            loadingView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            if (selectedThumbnails.isEmpty()) {
                finish();
                return;
            }
            compressImageAndReturn(selectedThumbnails.get(0).getPath());
        } else if (entranceId == 17) {
            // The manager receives the theme name looked up from the magic id extra, and repeated
            // confirms reuse it.
            if (humanBodyDetectManager == null) {
                humanBodyDetectManager = HumanBodyDetectManager.create(this, MagicConfig.getThemeName(getIntent().getIntExtra("key_click_from_magic_id", 0)));
            }
            humanBodyDetectManager.compressImage(selectedThumbnails.get(0).getPath());
        } else if (entranceId == 18) {
            loadingView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            if (selectedThumbnails.isEmpty()) {
                finish();
                return;
            }
            String from = getIntent().getStringExtra("key_video_edit_resource_name");
            StatReporter.reportWithValues("f000_funny_magic_photo_sure", from, "3");
            goToTemplateEdit(from);
        } else if (entranceId == 21) {
            loadingView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            if (selectedThumbnails.isEmpty()) {
                finish();
                return;
            }
            goToAging();
        } else {
            dispatchSelectedFiles(selectedThumbnails);
        }
    }

    /**
     * @param clearPreSelectItems indicate whether remove pre-selected items
     */
    @Override
    public void setEditing(boolean clearPreSelectItems) {
        // Leaves select mode: it optionally drops the checked list, then hides the bottom bar with
        // animation and turns off select mode in the fragments.
        if (clearPreSelectItems) {
            selectedThumbnails.clear();
        }
        updateBottomBar(false, true);
    }

    @Override
    public void onClearSelection() {
        // Asks the pager to refresh its fragments; selectedThumbnails is not changed here.
        pagerAdapter.refreshFragmentData();
    }

    /**
     * Called when click a ThumbnailBean.
     * @param item ThumbnailBean
     * @param position ThumbnailBean position
     * @param isChecked need selected
     */
    @Override
    public void onItemSelected(ThumbnailBean item, int position, boolean isChecked) {
        // Records the check locally, then mirrors it into the other fragments so the item shows
        // the same state on every tab. selectVideoByPath makes the same call with false as the
        // last argument.
        updateSelection(item, position, isChecked);
        pagerAdapter.updateOtherFragments(item.getPath(), isChecked, true);
    }

    /**
     * Keeps selectedThumbnails and the bottom bar in step with one check change. The bar opens
     * only when the list reaches exactly one item and closes when it becomes empty. For example,
     * checking a, then b, then unchecking both animates the bar in on a and out after the second
     * uncheck. addValidThumbnail may reject a file, so a check can leave the size at 0 and the bar
     * closed.
     */
    private void updateSelection(ThumbnailBean item, int position, boolean isChecked) {
        if (item == null) {
            return;
        }
        if (isChecked) {
            addValidThumbnail(item, position);
            if (selectedThumbnails.size() == 1) {
                updateBottomBar(true, true);
            }
        } else {
            removeThumbnail(item);
            if (selectedThumbnails == null || selectedThumbnails.isEmpty()) {
                updateBottomBar(false, true);
            }
        }
        // The bar is given the full list after every change, including when an add was rejected.
        ensureBottomBar();
        bottomBar.setItems(selectedThumbnails);
    }

    /**
     * Inflates the stub on first use and finds the bar in the inflated layout; once bottomBar is
     * non-null, no second inflate happens. In photo-only mode the bar is put into photo-limit mode
     * with photoSelectLimit.
     */
    private void ensureBottomBar() {
        if (bottomBarStub != null && bottomBar == null) {
            bottomBarStub.inflate();
            bottomBar = findViewById(R.id.ap3);
            bottomBar.setOnBottomEditListener(this);
            if (onlyShowPhoto) {
                bottomBar.setPhotoLimitMode(photoSelectLimit);
            }
        }
    }

    public void clearSelectionFlags() {
        // Unchecks every thumbnail of folder 0 in place. onActivityResult calls this right before
        // restoreMultiSelection, so only the items present in the edit data end up checked.
        if (folders == null || folders.isEmpty()) {
            return;
        }
        List<ThumbnailBean> all = folders.get(0).getAllThumbnails();
        int size = all.size();
        for (int i = 0; i < size; i++) {
            ThumbnailBean item = all.get(i);
            if (item != null) {
                item.setMultiSelected(false);
            }
        }
    }

    /**
     * Restore the previously selected video
     */
    public void restoreMultiSelection() {
        // Rebuilds selectedThumbnails from VideoEditDataManager. For each edit item whose media
        // file still exists, the first thumbnail in folder 0 with the same path is checked and
        // appended, and an ImageInfo's children are matched the same way, so edit order becomes
        // selection order. Items whose files are gone, or whose paths are not in folder 0, are
        // skipped. Each lookup scans the whole thumbnail list.
        if (selectedThumbnails == null) {
            selectedThumbnails = new ArrayList<>();
        }
        selectedThumbnails.clear();
        if (folders == null || folders.isEmpty()) {
            return;
        }
        List<ThumbnailBean> allThumbnailList = folders.get(0).getAllThumbnails();
        List<EditMediaItem> editMediaItems = VideoEditDataManager.getInstance().getEditItems();
        DebugLog.debug(TAG, "updateMultiSelectedThumbnail----editInfos.size = " + editMediaItems.size());

        if (editMediaItems.isEmpty()) {
            return;
        }

        for (EditMediaItem item : editMediaItems) {
            if (item != null && item.getMediaInfo() != null && !TextUtils.isEmpty(item.getMediaInfo().getPath()) && FileUtils.fileExists(item.getMediaInfo().getPath())) {
                int indexSize = allThumbnailList.size();
                for (int i = 0; i < indexSize; i++) {
                    ThumbnailBean localItem = allThumbnailList.get(i);
                    if (localItem != null && item.getMediaInfo().getPath().equals(localItem.getPath())) {
                        localItem.setMultiSelected(true);
                        selectedThumbnails.add(localItem);
                        break;
                    }
                }
            }
            if (item.getMediaInfo() instanceof ImageInfo && ((ImageInfo) item.getMediaInfo()).getChildren().length > 0) {
                ImageInfo[] videoPhotoInfoBeanList = ((ImageInfo) item.getMediaInfo()).getChildren();
                for (ImageInfo photoInfoBean : videoPhotoInfoBeanList) {
                    if (photoInfoBean != null && !TextUtils.isEmpty(photoInfoBean.getPath()) && FileUtils.fileExists(photoInfoBean.getPath())) {
                        int indexSize = allThumbnailList.size();
                        for (int i = 0; i < indexSize; i++) {
                            ThumbnailBean thumbnail = allThumbnailList.get(i);
                            if (thumbnail != null && photoInfoBean.getPath().equals(thumbnail.getPath())) {
                                thumbnail.setMultiSelected(true);
                                selectedThumbnails.add(thumbnail);
                                break;
                            }
                        }
                    }
                }
            }
        }
        ensureBottomBar();
        bottomBar.setItems(selectedThumbnails);
        // The current folder is pushed to the fragments again so they redraw with the restored
        // check flags.
        if (folders != null && !folders.isEmpty() && folders.size() > selectedFolderIndex) {
            VideoPhotoFolderBean folder = folders.get(selectedFolderIndex);
            pagerAdapter.setFolderForFragments(folder);
        }
    }

    /**
     * Select a video through path.
     * @param path video path
     * @param isChecked need selected
     */
    public void selectVideoByPath(String path, boolean isChecked) {
        // Looks for the path only in the currently picked folder (index 0 until a folder is
        // picked). On a match it sets the flag and runs the same bookkeeping as a user check,
        // passing the folder index as the position, then stops at that first match. An unknown
        // path changes nothing. It is used for the preview result and for defaultSelectPath after
        // a scan.
        if (folders != null && folders.size() > selectedFolderIndex) {
            List<ThumbnailBean> items = folders.get(selectedFolderIndex).getAllThumbnails();
            for (int i = 0, len = items.size(); i < len; i++) {
                ThumbnailBean item = items.get(i);
                if (item != null && !TextUtils.isEmpty(item.getPath()) && item.getPath().equals(path)) {
                    item.setMultiSelected(isChecked);
                    updateSelection(item, i, isChecked);
                    pagerAdapter.updateOtherFragments(item.getPath(), isChecked, false);
                    break;
                }
            }
        }
    }

    /**
     * Handle intent data when activity result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 102 marks the edit as discarded for handleBackPress. For request 201, the
        // preview's path and check state are applied through selectVideoByPath unless the preview
        // set KEY_VIDEO_PREVIEW_DO_NOTHING to true; needDoNothing is true exactly when the change
        // should be applied. Requests 701 and 104, which dispatchSelectedFiles uses to open the
        // editor, resync the checks with the edit data. That resync runs after the other branches,
        // even when the result code was 102.
        super.onActivityResult(requestCode, resultCode, data);
        if (102 == resultCode) {
            DebugLog.info(TAG, "不保存");
            discardEdit = true;
        } else if (201 == requestCode) {
            String previewPath = null;
            boolean checked = false;
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("KEY_VIDEO_PREVIEW_PATH")) {
                        previewPath = bundle.getString("KEY_VIDEO_PREVIEW_PATH", null);
                    }
                    if (bundle.containsKey("KEY_VIDEO_PREVIEW_CHECK")) {
                        checked = bundle.getBoolean("KEY_VIDEO_PREVIEW_CHECK", false);
                    }
                    boolean needDoNothing = true;
                    if (bundle.containsKey("KEY_VIDEO_PREVIEW_DO_NOTHING")) {
                        needDoNothing = !bundle.getBoolean("KEY_VIDEO_PREVIEW_DO_NOTHING", false);
                    }
                    if (needDoNothing) {
                        if (!TextUtils.isEmpty(previewPath)) {
                            selectVideoByPath(previewPath, checked);
                        }
                    }
                }
            }
            DebugLog.info(TAG, "VideoListPreviewActivity path" + previewPath);
        }
        if (requestCode == 701 || requestCode == 104) {
            clearSelectionFlags();
            restoreMultiSelection();
        }
    }

    /**
     * Compress the selected photo and go to the aging page when a face is detected.
     */
    private void goToAging() {
        // Compresses the selected photos, then runs face detection on the first compressed path; a
        // null result finishes the activity. Detection results 0 and 1 map to statistic types 1
        // and 2, and any other value maps to 3. Zero faces shows a toast and hides the overlays so
        // the user can pick again. One or more faces opens AgingActivity with at most three face
        // rectangles. The picker is not finished here.
        ImageCompressor compressor = ImageCompressor.fromThumbnails(selectedThumbnails);
        compressor.compress().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(@Nullable final List<String> paths) {
                if (paths == null) {
                    finish();
                    return;
                }
                compressor.getPhotoList();
                FaceDetectThread.create(paths.get(0), (path, detectResult, rects) -> {
                    String type;
                    if (detectResult == 0) {
                        type = "1";
                    } else if (detectResult == 1) {
                        type = "2";
                    } else {
                        type = "3";
                    }
                    StatBuilder builder = StatBuilder.Factory.create("t000_face_zip_result");
                    builder.withType(type);
                    builder.withPage("1");
                    builder.send();
                    if (detectResult == 0) {
                        // The thread that delivers the detection callback is not fixed here, so
                        // view work is posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StatBuilder.Factory.create("f000_face_rec_tip").send();
                                ToastUtils.showToastResId(VideoListFragmentActivity.this, R.string.time_machine_face_detect_failed);
                                loadingView.setVisibility(View.GONE);
                                progressView.setVisibility(View.GONE);
                            }
                        });
                    } else if (detectResult >= 1) {
                        if (rects != null && rects.size() > 3) {
                            // Keep the three largest faces
                            Collections.sort(rects, new Comparator<Rect>() {
                                @Override
                                public int compare(Rect o1, Rect o2) {
                                    // Sorts by area, largest first: a 100x80 box (8000) comes
                                    // before a 60x60 box (3600). Equal areas keep their relative
                                    // order, because Collections.sort is stable.
                                    int s1 = o1.width() * o1.height();
                                    int s2 = o2.width() * o2.height();
                                    if (s1 > s2) {
                                        return -1;
                                    } else if (s1 == s2) {
                                        return 0;
                                    }
                                    return 1;
                                }
                            });
                            // Clearing the sublist view trims the list itself to its first three
                            // entries.
                            rects.subList(3, rects.size()).clear();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AgingActivity.start(VideoListFragmentActivity.this, paths.get(0), rects);
                                loadingView.setVisibility(View.GONE);
                                progressView.setVisibility(View.GONE);
                            }
                        });
                    }
                }).startDetection();
            }
        });
    }

    /**
     * Go to Templates
     * @param name resource name used for statistics
     */
    private void goToTemplateEdit(String name) {
        // Compresses the selection and opens the template editor with both the compressed paths
        // and the compressor's photo list. A null compression result, or no template data in the
        // intent, finishes without opening anything.
        ImageCompressor compressor = ImageCompressor.fromThumbnails(selectedThumbnails);
        compressor.compress().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(@Nullable List<String> compressedList) {
                if (compressedList == null) {
                    finish();
                    return;
                }
                final TemplateListData template = TemplateEditState.getTemplateData(getIntent());
                if (template == null) {
                    finish();
                    return;
                }
                ArrayList<String> photoList = compressor.getPhotoList();
                // Templates with classify 9 and art class 2 need a face. Exactly one detected face
                // opens the editor with its rectangle, race, gender and age and finishes the
                // picker. Any other count shows the toast and hides the overlays, and a count
                // above one also sends a statistic with the resource name.
                if (template.getClassify() == 9 && template.getArtClass() == 2) {
                    FaceSdkWrapper.INSTANCE
                            .detectFeaturesAsync(compressedList.get(0), faces -> {
                                if (faces.length == 1) {
                                    FaceFeatures.Rect2 rect = faces[0].getRect();
                                    TemplateEditActivity.start(VideoListFragmentActivity.this, template, new ArrayList<>(compressedList), photoList, new InputFaceData(new RectF(rect.left, rect.top, rect.right, rect.bottom),
                                            faces[0].getRace(), faces[0].getGender(), faces[0].getAge()));
                                    finish();
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToastResId(VideoListFragmentActivity.this, R.string.template_face_more_than_one);
                                            loadingView.setVisibility(View.GONE);
                                            progressView.setVisibility(View.GONE);
                                        }
                                    });
                                }
                                if (faces.length > 1) {
                                    StatReporter.reportWithValue("t000_funny_more_face", name);
                                }
                                // The detector's callback type returns a value, and null is what
                                // this callback gives back.
                                return null;
                            });
                } else {
                    TemplateEditActivity.start(VideoListFragmentActivity.this, template, new ArrayList<>(compressedList), photoList, null);
                    finish();
                }
            }
        });
    }

    /**
     * Add valid Thumbnail into list
     * @param item added Thumbnail
     * @param index selected index
     */
    private void addValidThumbnail(ThumbnailBean item, int index) {
        // Checking a different position than the manager's current index resets the filter
        // intensities and records the new index; checking the same position again keeps them.
        if (index != VideoListManager.getInstance().getCurrentIndex()) {
            FilterManager.resetIntensities();
            VideoListManager.getInstance().setCurrentIndex(index);
        }
        // Items other than type 4 whose file exists are added directly. Type 4 items (counted as
        // videos in dispatchSelectedFiles) and missing files go through the checks below. item is
        // non-null here because updateSelection returns early on null.
        if (item != null && item.getType() != 4 && FileUtils.fileExists(item.getPath())) {
            addThumbnail(item);
            return;
        }
        String path = item.getPath();
        long size = FileUtils.getFileSize(new File(path));
        long duration = MediaUtil.getDurationMs(path);
        String dirPath = FileUtils.getParentPath(path);
        String fileName = "";
        // Splitting on '.' keeps the text after the last dot, so '/sdcard/DCIM/clip.mp4' gives
        // 'mp4' for the error report; a path without a dot yields the whole path.
        String[] pathParts = path.split("\\.");
        if (pathParts.length > 0) {
            fileName = pathParts[pathParts.length - 1];
        }

        if (!FileUtils.fileExists(path)) {
            ToastUtils.showToast(this, getString(R.string.video_list_open_file_error));
            ShootStats.reportGalleryOpenError(fileName, FormatUtils.formatFileSize(size).toString(), duration, dirPath);
        } else if (size < 10240L || duration == 0) {
            ToastUtils.showToast(this, getString(R.string.video_list_open_file_error));
            ShootStats.reportGalleryOpenError(fileName, FormatUtils.formatFileSize(size).toString(), duration, dirPath);
        } else {
            addThumbnail(item);
        }
    }

    private void addThumbnail(ThumbnailBean localItem) {
        // Appends without a duplicate check. removeThumbnail removes every entry with the same
        // path, so duplicates do not survive an uncheck.
        if (selectedThumbnails == null) {
            selectedThumbnails = new ArrayList<>();
        }
        selectedThumbnails.add(localItem);
    }

    /**
     * Update bottom bar
     * @param show show bottom bar
     * @param animation show animation
     */
    private void updateBottomBar(boolean show, boolean animation) {
        // The bar's visibility and the fragments' select mode change together here, so the
        // fragments enter select mode whenever the bar is shown through this method.
        ensureBottomBar();
        bottomBar.animateVisibility(show, animation);
        pagerAdapter.setFragmentsSelectMode(show);
    }

    /**
     * Remove the Thumbnail from ArrayList.
     * @param thumbnailBean local video or image
     */
    private void removeThumbnail(ThumbnailBean thumbnailBean) {
        // Removes every entry whose path equals the given item's path, not only the same object.
        // After a removal, i and size step back so the element shifted into slot i is checked
        // next. With [a, b, b] and b, index 1 is removed, the loop checks index 1 again and
        // removes the second b, leaving [a]. Entries with an empty path are never removed.
        if (thumbnailBean == null) {
            return;
        }
        if (selectedThumbnails != null) {
            int size = selectedThumbnails.size();
            for (int i = 0; i < size; i++) {
                ThumbnailBean item = selectedThumbnails.get(i);
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getPath())) {
                        if (item.getPath().equals(thumbnailBean.getPath())) {
                            selectedThumbnails.remove(item);
                            i--;
                            size--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatch the intent info.
     * @param list selected local ThumbnailBean
     */
    @SuppressLint("CheckResult")
    private void dispatchSelectedFiles(final ArrayList<ThumbnailBean> list) {
        // Does nothing on an empty list. The chain below maps entranceId to the entrance string
        // handed to the editor; ids without a mapping, including 7, 11 and the default -1, give
        // '-1'.
        if (list == null || list.isEmpty()) {
            return;
        }
        String entrance = "-1";
        if (entranceId == 2) {
            entrance = "12";
        } else if (entranceId == 3) {
            entrance = "8";
        } else if (entranceId == 4) {
            entrance = "9";
        } else if (entranceId == 5) {
            entrance = "10";
        } else if (entranceId == 6) {
            entrance = "11";
        } else if (entranceId == 8 || entranceId == 9) {
            entrance = "13";
        } else if (entranceId == 19) {
            entrance = "19";
        } else if (entranceId == 20) {
            entrance = "20";
        } else if (entranceId == 101) {
            entrance = "101";
        } else if (entranceId == 102) {
            entrance = "102";
        } else if (entranceId == 103) {
            entrance = "103";
        }

        // Entrances 7 and 11 merge the selection into the existing edit data and close the picker.
        // Every other entrance replaces the edit data with the selected paths and opens the
        // editor.
        if (entranceId != 7 && entranceId != 11) {
            // Only paths of files that still exist are passed on. If none remain, the user is
            // told, the overlays are hidden, and a new scan refreshes the stale list.
            final List<String> paths = new ArrayList<>();
            for (ThumbnailBean item : list) {
                if (item != null && !TextUtils.isEmpty(item.getPath()) && FileUtils.fileExists(item.getPath())) {
                    paths.add(item.getPath());
                }
            }
            if (paths.isEmpty()) {
                ToastUtils.showToast(this, getString(R.string.video_list_open_file_error));
                loadingView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                VideoListManager.getInstance().searchVideos(new FolderLoadCallback(this), true, this);
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            // observeOn(io) before doOnNext moves initWithPaths off the main thread, and the
            // second observeOn moves the editor launch back to it. The entrance string travels
            // through the chain as the item value.
            io.reactivex.Flowable.just(entrance).observeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnNext(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            VideoEditDataManager.getInstance().initWithPaths(paths);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String entranceValue) throws Exception {
                            ThumbnailBean item = list.get(0);
                            if (item == null) {
                                return;
                            }
                            // Entrance '-1' opens the editor with request 701 and tag '2'. Mapped
                            // entrances use request 104 and pass their own string, and entrance
                            // '12' also forwards material_id and is_magic from this activity's
                            // intent. Either request code later triggers the resync in
                            // onActivityResult. Only the first item's path is passed to start; the
                            // rest reach the editor through initWithPaths.
                            if ("-1".equals(entranceValue)) {
                                Bundle extras = new Bundle();
                                VideoEditActivity.start(VideoListFragmentActivity.this, item.getPath(), "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 701, 0, "2", extras);
                            } else {
                                Bundle extras = new Bundle();
                                if ("12".equals(entranceValue)) {
                                    extras.putLong("material_id", getIntent().getLongExtra("material_id", 0));
                                    extras.putBoolean("is_magic", getIntent().getBooleanExtra("is_magic", false));
                                }
                                VideoEditActivity.start(VideoListFragmentActivity.this, item.getPath(), "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 104, 0, entranceValue, extras);
                            }
                            loadingView.setVisibility(View.GONE);
                            progressView.setVisibility(View.GONE);
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure only the overlays are hidden, so the picker stays open
                            // for another try.
                            if (loadingView != null && progressView != null) {
                                loadingView.setVisibility(View.GONE);
                                progressView.setVisibility(View.GONE);
                            }
                        }
                    });

        } else {
            // Runs addThumbnails on an io thread. curSize is read first so that it is the index of
            // the first new item: with 3 existing items and 2 added, setSelectedIndex(3) selects
            // the first added one. The ClipFlag event carries the boolean that addThumbnails
            // returned, and the picker then closes; an error also closes it.
            io.reactivex.Flowable.just(false)
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<Boolean, Boolean>() {
                        @Override
                        public Boolean apply(Boolean aBoolean) throws Exception {
                            int curSize = VideoEditDataManager.getInstance().getEditItems().size();
                            boolean hasNewVideo = VideoEditDataManager.getInstance().addThumbnails(list);
                            if (hasNewVideo) {
                                //默认选中新添加的素材
                                VideoEditDataManager.getInstance().setSelectedIndex(curSize);
                            }
                            DebugLog.debug(TAG, "map apply hasNewVideo=" + hasNewVideo);
                            return hasNewVideo;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean hasNewVideo) throws Exception {
                            DebugLog.debug(TAG, "subscribe accept hasNewVideo=" + hasNewVideo);
                            loadingView.setVisibility(View.GONE);
                            progressView.setVisibility(View.GONE);
                            EventBusHelper.post(new ClipFlag(hasNewVideo));
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (loadingView != null && progressView != null) {
                                loadingView.setVisibility(View.GONE);
                                progressView.setVisibility(View.GONE);
                                finish();
                            }
                        }
                    });
        }

        // A separate statistics chain runs for every non-empty dispatch, alongside the chains
        // above. It sums getVideoDuration over the list on an io thread, then counts type 4 items
        // as videos and all others as photos, and reports them with the current tab. For example,
        // two type 4 items and one photo report counts 2 and 1 with the sum of all three
        // durations.
        io.reactivex.Observable.just(list).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<ArrayList<ThumbnailBean>, Long>() {
                    @Override
                    public Long apply(ArrayList<ThumbnailBean> thumbnailBeans) throws Exception {
                        long totalDuration = 0;
                        for (int i = 0; i < thumbnailBeans.size(); i++) {
                            totalDuration += thumbnailBeans.get(i).getVideoDuration();
                        }
                        return totalDuration;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long duration) throws Exception {
                        if (duration != null) {
                            int videoCount = 0;
                            int photoCount = 0;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getType() == 4) {
                                    videoCount++;
                                } else {
                                    photoCount++;
                                }
                            }
                            EventTracker.trackSelectNext(pagerAdapter.getCurrentPosition(), videoCount, photoCount, duration);
                        }
                    }
                });
    }

    /**
     * Compress the image and return.
     * @param path image path
     */
    @SuppressLint("CheckResult")
    private void compressImageAndReturn(final String path) {
        // Compresses on an io thread and delivers the result on the main thread. The caller
        // already shows the overlays, and every outcome here ends by finishing the activity.
        io.reactivex.Flowable.just(path).observeOn(io.reactivex.schedulers.Schedulers.io()).map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        try {
                            // Any compress failure yields null, which the chain reports as an error
                            // that finishes without setting a result; success returns the new path
                            // under code 168.
                            return CollageHelper.compressImage(s).getPath();
                        } catch (Throwable tr) {
                            tr.printStackTrace();
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if (result == null) {
                            finish();
                            return;
                        }
                        DebugLog.info(TAG, "图片压缩完成");
                        Intent intent = new Intent();
                        intent.putExtra("key_take_photo_save_path", result);
                        setResult(168, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        finish();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareFinishEvent event) {
        // Closes the picker when the posted event reports finished; events reporting false are
        // ignored.
        if (event.isFinished()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetEntrance(EntranceResetEvent event) {
        // Replaces entranceId for the rest of this activity's life. Photo-only mode and the limit,
        // set in readIntentExtras, are not recomputed.
        entranceId = event.entrance;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDetectFail(HumanBodyPlaceholder event) {
        // Hides the overlays that onClose showed, so the user can pick again once this event
        // arrives.
        progressView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void onLoadStart() {
        // Marks a scan in progress: back is ignored until onVideoListLoaded clears isLoading, the
        // bar is hidden without animation, and the fragments drop their selection.
        // selectedThumbnails itself is kept.
        isLoading = true;
        loadingView.setVisibility(View.VISIBLE);
        ensureBottomBar();
        // Remove bottombar when do loading
        updateBottomBar(false, false);
        if (pagerAdapter != null) {
            pagerAdapter.clearFragmentSelection();
        }
    }

    private void onVideoListLoaded(List<VideoPhotoFolderBean> loadedFolders) {
        // Only a non-empty result replaces folders, so a null or empty result leaves the previous
        // list in place. If folders is still empty, the sort state returns to -1 and the fragments
        // get a null folder. Otherwise a first load moves from -1 to 0, while a later load keeps
        // the current state. Both paths clear isLoading, then updateSortView applies the state.
        if (loadedFolders != null && !loadedFolders.isEmpty()) {
            DebugLog.debug(TAG, "getVideoFinish all.size=" + loadedFolders.get(0).getAllThumbnails().size());
            DebugLog.debug(TAG, "getVideoFinish Video.size=" + loadedFolders.get(0).getVideos().size());
            DebugLog.debug(TAG, "getVideoFinish Photo.size=" + loadedFolders.get(0).getPhotos().size());
            folders = loadedFolders;
            // Folder 0 is pushed first; updateSortView replaces it with the picked folder when the
            // state is 2.
            pagerAdapter.setFolderForFragments(folders.get(0));
            folderAdapter.setFolders(folders);
        }
        if (folders.isEmpty()) {
            lastSortState = -1;
            sortState = -1;
            loadingView.setVisibility(View.GONE);
            folderRecyclerView.setVisibility(View.GONE);
            isLoading = false;
            pagerAdapter.setFolderForFragments(null);
        } else {
            if (sortState == -1) {
                lastSortState = sortState;
                sortState = 0;
            }
            loadingView.setVisibility(View.GONE);
            isLoading = false;
        }
        updateSortView();
        if (!TextUtils.isEmpty(defaultSelectPath)) {
            // The default path is checked on the main thread after a 100 ms delay, and this
            // happens after every completed scan, not only the first.
            WorkerThreads.runOnMainDelayed(() -> selectVideoByPath(defaultSelectPath, true), 100L);
        }
    }

    private void onLoadEnd() {
        // Runs on the scan's onUpdated callback and delegates to selectAllFragments on the pager.
        if (pagerAdapter != null) {
            pagerAdapter.selectAllFragments();
        }
    }

    private void showError(String msg) {
        // Forwards the scan error text to the fragments and shows it as a toast. pagerAdapter is
        // null until initViewPagerAndList runs, so an early error still shows the toast.
        if (pagerAdapter != null) {
            pagerAdapter.reloadFragments(msg);
        }
        ToastUtils.showToast(this, msg);
    }
}
