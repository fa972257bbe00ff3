/*
 * Builds and shows a bottom-sheet dialog listing the apps that can receive a video, and starts the
 * chosen app with the video attached. showShareDialog turns a VideoInfo into ShareSource entries
 * and hands them to ShareAdapter in a three-column grid; it also wires the sheet's state
 * callbacks. On click, each grid cell, bound through ShareViewHolder, builds an ACTION_SEND intent
 * and reports the share through ShareReporter. The static dialog field and the static set of
 * activity keys are shared by all calls. That set blocks a second dialog for an activity until a
 * dismissal empties it.
 */
package com.video.master.function.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.bean.VideoInfo;
import com.video.master.function.edit.download.VideoThemeManager;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.utils.ShareUris;
import com.zalmevik.video.master.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

public class ShareDialog {


    /**
     * Holds the most recently created dialog; each call replaces it, and the state callback
     * dismisses whatever dialog this holds at that moment.
     */
    private static BottomSheetDialog bottomSheetDialog;
    // 防止同一个 Activity 重复弹出
    private static HashSet<String> sharingActivities = new HashSet<>();

    public static void showShareDialog(final Activity activity, final VideoInfo videoBean) {
        if (activity == null) {
            return;
        }
        // Activities are keyed by their toString value, so a repeat call from the same activity
        // instance returns here while its key is still stored.
        if (sharingActivities.contains(activity.toString())) {
            return;
        }
        sharingActivities.add(activity.toString());

        final WeakReference<Activity> activityHolder = new WeakReference<>(activity);
        // ShareSource receives the application context, not the activity, for the package query.
        final ShareSource shareSource = new ShareSource(activityHolder.get().getApplicationContext(), videoBean);

        bottomSheetDialog = new BottomSheetDialog(activityHolder.get());
        View view = View.inflate(activityHolder.get(), R.layout.l4, null);
        AppBarLayout appBarLayout=view.findViewById(R.id.hv);
        RecyclerView recyclerView = view.findViewById(R.id.a9b);
        // Three columns per row; the adapter gets the list ShareSource built, with its excluded
        // packages already removed.
        recyclerView.setLayoutManager(new GridLayoutManager(activityHolder.get(), 3));
        recyclerView.setAdapter(new ShareAdapter(activityHolder.get(),shareSource.getShareInfos()));
        bottomSheetDialog.setContentView(view);
        // The sheet's parent container exists only after setContentView, so the behavior can be
        // fetched only after that call.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(WowApplication.getApp().getResources().getDimensionPixelSize(R.dimen.nj));
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Elevation needs API 21; the app bar gets a shadow only while the sheet is fully
                // expanded and none in any other state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        appBarLayout.setElevation(5);
                    } else {
                        appBarLayout.setElevation(0);
                    }
                }

                // Swiping the sheet fully down hides it, and dismissing here makes that hide also
                // end the dialog and run the dismiss listener.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.dismiss();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The whole set is emptied, not just this activity's key, so after any dismissal
                // every activity may open a dialog again.
                sharingActivities.clear();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Binds one share target per cell, using a package manager from the application context to
     * load each target's icon and label.
     */
    private static class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder> {

        private Activity activity;
        private ArrayList<ShareSource.ShareInfo> shareInfos;
        private PackageManager packageManager;

        public ShareAdapter(Activity activity, ArrayList<ShareSource.ShareInfo> shareInfos) {
            super();
            this.activity = activity;
            this.shareInfos = shareInfos;
            this.packageManager = activity.getApplicationContext().getPackageManager();
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ShareViewHolder shareViewHolder = new ShareViewHolder(LayoutInflater.from(activity).inflate(R.layout.fx, parent, false));
            return shareViewHolder;
        }

        @Override
        public int getItemCount() {
            return shareInfos.size();
        }

        /**
         * Reports the share against the currently selected video theme, and sends nothing when no
         * theme is selected.
         */
        private void reportThemeShare() {
            VideoThemeItemBean themeItemBean = VideoThemeManager.getInstance().getSelectedTheme();
            if (themeItemBean != null) {
                ShareReporter.reportThemeShare(themeItemBean.getId(), themeItemBean.getName());
            }
        }

        @Override
        public void onBindViewHolder(ShareViewHolder holder, int position) {
            // Icon and label are loaded again on every bind.
            holder.iconView.setImageDrawable(shareInfos.get(position).resolveInfo.loadIcon(packageManager));
            holder.labelView.setText(shareInfos.get(position).resolveInfo.loadLabel(packageManager));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh intent is built for each click, and every target receives the same
                    // text extra from a string resource.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    final ShareSource.ShareInfo shareInfo = shareInfos.get(position);
                    intent.putExtra(Intent.EXTRA_TEXT,
                            activity.getResources().getString(R.string.share_text));

                    if (activity == null) {
                        return;
                    }
                    // One exact package name takes the asynchronous path: the intent is completed
                    // and started only when prepareShareUri calls onUriReady, and onError or
                    // onCancel leave the click with no effect.
                    if (shareInfo.resolveInfo.activityInfo.packageName.equals("com.ss.android.ugc.aweme")) {
                        ShareUris.prepareShareUri(activity, shareInfo.postBean.getPath(), new ShareUris.UriCallback() {
                            @Override
                            public void onUriReady(Uri shareUri) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
                                // setClassName names the exact activity found by the query, so the
                                // system starts it directly instead of offering a choice.
                                intent.setClassName(shareInfo.resolveInfo.activityInfo.packageName, shareInfo.resolveInfo.activityInfo.name);
                                if (activity != null) {
                                    activity.startActivity(intent);
                                    // Reporting runs only after startActivity returns, using the
                                    // package set on the intent and the label shown in the grid.
                                    ShareReporter.reportSaveShareByApp(intent.getPackage(), shareInfos.get(position).resolveInfo.loadLabel(packageManager).toString());
                                    reportThemeShare();
                                }
                            }

                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onCancel() {


                            }
                        });
                    } else {
                        // Every other target gets its URI synchronously and then follows the same
                        // steps as the callback above.
                        Uri uri = ShareUris.getShareUri(activity, shareInfo.postBean.getPath());
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
                        intent.setClassName(shareInfo.resolveInfo.activityInfo.packageName, shareInfo.resolveInfo.activityInfo.name);
                        if (activity != null) {
                            activity.startActivity(intent);
                            ShareReporter.reportSaveShareByApp(intent.getPackage(), shareInfos.get(position).resolveInfo.loadLabel(packageManager).toString());
                            reportThemeShare();
                        }
                    }

                }
            });
        }


    }

    private static class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView labelView;
        View container;

        ShareViewHolder(View itemView) {
            super(itemView);
            // Label and icon views are looked up once per holder, and the whole item view acts as
            // the click target.
            labelView = itemView.findViewById(R.id.y4);
            iconView = itemView.findViewById(R.id.xy);
            container = itemView;
        }
    }
}
