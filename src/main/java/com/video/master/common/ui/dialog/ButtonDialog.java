/*
 * Confirm/cancel dialog whose body comes from subclasses. The constructor builds the shared
 * layout, asks fillContent to fill the content area, and wires the confirm, cancel and optional
 * close views to onClick. A click records the choice in confirmed, notifies the ButtonCallback
 * and, with autoDismiss, dismisses. onDismiss then reports confirmed to the ResultCallback and
 * clears it. The text setters work any time after construction, since the views exist by then.
 */
package com.video.master.common.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.video.master.R;

public abstract class ButtonDialog extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    protected ButtonCallback buttonCallback;
    protected RelativeLayout actionLayout;
    protected RelativeLayout contentLayout;
    protected TextView messageView;
    protected TextView confirmView;
    protected TextView cancelView;
    private View closeView;
    /**
     * Told the outcome once per dismissal by onDismiss; when null, nobody hears the outcome.
     */
    protected ResultCallback resultCallback = null;
    /**
     * True only between a confirm click and the next dismissal, because onDismiss resets it to
     * false.
     */
    protected boolean confirmed = false;
    /**
     * When false, confirm and cancel clicks only notify buttonCallback, and the caller must
     * dismiss the dialog itself.
     */
    protected boolean autoDismiss = true;

    /**
     * Called from the constructor before subclass field initializers run, so subclass fields
     * assigned here must be declared without initializers, or they are overwritten afterwards.
     */
    protected abstract void fillContent(RelativeLayout relativeLayout);

    public ButtonDialog(Activity activity) {
        this(activity, true);
    }

    /**
     * Set in the constructor before initViews, which reads it to decide whether the close view
     * listens for clicks.
     */
    private boolean showClose = false;

    protected void initViews(Activity activity) {
        setContentView(R.layout.c7);
        this.closeView = findViewById(R.id.hg);
        this.messageView = findViewById(R.id.hf);
        findViewById(R.id.hd);
        this.confirmView = findViewById(R.id.hb);
        this.cancelView = findViewById(R.id.ha);
        this.contentLayout = findViewById(R.id.hc);
        this.actionLayout = findViewById(R.id.he);
        // Runs after the shared views are found, so subclasses can already reach them.
        fillContent(this.contentLayout);
        setOnDismissListener(this);
        this.confirmView.setOnClickListener(this);
        this.cancelView.setOnClickListener(this);
        if (this.showClose) {
            this.closeView.setOnClickListener(this);
        }
        // The listener makes the action area consume taps; onClick has no branch for it, so such
        // taps do nothing else.
        this.actionLayout.setOnClickListener(this);
        setCancelText(R.string.cancel);
        // The window fills the screen in both directions.
        setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void hideCancel() {
        this.cancelView.setVisibility(View.GONE);
    }

    public void setCancelText(int resId) {
        if (this.cancelView != null) {
            this.cancelView.setText(loadString(resId));
        }
    }

    public void setCancelText(String text) {
        this.cancelView.setText(text);
    }

    public void setConfirmText(int resId) {
        if (this.confirmView != null) {
            this.confirmView.setText(loadString(resId));
        }
    }

    public void setConfirmText(String text) {
        this.confirmView.setText(text);
    }

    public void setConfirmTextColor(int color) {
        this.confirmView.setTextColor(color);
    }

    public void setButtonCallback(ButtonCallback buttonCallback) {
        this.buttonCallback = buttonCallback;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setMessage(int resId) {
        this.messageView.setText(loadString(resId));
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    @Override
    public void onBackPressed() {
        // When the dialog is cancelable, the base handling cancels and so dismisses it, leaving
        // confirmed false for onDismiss; onBack is notified afterwards.
        super.onBackPressed();
        if (this.buttonCallback != null) {
            this.buttonCallback.onBack();
        }
    }

    @Override
    public void onClick(View view) {
        // Example: with autoDismiss true, a confirm tap sets confirmed, calls onConfirm and
        // dismisses; onDismiss then reports true and resets the flag to false.
        if (view.equals(this.confirmView)) {
            this.confirmed = true;
            if (this.buttonCallback != null) {
                this.buttonCallback.onConfirm();
            }
            if (this.autoDismiss) {
                dismiss();
            }
        } else if (view.equals(this.cancelView)) {
            this.confirmed = false;
            if (this.buttonCallback != null) {
                this.buttonCallback.onCancel();
            }
            if (this.autoDismiss) {
                dismiss();
            }
        } else if (view.equals(this.closeView) && this.showClose) {
            this.confirmed = false;
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (this.resultCallback != null) {
            this.resultCallback.onResult(this.confirmed);
        }
        // Clearing here makes a reshown dialog start unconfirmed.
        this.confirmed = false;
    }

    @Override
    public void show() {
        // Showing is skipped when the activity is null or destroyed, since such an activity has no
        // window to attach to.
        if (!(activity == null || activity.isDestroyed())) {
            super.show();
        }
    }

    public ButtonDialog(Activity activity, boolean showClose) {
        // showClose doubles as the cancel-on-outside-touch flag passed to BaseDialog, and theme
        // R.style.ro replaces BaseDialog's default.
        super(activity, R.style.ro, showClose);
        this.showClose = showClose;
        initViews(activity);
    }

    public interface ButtonCallback {
        void onBack();

        void onCancel();

        void onConfirm();
    }

    public interface ResultCallback {
        void onResult(boolean confirmed);
    }
}
