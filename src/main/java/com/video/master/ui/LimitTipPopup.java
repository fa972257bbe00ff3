/*
 * Shows a full-width tip bar at the top of the anchor's window. createPopup builds the PopupWindow
 * with a message whose matching phrase is set in bold. setPopupVisible then shows or dismisses it,
 * but it acts only once createPopup has run and the enabled flag is set.
 */
package com.video.master.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cs.bd.commerce.util.DrawUtils;
import com.zalmevik.video.master.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LimitTipPopup {
    private Context context;
    private PopupWindow popup;
    private View anchor;
     private boolean enabled; // 当前popup是否启用

     public LimitTipPopup(View anchor, Context context) {
       this.anchor = anchor;
       this.context = context;

       enabled = false;
    }

    public void createPopup() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.k9, null); // 提示去除编辑限制的浮层
        TextView popupTextView = popupView.findViewById(R.id.ali);

        String message = context.getString(R.string.subscribe_remove_limit);
        // The greedy first group puts the bold span on the last occurrence of the phrase.
        // matches() needs the whole message, and since . stops at line breaks, a multi-line
        // message falls back to plain text.
        Pattern pattern = Pattern.compile("(.*)(" + context.getString(R.string.remove_limit_for_free) + ")(.*)");
        Matcher matcher = pattern.matcher(message);

        if(matcher.matches()) {
           int start = matcher.start(2);
           int end = matcher.end(2);
           SpannableString spannableString = new SpannableString(message);
           spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           popupTextView.setText(spannableString);
        } else {
           popupTextView.setText(message);
        }

        // Width -1 is MATCH_PARENT, and the height comes from DrawUtils.dip2px(70).
        popup = new PopupWindow(popupView, -1, DrawUtils.dip2px(70));
        popup.setAnimationStyle(R.style.rx);
    }

    // 设置popup浮层可见性，仅在popup已创建且启用时生效
    public void setPopupVisible(boolean visible) {
        if(popup == null || !enabled) return; // 必须确实popup已经初始化过

        if(visible) {
            // The isShowing checks keep repeated calls from showing the window twice or dismissing
            // one that is already hidden.
            if(!popup.isShowing()) {
                popup.showAtLocation(anchor, Gravity.TOP, 0, 0);
            }
        } else {
            if(popup.isShowing()) {
                popup.dismiss();
            }
        }
    }
}
