/*
 * Lets the fragments of the magic video screen reach shared state through the MagicVideoHost
 * getters and drives the top bar. onCreate reads the theme id and body data from the intent, gets
 * both view models from a ViewModelProvider, looks up the views and creates the playback bar,
 * exporter and page controller. Only then are the fragments created, so every getter already has
 * its value. The save and edit buttons go through the exporter, and back is ignored while it
 * writes. setProcessing and setGuideVisible let the fragments switch the buttons and the guide.
 */
package com.video.master.function.magicvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.video.master.base.activity.BaseActivity;
import com.video.master.function.magicvideo.base.MagicPage;
import com.video.master.function.magicvideo.base.MagicVideoFragmentBase;
import com.video.master.function.magicvideo.base.MagicVideoHost;
import com.video.master.function.magicvideo.base.MagicVideoPageController;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.manager.MagicVideoListRepository;
import com.video.master.function.magicvideo.tensorflow.HumanBodyData;
import com.video.master.function.magicvideo.theme.MagicThemeSelectFragment;
import com.video.master.function.magicvideo.video.MagicVideoExporter;
import com.video.master.function.magicvideo.video.MagicVideoFragment;
import com.video.master.function.magicvideo.video.MagicVideoPlaybackBar;
import com.video.master.function.magicvideo.viewmodel.MagicVideoStateViewModel;
import com.video.master.function.magicvideo.viewmodel.MagicVideoThemeViewModel;
import com.zalmevik.video.master.R;

import java.util.List;

/**
 * Magic video screen: the segmented photo of the picker plays under the chosen theme. Hosts the
 * theme list (MagicThemeSelectFragment) and the player (MagicVideoFragment); its top bar saves the
 * result to the share screen or opens it in the editor through MagicVideoExporter.
 */
public class MagicVideoActivity extends BaseActivity implements MagicVideoHost, View.OnClickListener {
    /**
     * Intent extra keys, written by start and read under the same names in onCreate.
     */
    private static final String KEY_MAGIC_ID = "key_click_from_magic_id";
    private static final String KEY_HUMAN_BODY = "key_human_body_data";

    /**
     * Theme id passed in by the picker, returned by getCurrentMagicId until the theme view model
     * holds a selection.
     */
    private int initialMagicId;
    private HumanBodyData humanBodyData;
    private MagicVideoThemeViewModel themeViewModel;
    private MagicVideoStateViewModel stateViewModel;
    private MagicVideoPlaybackBar playbackBar;
    private MagicVideoPageController pageController;
    private MagicVideoExporter exporter;
    private ConstraintLayout containerLayout;
    private View guideView;
    private View editButton;
    private View saveButton;

    /**
     * The magic id and body data travel as intent extras, so HumanBodyData must be Parcelable for
     * putExtra to accept it.
     */
    public static void start(Context context, int magicId, HumanBodyData data) {
        Intent intent = new Intent(context, MagicVideoActivity.class);
        intent.putExtra(KEY_MAGIC_ID, magicId);
        intent.putExtra(KEY_HUMAN_BODY, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the extra is missing.
        initialMagicId = getIntent().getIntExtra(KEY_MAGIC_ID, 0);
        // Null when the caller passed no body data, and getHumanBodyData then returns null too.
        humanBodyData = getIntent().getParcelableExtra(KEY_HUMAN_BODY);
        // The fragments read the view models and the playback bar when they are created.
        themeViewModel = new ViewModelProvider(this).get(MagicVideoThemeViewModel.class);
        stateViewModel = new ViewModelProvider(this).get(MagicVideoStateViewModel.class);
        setContentView(R.layout.activity_magic_video);
        containerLayout = findViewById(R.id.magic_container);
        guideView = findViewById(R.id.magic_guide);
        editButton = findViewById(R.id.magic_edit);
        saveButton = findViewById(R.id.magic_save);
        findViewById(R.id.magic_back).setOnClickListener(this);
        editButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        playbackBar = new MagicVideoPlaybackBar(this);
        exporter = new MagicVideoExporter(this);
        pageController = new MagicVideoPageController(this);
        // Runs last, after all fields the host getters return have been assigned.
        pageController.initFragments();
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id because one listener serves all three buttons.
        int id = view.getId();
        if (id == R.id.magic_back) {
            onBackPressed();
        } else if (id == R.id.magic_edit) {
            exporter.startEditFlow();
        } else if (id == R.id.magic_save) {
            exporter.onExportClicked();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving while the file is written would lose it.
        if (exporter.isExporting()) {
            // Returning without calling super swallows the back press, so the activity stays open
            // until the export ends.
            return;
        }
        super.onBackPressed();
    }

    @Override
    public MagicVideoActivity getLifecycleOwner() {
        return this;
    }

    @Override
    public ConstraintLayout getContainerLayout() {
        return containerLayout;
    }

    @Override
    public MagicVideoFragmentBase getFragmentActions() {
        // Looks the fragment up on each call rather than keeping a reference, so the instance the
        // controller currently holds is returned.
        return pageController.findFragment(MagicVideoFragment.class);
    }

    /**
     * The selected theme, or the one the picker was opened for until a theme is selected.
     */
    @Override
    public int getCurrentMagicId() {
        // getValue() stays null until the view model has been given a selection, which is what
        // makes the fallback below apply.
        MagicVideoListData selected = themeViewModel.getSelectedData().getValue();
        return selected != null ? selected.getMagicId() : initialMagicId;
    }

    @Override
    public HumanBodyData getHumanBodyData() {
        return humanBodyData;
    }

    @Override
    public List<MagicVideoListData> getListData() {
        // Read from the repository singleton on every call.
        return MagicVideoListRepository.getInstance().getItems();
    }

    @Override
    public MagicPage getPageSelector() {
        return pageController.findFragment(MagicThemeSelectFragment.class);
    }

    @Override
    public MagicVideoPlaybackBar getVideoController() {
        return playbackBar;
    }

    @Override
    public MagicVideoStateViewModel getStateViewModel() {
        return stateViewModel;
    }

    @Override
    public MagicVideoThemeViewModel getThemeViewModel() {
        return themeViewModel;
    }

    @Override
    public void setGuideVisible(boolean isVisible) {
        // GONE, unlike INVISIBLE, also gives up the guide's layout space while hidden.
        guideView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * While a theme is being composed the result cannot be saved or edited.
     */
    @Override
    public void setProcessing(boolean isProcessing) {
        // Both buttons follow the same flag, so neither can start an export or the editor while a
        // theme is composed.
        editButton.setEnabled(!isProcessing);
        saveButton.setEnabled(!isProcessing);
    }
}
