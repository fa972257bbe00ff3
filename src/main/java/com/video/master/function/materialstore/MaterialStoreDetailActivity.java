/*
 * Shows one material from its bean and keeps the download button in step with a
 * MaterialDownloadState. The starting state comes from the disk check first, then from the row's
 * downloading flag and progress, which arrive as intent extras. Taps on the button either start a
 * download through the magic or sticker manager, or, once downloaded, open the gallery list and
 * close. DownloadEvents from the EventBus, matched by material id, move the state forward and set
 * RESULT_OK when a download finishes. The optional VideoPlayer follows the activity's pause,
 * resume and destroy.
 */
package com.video.master.function.materialstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.video.master.application.EventBusHelper;
import com.video.master.function.materialstore.event.DownloadEvent;
import com.video.master.function.materialstore.manager.MagicMaterialManager;
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;
import com.video.master.function.materialstore.report.ShopEventReporter;
import com.video.master.function.materialstore.widget.MPlayerException;
import com.video.master.function.materialstore.widget.SurfaceViewDisplay;
import com.video.master.function.materialstore.widget.VideoPlayer;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.zalmevik.video.master.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One magic paint or sticker: cover (a magic paint's preview video plays over it on tap), name,
 * description and intro, and a button that downloads it or, once downloaded, opens the gallery to
 * use it. The result is RESULT_OK once it was downloaded.
 */
public class MaterialStoreDetailActivity extends AppCompatActivity {
    /**
     * Shared with MaterialStoreActivity.onActivityResult, which checks it to tell this page's
     * result apart.
     */
    public static final int REQUEST_CODE = 0x3E1;

    /**
     * Extra keys written by startForResult and read in onCreate.
     */
    private static final String EXTRA_BEAN = "bean";
    private static final String EXTRA_IS_MAGIC = "is_magic";
    private static final String EXTRA_PROGRESS = "progress";
    private static final String EXTRA_DOWNLOADING = "downloading";

    /**
     * Holds a MagicMaterialBean when isMagic is true and a StickerMaterialBean otherwise; every
     * cast below relies on that pairing.
     */
    private WowHttpModuleResBean<?> bean;
    private boolean isMagic;
    /**
     * Drives both showState and onAction, and is changed by onAction and onEvent.
     */
    private MaterialDownloadState state;
    private MaterialProgressRoundButton actionView;
    private VideoPlayer player;

    /** Opened from a store row; the row's progress and state carry over. */
    public static void startForResult(Activity activity, WowHttpModuleResBean<?> bean, boolean isMagic,
                                      float progress, boolean isDownloading, boolean firstRow) {
        // progress is a fraction from 0 to 1, which onCreate turns into a percent.
        Intent intent = new Intent(activity, MaterialStoreDetailActivity.class)
                .putExtra(EXTRA_BEAN, bean)
                .putExtra(EXTRA_IS_MAGIC, isMagic)
                .putExtra(EXTRA_PROGRESS, progress)
                .putExtra(EXTRA_DOWNLOADING, isDownloading);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Opened from the editor's magic paint list for a paint not yet downloaded. */
    public static void startFromBean(Activity activity, MagicMaterialBean bean, boolean isMagic) {
        // Starts idle at zero progress, as if opened from a row that had not begun downloading.
        startForResult(activity, bean, isMagic, 0, false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra is treated as a magic paint.
        isMagic = getIntent().getBooleanExtra(EXTRA_IS_MAGIC, true);
        bean = getIntent().getParcelableExtra(EXTRA_BEAN);
        // Without a bean there is nothing to show, so the page closes before any layout is set or
        // the EventBus is joined.
        if (bean == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_material_store_detail);
        findViewById(R.id.shop_detail_back_img).setOnClickListener(v -> finish());
        ImageView cover = findViewById(R.id.shop_detail_holder_img);
        ImageView play = findViewById(R.id.shop_detail_play_img);
        TextView extra = findViewById(R.id.shop_detail_extra);
        actionView = findViewById(R.id.shop_detail_download_progress);

        ((TextView) findViewById(R.id.shop_detail_content_title)).setText(bean.getName());
        // A bean whose real type does not match isMagic makes these casts throw
        // ClassCastException.
        String coverUrl = isMagic ? ((MagicMaterialBean) bean).getCoverUrl() : ((StickerMaterialBean) bean).getCoverUrl();
        ((TextView) findViewById(R.id.shop_detail_content)).setText(isMagic
                ? ((MagicMaterialBean) bean).getDetailDesc() : ((StickerMaterialBean) bean).getDetailDesc());
        // The drawable is shown instead when the cover URL fails to load.
        Glide.with(this).load(coverUrl).error(R.drawable.s8).into(cover);
        // Stickers never get a preview URL, so the play button is always hidden for them.
        String videoUrl = isMagic ? ((MagicMaterialBean) bean).getVideoUrl() : null;
        if (isMagic) {
            extra.setText(((MagicMaterialBean) bean).getIntro());
        } else {
            findViewById(R.id.shop_detail_extra_layout).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(videoUrl)) {
            play.setVisibility(View.GONE);
        } else {
            player = new VideoPlayer();
            player.setDisplay(new SurfaceViewDisplay(findViewById(R.id.shop_detail_surfaceview)));
            player.setAutoFit(true);
            // Cover and play button are hidden only after play returns normally; an
            // MPlayerException leaves them visible and shows the network toast.
            play.setOnClickListener(v -> {
                try {
                    player.play(videoUrl);
                    play.setVisibility(View.GONE);
                    cover.setVisibility(View.GONE);
                } catch (MPlayerException e) {
                    Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // A material already on disk counts as finished even if the row reported it as still
        // downloading.
        if (isDownloaded()) {
            state = MaterialDownloadState.DOWNLOAD_FINISH;
        } else if (getIntent().getBooleanExtra(EXTRA_DOWNLOADING, false)) {
            state = MaterialDownloadState.DOWNLOADING;
        } else {
            state = MaterialDownloadState.HAVE_NOT_DOWNLOAD;
        }
        // The row's fraction becomes a percent here and showState divides it back, so 0.42 gives
        // 42 and then 0.42; the cast truncates, so 0.999 shows as 0.99.
        showState((int) (getIntent().getFloatExtra(EXTRA_PROGRESS, 0) * 100));
        actionView.setOnClickListener(v -> onAction());
        // Registered after state and actionView are set, since onEvent uses both.
        EventBusHelper.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player exists only for a magic paint with a preview URL, hence the null checks here
        // and below.
        if (player != null) player.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) player.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Unregistering comes first, so no event reaches the page once the player is being
        // released.
        if (player != null) player.release();
    }

    private boolean isDownloaded() {
        if (isMagic) {
            MagicMaterialBean magic = (MagicMaterialBean) bean;
            // Materials built into the app count as downloaded whatever the manager reports.
            return MagicMaterialManager.getInstance().isMaterialDownloaded(magic) || magic.isInnerMagic();
        }
        StickerMaterialBean sticker = (StickerMaterialBean) bean;
        // The cached sticker file is the sticker dir, then the id as a folder, then the id as a
        // file name; id 12 gives "<sticker dir>12/12" on a system that uses / as separator.
        return StickerMaterialManager.getInstance().isFileCached(StorageUtils.getStickerMaterialDir()
                + sticker.getId() + java.io.File.separator + sticker.getId()) || sticker.isInnerSticker();
    }

    /**
     * percent runs from 0 to 100 and is turned back into the 0 to 1 fraction the button takes.
     */
    private void showState(int percent) {
        if (state == MaterialDownloadState.DOWNLOAD_FINISH) {
            actionView.setFinishedState();
        } else if (state == MaterialDownloadState.DOWNLOADING) {
            actionView.setLoadingState();
            actionView.setProgress(percent / 100f);
        } else {
            actionView.setIdleState();
        }
    }

    private void onAction() {
        // Finished: the gallery list opens with the entrance code, material id and kind as extras,
        // the use is reported and the detail page closes.
        if (state == MaterialDownloadState.DOWNLOAD_FINISH) {
            Intent intent = VideoListFragmentActivity.newIntent(this);
            intent.putExtra("go_through_entrance", 2);
            intent.putExtra("material_id", bean.getId());
            intent.putExtra("is_magic", isMagic);
            startActivity(intent);
            if (isMagic) {
                ShopEventReporter.reportMagicP1Use(bean.getName(), bean.getId());
            } else {
                ShopEventReporter.reportStickerP1Use(bean.getName(), bean.getId());
            }
            finish();
        } else if (state != MaterialDownloadState.DOWNLOADING) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            // Target folder is the kind's material dir followed by the id, and the archive is
            // named after the id string with a .zip suffix.
            String dir = (isMagic ? StorageUtils.getMagicMaterialDir() : StorageUtils.getStickerMaterialDir()) + bean.getId();
            if (isMagic) {
                MagicMaterialBean magic = (MagicMaterialBean) bean;
                MagicMaterialManager.getInstance().downloadMaterial(magic.getMaterialUrl(), dir,
                        magic.getIdString() + ".zip", magic.getId(), magic.getName(), "2");
                ShopEventReporter.reportMagicP1Down(magic.getName(), magic.getId());
            } else {
                StickerMaterialBean sticker = (StickerMaterialBean) bean;
                StickerMaterialManager.getInstance().downloadMaterial(sticker.getMaterialUrl(), dir,
                        sticker.getIdString() + ".zip", sticker.getId());
                ShopEventReporter.reportStickerP1Down(sticker.getName(), sticker.getId());
            }
            // The button switches to downloading at 0 straight away, before the manager posts any
            // DownloadEvent.
            state = MaterialDownloadState.DOWNLOADING;
            showState(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        // Events for other materials are ignored, since every detail page hears every download.
        if (event.getId() != bean.getId()) return;
        // A failure goes back to HAVE_NOT_DOWNLOAD, so the button turns idle again and the next
        // tap retries.
        state = event.getState() == MaterialDownloadState.DOWNLOAD_FAILED ? MaterialDownloadState.HAVE_NOT_DOWNLOAD : event.getState();
        if (event.getState() == MaterialDownloadState.DOWNLOAD_FAILED) {
            Toast.makeText(this, R.string.download_failed_toast, Toast.LENGTH_SHORT).show();
        } else if (event.getState() == MaterialDownloadState.DOWNLOAD_FINISH) {
            // The result is only set here and the page stays open; the store reads it once the
            // user leaves.
            setResult(RESULT_OK);
        }
        // The event's fraction becomes a percent for showState, for example 0.5 to 50.
        showState((int) (event.getProgress() * 100));
    }
}
