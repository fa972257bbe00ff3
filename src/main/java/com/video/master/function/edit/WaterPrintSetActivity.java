/*
 * Edits the watermark text stored in the app's preference store under "watermark_content".
 * onCreate finds the views and reads the navigation bar height, and initViews wires the listeners,
 * loads any saved text and focuses the field. Each time the screen resumes, a global layout
 * listener is attached that moves the save button to follow the visible window bottom, and the
 * soft keyboard is requested after a short delay. Saving writes the text and reports a stat event;
 * leaving by the back icon reports the same event with a different result code.
 */
package com.video.master.function.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.stats.StatReporter;
import app.stats.event.StatEvent;
import com.video.master.application.AppManager;
import com.video.master.base.activity.BaseActivity;
import com.video.master.ui.CommonTitle;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

public class WaterPrintSetActivity extends BaseActivity implements View.OnClickListener, CommonTitle.OnBackListener {
	private CommonTitle titleBar;
	/**
	 * Pixel height subtracted from the visible frame's bottom when positioning the save button.
	 */
	private int navBarHeight = 0;
	private ImageView saveButton;
	private EditText watermarkEdit;

	public static Intent createIntent(final Context context) {
		final Intent intent = new Intent(context, WaterPrintSetActivity.class);
		// Starting an activity from a non-Activity context requires the new-task flag.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return intent;
	}

	private void initViews() {
		saveButton.setOnClickListener(this);
		titleBar.setOnBackListener(this);
		titleBar.showRightIcon();
		ImageView view = titleBar.findViewById(R.id.gz);
		view.setImageResource(R.drawable.s3);
		watermarkEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME action buttons deliver no key event
				if (event == null) {
					return false;
				}
				int keyCode = event.getKeyCode();
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Enter key events are consumed, so they take no default action in the field.
					return true;
				}
				return false;
			}
		});
		watermarkEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The hint is cleared while any text is present and restored when the field
				// becomes empty.
				if (!TextUtils.isEmpty(s)) {
					watermarkEdit.setHint("");
				} else {
					watermarkEdit.setHint(getResources().getString(R.string.video_edit_your_name));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// An empty default means a first visit leaves the field blank with its hint shown.
		String content = AppManager.getInstance().getPrefStore().getString("watermark_content", "");
		if (!TextUtils.isEmpty(content)) {
			watermarkEdit.setText(content);
			watermarkEdit.setHint("");
		}

		// Places the cursor after the loaded text, or at 0 when nothing was saved.
		watermarkEdit.setSelection(content.length());
		watermarkEdit.setFocusable(true);
		watermarkEdit.requestFocus();
	}

	@Override
	public void onBackClick() {
		// Result "1" marks leaving without saving, distinct from the save results "2" and "3".
		StatEvent event = new StatEvent("c000_edit_wtmark_edit");
		event.target = "2";
		event.result = "1";
		StatReporter.report(event);

		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(saveButton)) {
			String content = watermarkEdit.getText().toString();
			// An empty string is stored as-is, replacing any earlier text; the stat result is "2"
			// for empty and "3" for non-empty.
			AppManager.getInstance().getPrefStore().putString("watermark_content", content);
			StatEvent event = new StatEvent("c000_edit_wtmark_edit");
			event.target = "2";
			event.result = TextUtils.isEmpty(content) ? "2" : "3";
			StatReporter.report(event);
			finish();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.au);
		titleBar = findViewById(R.id.bw);
		saveButton = findViewById(R.id.bt);
		watermarkEdit = findViewById(R.id.bv);
		navBarHeight = DensityUtils.getNavBarHeight(getApplicationContext());
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onResume so the listener is not left on the decor view
		// after the activity is gone.
		getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
	}

	ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			// The button's vertical offset is the visible frame's bottom minus the navigation bar
			// height. With the keyboard open and a visible bottom of 1200 px and a 120 px bar, the
			// button is offset by 1080 px from its laid-out position.
			int height = r.bottom - navBarHeight;
			saveButton.animate().translationY(height).alpha(1.0f).setDuration(500).start();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so the button tracks keyboard-driven layout changes while
		// the screen is shown.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
		// Runs 200 ms later on the field's message queue, after initViews has requested focus for
		// the field.
		watermarkEdit.postDelayed(new Runnable() {
			@Override
			public void run() { //显示输入法
				InputMethodManager inputManager = (InputMethodManager) watermarkEdit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(watermarkEdit, 0);
			}
		}, 200);
	}
}
