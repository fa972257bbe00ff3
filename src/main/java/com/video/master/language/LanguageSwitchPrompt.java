/*
 * Shows a language tip dialog over an activity. The constructor registers with the event bus and
 * asks LanguageTipper to check for a tip; when a LanguageTipEvent later arrives on the main thread
 * and a tip with a bean is ready, the dialog is built and shown once per instance. release must be
 * called to unregister and reset the tipper.
 */
package com.video.master.language;

import android.app.Activity;

import com.video.master.application.EventBusHelper;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.language.event.LanguageTipEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提示用户切换语言 
 */
public class LanguageSwitchPrompt {
    private boolean eventHandled;
    private Activity activity;
    private LanguageTipper dialogController;
    private ButtonDialog dialog;
    
    public LanguageSwitchPrompt(Activity activity) {
        this.activity = activity;

        EventBusHelper.register(this);
        
        dialogController = new LanguageTipper();
        dialogController.checkLanguageTip(this.activity);
    }
    
    private void showLanguageDialog(LanguageTipper.LanguageTip languageTip) {
        if (activity.isFinishing()) {
            return;
        }
        
        // A dialog still on screen is dismissed before the reference is replaced, so only one is
        // shown at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        
        dialog = LanguageTipper.buildTipDialog(activity, languageTip);
        dialog.show();
        
        LanguageTipper.recordTipShown();
    }
    
    public void release() {
        EventBusHelper.unregister(this);
        dialogController.reset();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LanguageTipEvent event) {
        if(eventHandled) {
            return;
        }
        if(dialogController != null)
        {
            LanguageTipper.LanguageTip languageTip = dialogController.getTip();
            if(languageTip != null && languageTip.getBean() != null)
            {
                // Set only once a usable tip exists, so events that arrive before then leave later
                // events free to show it.
                eventHandled = true;
                showLanguageDialog(languageTip);
            }
        }
    }
}
