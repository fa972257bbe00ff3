/*
 * A title bar whose menu button either finishes the hosting activity right away or opens a
 * drop-down popup, depending on a stored preference read once after inflation. The popup offers
 * two items: one finishes the activity, and the other opens a confirm dialog that turns the
 * feature off through RecommendPrefs, reports a stat event and then finishes. Every path that ends
 * the screen goes through dismissAndFinish, which closes the popup before finishing the activity
 * taken from the context.
 */
package com.video.master.function.recommend.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import app.stats.StatReporter;
import app.stats.event.StatEvent;

import com.video.master.application.AppManager;
import com.video.master.remote.dailyrecommend.RecommendPrefs;
import com.zalmevik.video.master.R;

public class RecommendADTitle extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept so the code can find the activity to finish and can build the popup and the dialog.
     */
    private Context context;
    private View menuView;
    private ImageView iconView;
    private PopupWindow popupMenu;

    public RecommendADTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Closes the popup first so it is not left showing while the activity finishes. A context that
     * is not an Activity is treated as a wrapper, and its base context is finished instead.
     */
    private void dismissAndFinish() {
        dismissPopup();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        } else if (context instanceof ContextWrapper) {
            ((Activity) ((ContextWrapper) context).getBaseContext()).finish();
        }
    }

    private void showExitDialog() {
        new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle(R.string.recommend_off_dailog_title)
                .setMessage(R.string.recommend_off_dailog_content)
                .setPositiveButton(R.string.recommend_off_dailog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the turn-off flag before finishing, so the choice lasts beyond
                        // this screen.
                        RecommendPrefs.setTurnOff(true);
                        StatReporter.report(new StatEvent("c000_daily_menu_turn_off"));
                        dismissAndFinish();
                    }
                })
                .setNegativeButton(R.string.recommend_off_dailog_cancel, new DialogInterface.OnClickListener() {
                    // Empty listener: the button only closes the dialog and leaves the setting
                    // unchanged.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    protected void dismissPopup() {
        if (popupMenu != null) {
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
        }
    }

    /**
     * The open event is reported on every call, but the popup is built only on the first call and
     * is reused afterwards with the same listeners.
     */
    protected void showPopupMenu(View menuButton) {
        StatReporter.report(new StatEvent("c000_daily_menu"));
        if (popupMenu == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = layoutInflater.inflate(R.layout.hu, null);

            popupMenu = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable and outside-touchable, with a background set, lets a tap outside the
            // popup or the back key dismiss it.
            popupMenu.setFocusable(true);
            popupMenu.setOutsideTouchable(true);
            popupMenu.setBackgroundDrawable(new BitmapDrawable());
            popupMenu.setContentView(contentView);
            // Replaces the background set two lines above with a fully transparent colour, so only
            // the inflated content is visible.
            popupMenu.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

            contentView.findViewById(R.id.a5x).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAndFinish();
                }
            });

            contentView.findViewById(R.id.a5y).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the dialog opens, so the two never show at the
                    // same time.
                    dismissPopup();
                    showExitDialog();
                }
            });
        }

        popupMenu.showAsDropDown(menuButton, 0, 0);
    }

    /**
     * Returns null until onFinishInflate has run.
     */
    public View getMenuImageLayout() {
        return menuView;
    }

    @Override
    public void onClick(View v) {
        // Only the menu button opens the popup, and this listener is attached to it only when the
        // preference below is false.
        if (v.getId() == R.id.a99) {
            showPopupMenu(v);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) this.findViewById(R.id.a98);
        menuView = this.findViewById(R.id.a99);

        // Read once here; a later change to the preference has no effect until the title is
        // inflated again.
        if (AppManager.getInstance().getPrefStore().getBoolean("key_is_fb_check_identity", false)) {
            iconView.setImageResource(R.drawable.aah);
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAndFinish();
                }
            });
        } else {
            menuView.setOnClickListener(this);
        }
    }
}
