/*
 * Text-entry dialog that edits one string, can cap its length and line count, and reports the
 * trimmed result through Listener. The constructors only record the text, the listener and the
 * limits. onCreate builds the views, copies limits from a TextEditConfig when one was given, and
 * installs a watcher that rolls back any edit exceeding maxLines. onStart wires the two buttons,
 * opens the soft keyboard once the field is ready, and lifts the content panel above the keyboard
 * whenever the keyboard's height changes. Both buttons dismiss first, which also hides the
 * keyboard, and only then call the listener.
 */
package com.video.master.function.edit.text.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.video.master.common.ui.dialog.BaseDialog;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;
import com.video.master.utils.KeyboardUtils;
import com.zalmevik.video.master.R;

public class InputTextDialog extends BaseDialog {

    private EditText editText;
    private View confirmView;
    private View cancelView;
    private View contentView;
    private String initialText;


    /**
     * The cancel and confirm callbacks run after dismiss; onConfirm receives the trimmed text
     * together with the line count the EditText showed.
     */
    public interface Listener {
        void onBack();

        void onConfirm(String text, int lineCount);

        void cancel();
    }

    /**
     * True when the line cap is enforced, set either by the maxLines constructor or in onCreate
     * from a config whose getMaxLines is positive; maxLines stays -1 while there is no cap.
     */
    private boolean limited = false;
    private int maxLines = -1;
    /**
     * Snapshot taken in beforeTextChanged, so afterTextChanged can put back the text and cursor as
     * they were before an edit that added too many lines.
     */
    private String lastText;
    private int lastCursor;

    private Listener listener;

    private TextEditConfig config;

    public InputTextDialog(Activity activity, int themeId, Listener listener, String text) {
        super(activity, themeId);
        this.listener = listener;
        initialText = text;
        limited = false;
    }

    /**
     * A cap of zero or below is rejected: with maxLines 0, any text has at least one line, which
     * is more than 0, so every edit would be reverted.
     */
    public InputTextDialog(Activity activity, int themeId, Listener listener, String text, int maxLines) {
        this(activity, themeId, listener, text);
        if (maxLines <= 0) {
            throw new IllegalArgumentException("InputTextDialog limitLine must not be less than 0");
        }
        this.maxLines = maxLines;
        limited = true;
    }

    /**
     * Only the text is taken here; the length and line limits are read from config in onCreate, so
     * limited stays false until then.
     */
    public InputTextDialog(Activity activity, int themeId, Listener listener, TextEditConfig config) {
        super(activity, themeId);
        this.listener = listener;
        this.config = config;
        this.initialText = config.getText();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        KeyboardUtils.hideKeyboard(activity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) {
            listener.onBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.rf);
        setContentView(R.layout.k7);
        editText = findViewById(android.R.id.edit);
        confirmView = findViewById(R.id.aiz);
        cancelView  = findViewById(R.id.aiy);
        TextView textCount = findViewById(R.id.aj0);
        contentView = findViewById(R.id.aix);

        // setSelection moves the cursor to the end, then selectAll overrides it, so the whole
        // initial text starts selected and typing replaces it; a null text skips both calls.
        editText.setText(initialText);
        if (initialText != null) {
            editText.setSelection(initialText.length());
            editText.selectAll();
        }
        if (config != null) {
            // A maxLength of zero or less adds no filter and leaves the length unlimited.
            if (config.getMaxLength() > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(config.getMaxLength())});
            }
            if (config.getMaxLines() > 0) {
                limited = true;
                maxLines = config.getMaxLines();
            }
        }

        // The rollback watcher exists only if a constructor or the config set limited by this
        // point.
        if (limited) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    lastText = s.toString();
                    lastCursor = editText.getSelectionStart();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    editText.removeTextChangedListener(this);//先暂停listener
                    // The line count comes from the EditText's layout after the change. For
                    // example, with maxLines 2, a newline that opens a third line restores
                    // lastText and puts the cursor back at lastCursor.
                    if (editText.getLineCount() > maxLines) {
                        editText.setText(lastText);
                        editText.setSelection(lastCursor);
                    }
                    editText.addTextChangedListener(this);
                }
            });
        }

        // Returning true for every drag event consumes it, so the EditText's own drop handling
        // never runs and nothing can be dropped into the field.
        editText.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return true;
            }
        });
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    protected void onStart() {
        KeyboardUtils.addKeyboardHeightListener(activity, new KeyboardUtils.KeyboardHeightListener() {
            @Override
            public void onKeyboardHeightChanged(final int height) {
                // A translation of 0 means the panel is at rest, so it slides up by the keyboard
                // height over 100 ms. When that ends, the translation is swapped for a bottom
                // margin of the same height, which keeps the panel raised in layout. The else
                // branch runs when a height change arrives while the panel is still translated,
                // and slides it back to 0.
                if (contentView.getTranslationY() == 0) {
                    ObjectAnimator upAnimator = ObjectAnimator.ofFloat(contentView, "translationY", 0, -height);
                    upAnimator.setDuration(100);
                    upAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    upAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            contentView.setTranslationY(0);
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                            lp.setMargins(0, 0, 0, height);
                            contentView.setLayoutParams(lp);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    upAnimator.start();
                } else {
                    ObjectAnimator downAnimator = ObjectAnimator.ofFloat(contentView, "translationY", -height, 0);
                    downAnimator.setDuration(100);
                    downAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    downAnimator.start();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.cancel();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The line count is read before trimming, so trailing blank lines that trim
                // removes are still counted.
                listener.onConfirm(editText.getText().toString().trim(), editText.getLineCount());
            }
        });
        // Posting defers showSoftInput until after the focus requested in onCreate has taken
        // effect on the attached view.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString().equals("");
            }
        });
    }
}
