/*
 * Sticker version of the progress button that finds its child views by id after inflation and can
 * show a VIP icon beside the text. The vip flag is kept so that setIdleState can restore the icon,
 * while setLoadingState always hides it.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.video.master.R;

public class StickerProgressRoundButton extends ProgressRoundButton {
    private boolean vip;

    public StickerProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        percentText = findViewById(R.id.ae1);
        progressLayout = findViewById(R.id.ae0);
        defaultView = findViewById(R.id.adz);
        // The button starts with the download label, the same text that setIdleState shows.
        percentText.setText(context.getResources().getString(R.string.choose_emoji_download_text));
        progressView = findViewById(R.id.adw);
    }

    public void setVip(boolean vip) {
        this.vip = vip;
        setVipSignVisibility(vip);
    }

    private void setVipSignVisibility(boolean visible) {
        Drawable pro = getResources().getDrawable(R.drawable.aha);
        // The icon goes in the left slot at its intrinsic size; passing null removes any icon
        // already there.
        percentText.setCompoundDrawablesWithIntrinsicBounds(visible ? pro : null, null, null, null);

    }

    @Override
    public void setIdleState() {
        super.setIdleState();
        setVipSignVisibility(vip);
    }

    @Override
    public void setLoadingState() {
        super.setLoadingState();
        setVipSignVisibility(false);
    }
}
