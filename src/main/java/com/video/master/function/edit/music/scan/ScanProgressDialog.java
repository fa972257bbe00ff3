/*
 * Modal waiting dialog for a music scan: show() resets it and starts a looping loading animation,
 * setFoundCount updates the bold count text, and markSwitchAnim asks for the finished state. The
 * switch waits for the loading loop's next repeat, where the loop is stopped and a one-shot done
 * animation plays. When that ends, the cancel button turns into a done button and the dialog
 * becomes dismissible. The isSwitchAnim flag links these steps and also decides, on dismiss,
 * whether a finished or a cancelled scan is reported with the last count.
 */
package com.video.master.function.edit.music.scan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

/**
 * 扫描中的等待界面.
 */

public class ScanProgressDialog extends Dialog {
    private TextView cancelButton;
    private TextView countText;
    private LottieAnimationView loadingView, doneView;
    /**
     * Set by markSwitchAnim and cleared by show() and by the loading animation's start; it drives
     * the animation swap, whether the cancel listener fires and which event dismiss() reports.
     */
    private boolean isSwitchAnim = false;
    private View.OnClickListener cancelListener;
    /**
     * Last count passed to setFoundCount, sent with the dismiss report.
     */
    private int foundCount = 0;

    public ScanProgressDialog(@NonNull Context context,
                              boolean cancelable, @Nullable View.OnClickListener cancelListener) {
        super(context, R.style.ro);
        // show() forces cancelable back to false, so this value only lasts until the first show.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        this.cancelListener = cancelListener;
        initViews();
    }


    /**
     * 设置加载动画和完成动画的监听，需要切换时在加载动画重复的时机换成完成动画.
     */
    private void setupAnimationListeners() {
        loadingView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                DebugLog.verbose("ScanProgressDialog", "LottieActivity onAnimationCancel");

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                DebugLog.verbose("ScanProgressDialog", "LottieActivity mLottieProgress onAnimationEnd");

            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                DebugLog.verbose("ScanProgressDialog", "LottieActivity onAnimationPause");

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                DebugLog.verbose("ScanProgressDialog", "LottieActivity onAnimationRepeat mIsSwitchAnim=" + isSwitchAnim);
                // Swapping only at a repeat lets the infinite loading loop finish a full cycle
                // before the done animation appears; a mark set mid-cycle waits for the next cycle
                // boundary.
                if (isSwitchAnim) {
                    loadingView.cancelAnimation();
                    loadingView.setVisibility(View.INVISIBLE);
                    doneView.setVisibility(View.VISIBLE);
                    doneView.playAnimation();
                }
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                DebugLog.verbose("ScanProgressDialog", "LottieActivity onAnimationResume");

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Because a start clears the flag, a mark made before the loading animation starts
                // is lost.
                isSwitchAnim = false;
                DebugLog.verbose("ScanProgressDialog", "LottieActivity onAnimationStart");

            }
        });
        doneView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLog.verbose("ScanProgressDialog", "LottieActivity mLottieDone onAnimationEnd");
                // The done animation plays once, so its end is the point where the dialog becomes
                // closable.
                showDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
    }


    private void stopLoading() {
        loadingView.cancelAnimation();
    }


    /**
     * 初始化相关view.
     */
    private void initViews() {
        setContentView(R.layout.c6);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        cancelButton = (TextView) findViewById(R.id.fd);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog, which sends the report; the listener runs only
                // while the scan has not been marked finished, so tapping the button in its done
                // state just closes.
                cancel();
                if (!isSwitchAnim && cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        countText = (TextView) findViewById(R.id.fh);
        loadingView = (LottieAnimationView) findViewById(R.id.fg);
        loadingView.setImageAssetsFolder("images/");
        loadingView.setAnimation("loading.json");
        // The loop never ends by itself; the repeat callback is the hook for the swap.
        loadingView.setRepeatCount(ValueAnimator.INFINITE);
        loadingView.setRepeatMode(ValueAnimator.RESTART);


        doneView = (LottieAnimationView) findViewById(R.id.fe);
        doneView.setImageAssetsFolder("images/");
        doneView.setAnimation("ok.json");
        doneView.setRepeatMode(ValueAnimator.RESTART);
        // No repeats, so onAnimationEnd fires after one play.
        doneView.setRepeatCount(0);
        doneView.setSpeed(1f);
        doneView.setVisibility(View.INVISIBLE);
        setupAnimationListeners();
    }


    /**
     * 切换为完成状态，允许关闭.
     */
    private void showDone() {
        cancelButton.setText(getContext().getString(R.string.common_done));
        cancelButton.setTextColor(getContext().getResources().getColor(R.color.ic));
        // Only from here on can a back press or an outside touch close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // A marked scan counts as done; otherwise the close is a cancel and the loading loop,
        // which may still be running, is stopped.
        if (isSwitchAnim) {
            EditEventReporter.reportMusicScanDone(foundCount);
        } else {

            EditEventReporter.reportMusicScanCancelled(foundCount);
            stopLoading();
        }
    }


    /**
     * 标记需要切换到完成动画.
     */
    public void markSwitchAnim() {

        isSwitchAnim = true;
    }


    /**
     * 显示扫描到的结果.
     *
     * @param count 扫描到的数量
     */
    public void setFoundCount(int count) {
        foundCount = count;
        String format = String.format(getContext().getString(R.string.local_music_new_found), count);
        // The bold, colored span covers the text before the first space, e.g. a formatted text of
        // "3 new" gives blankP 1 and highlights just "3".
        int blankP = format.indexOf(" ");
        SpannableString ss = new SpannableString(format);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        ss.setSpan(span, 0, blankP, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.ic));
        ss.setSpan(colorSpan, 0, blankP, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countText.setText(ss);
    }


    @Override
    public void show() {
        // Resets every piece of state so the same dialog can be shown again for another scan.
        isSwitchAnim = false;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
        // The count text is reset to zero after the window is shown.
        setFoundCount(0);
        cancelButton.setText(getContext().getString(R.string.common_cancel));
        cancelButton.setTextColor(getContext().getResources().getColor(R.color.lk));
        doneView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setRepeatMode(ValueAnimator.RESTART);
        loadingView.playAnimation();
    }
}
