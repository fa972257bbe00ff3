/*
 * Landscape screen that pairs a material list fragment with a detail fragment and, as their
 * listener, turns list clicks into shooting or downloading. A click stores the bean and asks
 * SuperPowerPermissionHelper for permissions. When requestAllPermissions returns true,
 * shootOrDownload opens SuperShotActivity with the shot folders found by
 * SuperPowerMaterialManager, or starts the material download. When the shot screen returns result
 * code 100, the material's files are deleted off the main thread and the detail view is refreshed.
 * The activity registers on the event bus in onCreate and unregisters in onDestroy.
 */
package com.video.master.function.superpower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.video.master.application.EventBusHelper;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.base.fragment.FragmentHost;
import com.video.master.function.edit.resolution.EditShareFinishEvent;
import com.video.master.function.shot.supershot.SuperShotActivity;
import com.video.master.function.shot.supershot.SuperShotPathBean;
import com.video.master.function.superpower.bean.SuperPowerBean;
import com.video.master.function.superpower.list.SuperPowerListFragment;
import com.video.master.function.superpower.view.SuperDownloadView;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuperPowerStoreActivity extends BaseFragmentActivity implements
        SuperPowerListFragment.OnDetailRefreshListener, SuperDownloadView.SuperClickListener, CancelAdapt {

    private String logTag = "PowerDetailActivity";
    /**
     * Read from the Super_InnerID extra; -1 when the extra is absent or the screen was opened
     * through createIntent.
     */
    private long superId;
    /**
     * Row last bound by onDetailRefresh, 0 before any refresh; passed with each download so every
     * MaterialProgressEvent carries it.
     */
    private int position;
    /**
     * Bean from the last item click, kept for shootOrDownload and for result handling in
     * onActivityResult.
     */
    private SuperPowerBean selectedBean;

    private SuperPowerPermissionHelper lifecycleHelper;

    /**
     * Reports the entry event and then builds the intent with no preselected id;
     * createIntentWithId adds its own list-show event, so both are reported.
     */
    public static Intent createIntent(Context context) {
        SuperPowerReporter.reportEvent("c000_hp_super_ent");
        return createIntentWithId(context, -1);
    }

    public static Intent createIntentWithId(Context context, long superId) {
        SuperPowerReporter.reportEvent("f000_super_list_show");
        Intent intent = new Intent(context, SuperPowerStoreActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("Super_InnerID", superId);
        return intent;
    }

    @Override
    protected FragmentHost createNavigator() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);

        lifecycleHelper = new SuperPowerPermissionHelper(this);
        Intent intent = getIntent();
        superId = intent.getLongExtra("Super_InnerID", -1);

        DebugLog.error(logTag, "onCreate superId=" + superId);
        setContentView(R.layout.b9);

        // Both fragments come from the inflated layout, so these lookups only work after
        // setContentView.
        detailFragment = (SuperPowerDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.be);
        SuperPowerListFragment listFragment = (SuperPowerListFragment)
                getSupportFragmentManager().findFragmentById(R.id.bf);

    }

    @Override
    public void onStartDownload(SuperPowerBean bean) {
    }

    @Override
    public void onWaitDownload(SuperPowerBean bean) {
        if (bean != null) {
            SuperPowerReporter.reportEventWithValue("c000_super_dlfx", bean.getName(), bean.getId());
            SuperPowerMaterialManager.getInstance().downloadMaterial(bean, bean.getId(), position);
        }
    }

    private View hideView;
    @Override
    public void onDownloadFailed(String code) {
    }
    /**
     * Deletes the bean's material folder on the io scheduler. Then, on the main thread and only if
     * hideView is set, it hides and disables hideView and rebinds the detail fragment to the same
     * bean.
     */
    private void downloadThenShow(SuperPowerBean bean) {
        Flowable.just(bean)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<SuperPowerBean, Boolean>() {
                    @Override
                    public Boolean apply(SuperPowerBean bean) throws Exception {
                        if (bean != null) {
                            DebugLog.error(logTag, "onShotInitFailed name=" + bean.getName());
                            SuperPowerMaterialManager.getInstance().deleteMaterial(bean);
                            return true;
                        }
                        return false;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (hideView != null) {
                            hideView.setClickable(false);
                            hideView.setVisibility(View.GONE);
                            onDetailRefresh(position, bean);
                        }
                    }
                });
    }

    @Override
    public void onDetailRefresh(int position, SuperPowerBean bean) {
        // position only changes when a detail fragment exists to bind it.
        if (detailFragment != null) {
            this.position = position;
            detailFragment.bindSuperPower(position, bean);
        }
    }

    @Override
    public void onItemClick(SuperPowerBean bean) {
        if (bean == null) {
            return;
        }
        selectedBean = bean;
        // The bean is stored first so shootOrDownload, which is public, can still act on it after
        // a permission prompt; if requestAllPermissions returns false, nothing more happens here.
        if (!lifecycleHelper.requestAllPermissions()) {
            return;
        }
        shootOrDownload();
    }

    public long getSuperId() {
        return superId;
    }

    /**
     * With no shot folders on disk the material is downloaded; otherwise the
     * shooting screen opens with every shot path found.
     */
    public void shootOrDownload() {
        if (selectedBean == null) {
            return;
        }
        List<SuperShotPathBean> superPowerBeans = SuperPowerMaterialManager.getInstance().getShotPaths(selectedBean);
        if (superPowerBeans == null || superPowerBeans.isEmpty()) {
            onWaitDownload(selectedBean);
        } else {
            Intent intent = new Intent(this, SuperShotActivity.class);
            // The cast holds because getShotPaths always builds an ArrayList.
            intent.putParcelableArrayListExtra("SuperShotPathBean", (ArrayList<SuperShotPathBean>) superPowerBeans);
            // Request code 0; onActivityResult looks only at the result code.
            startActivityForResult(intent, 0);
            SuperPowerReporter.reportEventWithValue("c000_super_list_shoot", selectedBean.getName(), selectedBean.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Permission status is reported for every returning activity, before the result code is
        // checked.
        if (lifecycleHelper != null) {
            lifecycleHelper.reportPermissionStatus();
        }

        // Result code 100 from the shot screen triggers removal of the selected material's files
        // and a detail refresh.
        if (resultCode == 100 && selectedBean != null) {
            downloadThenShow(selectedBean);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while hideView is showing.
        if (hideView != null && hideView.getVisibility() == View.VISIBLE) {
            return;
        }
        SuperPowerReporter.reportEvent("c000_super_list_back");
        // Result 172 is set before finishing so the calling activity receives it.
        setResult(172);
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DebugLog.error(logTag, "onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.error(logTag, "onSaveInstanceState");
    }

    SuperPowerDetailFragment detailFragment;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DebugLog.error(logTag, "landscape");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DebugLog.error(logTag, "portrait");
        }
        // The detail fragment rescales its video after each orientation change.
        if (detailFragment != null) {
            detailFragment.resetVideoRatio();
        }
    }

    @Override
    protected void onResume() {
        // Forces landscape before super.onResume; the check avoids requesting it again when the
        // screen is already landscape.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper sees the grant results.
        if (lifecycleHelper != null) {
            lifecycleHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBusHelper.unregister(this);

        // Tells the helper to clear its activity as the screen is destroyed.
        if (lifecycleHelper != null) {
            lifecycleHelper.clearActivity();
        }
    }

    /**
     * Main-thread handler for EditShareFinishEvent; its body does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareFinishEvent resourceBean) {
    }
}
