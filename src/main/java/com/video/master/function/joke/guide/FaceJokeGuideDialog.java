/*
 * Shows a non-cancellable guide dialog for the face joke feature and reports how often it appears
 * and how the user leaves it. showGuide adds a fresh instance by tag. onCreateView inflates the
 * layout and wires the button and the back key. onViewCreated logs the show and records the first
 * display, and onStart sizes the window. Both exits go through finishWithChoice, which logs the
 * choice and dismisses.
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
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.utils.ViewUtils;
import com.zalmevik.video.master.R;

/**
 * 引导弹窗
 */
public class FaceJokeGuideDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    private View contentView;

    /**
     * Reports "1" for the button and "2" for the back key. The last argument "1" sets this dialog
     * apart from MagicGuideDialog, which sends "2". It always returns true, so onKey can pass it
     * back as "event consumed".
     */
    private boolean finishWithChoice(boolean ok) {
        if (ok) {
            StatReporter.reportClick("c000_funny_guide_ok", "1", "1");
        } else {
            StatReporter.reportClick("c000_funny_guide_ok", "2", "1");
        }
        dismissAllowingStateLoss();
        return true;
    }

    public static void showGuide(AppCompatActivity activity) {
        final FaceJokeGuideDialog dialog = new FaceJokeGuideDialog();
        activity.getSupportFragmentManager().beginTransaction()
                .add(dialog, "FaceJokeGuideDialog")
                .commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, and that happens
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = inflater.inflate(R.layout.dh, container, false);
        contentView.findViewById(R.id.alz).setOnClickListener(v -> finishWithChoice(true));
        getDialog().setOnKeyListener(this);
        // Turns off the dialog's own back and outside-touch cancelling, so the only ways out are
        // the button and the key listener, and both log a choice.
        setCancelable(false);
        return contentView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first down event counts. A held key sends repeats and the key-up falls
            // through to false, so one press logs exactly one choice.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                return finishWithChoice(false);
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has shown the dialog, so its window exists to be resized. The
        // 323 by 480 dp size is converted to pixels for the device density.
        ViewUtils.setDialogSize(getDialog(), DrawUtils.dip2px(323), DrawUtils.dip2px(480));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The show event sends "1" on first display and "2" afterwards. The flag is set here, when
        // the view is built, whether or not the user then confirms.
        if (FaceJokeResources.hasShownGuidePage()) {
            StatReporter.reportShow("f000_funny_guide_show", "2");
        } else {
            StatReporter.reportShow("f000_funny_guide_show", "1");
            FaceJokeResources.markGuidePageShown();
        }
    }
}
