/*
 * Shows a non-cancellable guide dialog for the magic video feature and logs its display and the
 * way it is closed. showGuide adds a new instance under a fixed tag. onCreateView inflates the
 * layout, hooks the confirm button and the back key, and disables normal cancelling. onViewCreated
 * logs the show and sets the first-shown flag in MagicConfig, and onStart resizes the window.
 */
package com.video.master.function.joke.guide;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.stats.StatReporter;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.utils.ViewUtils;
import com.zalmevik.video.master.R;

/**
 * 引导弹窗
 */
public class MagicGuideDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    private View contentView;

    /**
     * Button exits report "1" and back-key exits report "2". The trailing "2" identifies this
     * dialog against the face joke guide's "1" under the same event name. It returns true so onKey
     * treats the key as handled.
     */
    private boolean finishWithChoice(boolean ok) {
        if (ok) {
            StatReporter.reportClick("c000_funny_guide_ok", "1", "2");
        } else {
            StatReporter.reportClick("c000_funny_guide_ok", "2", "2");
        }
        dismissAllowingStateLoss();
        return true;
    }

    public static void showGuide(AppCompatActivity activity) {
        final MagicGuideDialog dialog = new MagicGuideDialog();
        activity.getSupportFragmentManager().beginTransaction()
                .add(dialog, "MagicGuideDialog")
                .commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the content view is attached to the dialog window, which happens after
        // this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = inflater.inflate(R.layout.dm, container, false);
        contentView.findViewById(R.id.alz).setOnClickListener(v -> finishWithChoice(true));
        getDialog().setOnKeyListener(this);
        // With cancelling off, back and outside touches no longer close the dialog on their own.
        // Back is routed through onKey so it still closes and is logged.
        setCancelable(false);
        return contentView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Repeats from a held key and the matching key-up are ignored, so a single press
            // closes and logs once.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                return finishWithChoice(false);
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is available only once super.onStart has shown it. The 323 by 480 dp size is
        // converted to device pixels.
        ViewUtils.setDialogSize(getDialog(), DrawUtils.dip2px(323), DrawUtils.dip2px(480));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first display reports "1" and marks the guide shown at once. Later displays report
        // "2".
        if (MagicConfig.isGuideShown()) {
            StatReporter.reportShow("f000_funny_guide_show", "2");
        } else {
            StatReporter.reportShow("f000_funny_guide_show", "1");
            MagicConfig.markGuideShown();
        }
    }
}
