package com.video.master.function.materialstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.zalmevik.video.master.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One magic paint or sticker: cover, name and description, and a button that downloads it or,
 * once downloaded, opens the gallery to use it. The result is RESULT_OK once it was downloaded.
 */
public class MaterialStoreDetailActivity extends AppCompatActivity {
    public static final int REQUEST_CODE = 0x3E1;

    private static final String EXTRA_BEAN = "bean";
    private static final String EXTRA_IS_MAGIC = "is_magic";
    private static final String EXTRA_PROGRESS = "progress";
    private static final String EXTRA_DOWNLOADING = "downloading";

    private WowHttpModuleResBean<?> bean;
    private boolean isMagic;
    private MaterialDownloadState state;
    private TextView actionView;

    /** Opened from a store row; the row's progress and state carry over. */
    public static void startForResult(Activity activity, WowHttpModuleResBean<?> bean, boolean isMagic,
                                      float progress, boolean isDownloading, boolean firstRow) {
        Intent intent = new Intent(activity, MaterialStoreDetailActivity.class)
                .putExtra(EXTRA_BEAN, bean)
                .putExtra(EXTRA_IS_MAGIC, isMagic)
                .putExtra(EXTRA_PROGRESS, progress)
                .putExtra(EXTRA_DOWNLOADING, isDownloading);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Opened from the editor's magic paint list for a paint not yet downloaded. */
    public static void startFromBean(Activity activity, MagicMaterialBean bean, boolean isMagic) {
        startForResult(activity, bean, isMagic, 0, false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMagic = getIntent().getBooleanExtra(EXTRA_IS_MAGIC, true);
        bean = getIntent().getParcelableExtra(EXTRA_BEAN);
        if (bean == null) {
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView cover = new ImageView(this);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        TextView title = new TextView(this);
        TextView desc = new TextView(this);
        actionView = new TextView(this);
        actionView.setGravity(Gravity.CENTER);
        actionView.setBackgroundResource(R.drawable.bl);
        root.addView(cover, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(title);
        root.addView(desc);
        root.addView(actionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        title.setText(bean.getName());
        String coverUrl = isMagic ? ((MagicMaterialBean) bean).getCoverUrl() : ((StickerMaterialBean) bean).getCoverUrl();
        desc.setText(isMagic ? ((MagicMaterialBean) bean).getDetailDesc() : ((StickerMaterialBean) bean).getDetailDesc());
        Glide.with(this).load(coverUrl).error(R.drawable.s8).into(cover);

        if (isDownloaded()) {
            state = MaterialDownloadState.DOWNLOAD_FINISH;
        } else if (getIntent().getBooleanExtra(EXTRA_DOWNLOADING, false)) {
            state = MaterialDownloadState.DOWNLOADING;
        } else {
            state = MaterialDownloadState.HAVE_NOT_DOWNLOAD;
        }
        showState((int) (getIntent().getFloatExtra(EXTRA_PROGRESS, 0) * 100));
        actionView.setOnClickListener(v -> onAction());
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    private boolean isDownloaded() {
        if (isMagic) {
            MagicMaterialBean magic = (MagicMaterialBean) bean;
            return MagicMaterialManager.getInstance().isMaterialDownloaded(magic) || magic.isInnerMagic();
        }
        StickerMaterialBean sticker = (StickerMaterialBean) bean;
        return StickerMaterialManager.getInstance().isFileCached(StorageUtils.getStickerMaterialDir()
                + sticker.getId() + java.io.File.separator + sticker.getId()) || sticker.isInnerSticker();
    }

    private void showState(int percent) {
        if (state == MaterialDownloadState.DOWNLOAD_FINISH) {
            actionView.setText(R.string.material_store_use);
        } else if (state == MaterialDownloadState.DOWNLOADING) {
            actionView.setText(getString(R.string.material_store_download_progress, percent));
        } else {
            actionView.setText(R.string.choose_emoji_download_text);
        }
    }

    private void onAction() {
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
            state = MaterialDownloadState.DOWNLOADING;
            showState(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        if (event.getId() != bean.getId()) return;
        state = event.getState() == MaterialDownloadState.DOWNLOAD_FAILED ? MaterialDownloadState.HAVE_NOT_DOWNLOAD : event.getState();
        if (event.getState() == MaterialDownloadState.DOWNLOAD_FAILED) {
            Toast.makeText(this, R.string.download_failed_toast, Toast.LENGTH_SHORT).show();
        } else if (event.getState() == MaterialDownloadState.DOWNLOAD_FINISH) {
            setResult(RESULT_OK);
        }
        showState((int) (event.getProgress() * 100));
    }
}
