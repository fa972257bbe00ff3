/*
 * Shows a feedback form and hands the text to an email app. onCreate builds the views through
 * initViews, which wires the send button's fade, the soft keyboard and a layout listener that
 * lifts the send button above the keyboard. Tapping the type box opens a dropdown that changes the
 * type shown in typeView; sendFeedbackEmail later maps that displayed text back to an English
 * label. onClick checks the content and connectivity, sends, and closes the screen only when
 * sending cleared the input.
 */
package com.video.master.function.setting.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.video.master.base.activity.BaseActivity;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.feedback.FeedbackInfoBuilder;
import com.video.master.utils.network.NetworkUtils;
import com.zalmevik.video.master.R;

import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rebuilt on every send from the selected type label; only read inside sendFeedbackEmail.
     */
    private String deviceInfo;
    private View backButton;
    private TextView sendButton;
    private EditText contentInput;
    private TextView typeView;
    private TextView noticeView;
    private LinearLayout screenshotContainer;
    private ImageView screenshotView;
    private TextView suggestionOption;
    private TextView problemOption;
    private TextView forceInstallOption;

    /**
     * Last measured keyboard height in pixels, starting at 0; the layout listener compares against
     * it so the send button is moved only when the height changes.
     */
    private int keyboardHeight;

    /**
     * Builds a mail intent whose body is the user's text, a blank line, a fixed heading and device
     * details, and whose subject names the feedback type. The type is matched against localized
     * strings, so a selection with no label here, such as the force-install option, yields an
     * empty label and the subject "Feedback, ".
     */
    private void sendFeedbackEmail(String content, String feedbackType) {

        String feedbackTypeStr = "";
        String email = "support@feedback.example";
        if (getResources().getString(R.string.activity_setting_feedback_common).equals(feedbackType)) {
            feedbackTypeStr = "Common";
        } else if (getResources().getString(R.string.activity_setting_feedback_suggestion).equals(feedbackType)) {
            feedbackTypeStr = "Suggestion";
        } else if (getResources().getString(R.string.activity_setting_feedback_problem).equals(feedbackType)) {
            feedbackTypeStr = "Problem";
        } else {
            feedbackTypeStr = "";
        }

        deviceInfo = FeedbackInfoBuilder.build(this, feedbackTypeStr);
        String type = "message/rfc822";
        String title = "Feedback, " + feedbackTypeStr;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        shareIntent.putExtra(Intent.EXTRA_TEXT, content + "\n\n" + getString(R.string.feedback_content) + "\n" + deviceInfo);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        Uri uri = Uri.parse("mailto:" + email);
        // The intent starts as ACTION_SEND but is switched to ACTION_SENDTO with a mailto address,
        // which directs it to mail apps.
        shareIntent.setAction(Intent.ACTION_SENDTO);
        shareIntent.setData(uri);

        // When no app can handle the intent, startActivity throws; the toast is shown and the
        // early return leaves the text in place, so onClick will not finish the activity.
        try {
            startActivity(shareIntent);
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.activity_setting_feedback_no_email), Toast.LENGTH_SHORT).show();
            return;
        }

        // The input is cleared only once a mail app has been started.
        contentInput.setText(null);
    }

    private void initViews() {
        backButton = findViewById(R.id.pt);
        sendButton = (TextView) findViewById(R.id.pu);
        sendButton.setText(getResources().getString(R.string.send));
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        sendButton.setAlpha(0.5f);

        contentInput = (EditText) findViewById(R.id.pv);
        typeView = (TextView) findViewById(R.id.py);
        noticeView = (TextView) findViewById(R.id.pz);
        screenshotView = (ImageView) findViewById(R.id.px);
        screenshotContainer = (LinearLayout) findViewById(R.id.pw);

        typeView.setText(getResources().getString(R.string.activity_setting_feedback_common));
        // Each tap rotates the image shown in screenshotView by 180 degrees and opens the type
        // dropdown; the popup resets the image when touched or when an option is picked. The cast
        // requires the current drawable to be a BitmapDrawable.
        screenshotContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeView.setText(getResources().getString(R.string.activity_setting_feedback_common));
                Bitmap original = Bitmap.createBitmap(((BitmapDrawable) screenshotView.getDrawable()).getBitmap());
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                Bitmap reversalBitmap = Bitmap.createBitmap(original, 0, 0,
                        original.getWidth(), original.getHeight(), matrix, true);
                screenshotView.setImageBitmap(reversalBitmap);
                showTypePopup(v);
            }
        });

        contentInput.setHint(R.string.container_hint_setting_feedback);
        Timer timer = new Timer();
        contentInput.setFocusable(true);
        contentInput.setFocusableInTouchMode(true);
        contentInput.requestFocus();
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the untrimmed length, so whitespace alone makes the button opaque although
                // onClick still rejects it as empty.
                boolean isEmpty = contentInput.getText().length() == 0;
                sendButton.setAlpha(isEmpty ? 0.5f : 1);
            }
        });
        // Asks for the soft keyboard 100 ms after scheduling, once focus has been requested above;
        // the task runs on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) contentInput.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentInput, 0);
            }
        }, 100);
        noticeView.setText(getResources().getString(R.string.notice_setting_feedback));

        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int h = DensityUtils.getScreenHeight(getApplicationContext());
                        // The part of the screen below the visible frame is taken as the keyboard
                        // height, clamped at 0: with a 1920 px screen and a visible bottom of
                        // 1200, kbH is 720.
                        int kbH = Math.max(0, h - r.bottom);
                        // Changing the margin triggers another layout pass; because the height is
                        // then unchanged, this check stops the listener from looping.
                        if (keyboardHeight != kbH) {
                            keyboardHeight = kbH;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sendButton.getLayoutParams();
                                    // A bottom margin equal to the keyboard height keeps the send
                                    // button just above the keyboard; it returns to 0 when the
                                    // keyboard closes.
                                    params.setMargins(0, 0, 0, keyboardHeight);
                                    sendButton.setLayoutParams(params);
                                }
                            }, 0);
                        }
                    }
                });
    }

    /**
     * Inflates a fresh dropdown on each call and stores its three options in fields, replacing any
     * from earlier calls; onFirstResume relies on these fields being null until the first call.
     */
    private void showTypePopup(View view) {
        View contentView = getLayoutInflater().inflate(R.layout.aw, null);
        suggestionOption = (TextView) contentView.findViewById(R.id.ab0);
        problemOption = (TextView) contentView.findViewById(R.id.aaz);
        forceInstallOption = (TextView) contentView.findViewById(R.id.aax);

        suggestionOption.setText(R.string.activity_setting_feedback_suggestion);
        problemOption.setText(R.string.activity_setting_feedback_problem);
        forceInstallOption.setText(R.string.activity_setting_feedback_forceinstall);

        // The width is the type box width minus 2 px, and the last argument makes the popup
        // focusable.
        final PopupWindow pw = new PopupWindow(contentView,
                (screenshotContainer.getWidth() - 2),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setTouchable(true);
        // Returning false lets the popup still handle the touch, such as dismissing on an outside
        // tap, after the image is reset.
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                screenshotView.setImageDrawable(getResources().getDrawable(R.drawable.vf));
                return false;
            }
        });
        pw.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
        pw.showAsDropDown(view, 1, -5);
        suggestionOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeView.setText(suggestionOption.getText().toString());
                screenshotView.setImageDrawable(getResources().getDrawable(R.drawable.vf));
                pw.dismiss();
            }
        });
        problemOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeView.setText(problemOption.getText().toString());
                screenshotView.setImageDrawable(getResources().getDrawable(R.drawable.vf));
                pw.dismiss();
            }
        });
        forceInstallOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeView.setText(forceInstallOption.getText().toString());
                screenshotView.setImageDrawable(getResources().getDrawable(R.drawable.vf));
                pw.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        initViews();
    }

    private void showToast(int textId) {
        Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the localized texts again on first resume; the option fields are null if the dropdown
     * has never been shown, hence the checks.
     */
    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        noticeView.setText(getResources().getString(R.string.notice_setting_feedback));
        sendButton.setText(getResources().getString(R.string.send));
        if (suggestionOption != null) {
            suggestionOption.setText(getResources().getString(R.string.activity_setting_feedback_suggestion));
        }
        if (problemOption != null) {
            problemOption.setText(getResources().getString(R.string.activity_setting_feedback_problem));
        }
        if (forceInstallOption != null) {
            forceInstallOption.setText(getResources().getString(R.string.activity_setting_feedback_forceinstall));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            onBackPressed();
        } else if (v.equals(sendButton)) {
            String content = contentInput.getText().toString().trim();
            String thisType = typeView.getText().toString();

            if (content.equals("")) {
                Toast.makeText(this, getString(R.string.no_contain_setting_feedback), Toast.LENGTH_SHORT).show();
            } else {
                // Without a network the user is told to check the connection and nothing is handed
                // to a mail app.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.checknet_setting_feedback);
                    return;
                }

                sendFeedbackEmail(content, thisType);
                // sendFeedbackEmail clears the input only after a mail app has started, so an
                // empty field here means the hand-off worked and the screen closes.
                if (contentInput.getText().length() == 0) {
                    finish();
                }
            }
        }
    }

}
