/*
 * Overlays sticker widgets on the video surface, adding one widget for each TextBean passed in
 * through the fragment arguments. The activity forwards raw touches here for two-finger scaling,
 * and each widget reports taps and delete hits back through onTouching. The widgets list is
 * matched by index to the TextTimeManager time ranges and to the sticker detail timeline, so adds,
 * removals and selections must keep all three in step. Playback time drives per-widget visibility,
 * and the final layout is exported as TextStyle objects in surface coordinates, along with count
 * summaries of text, style and font.
 */
package com.video.master.function.edit.sticker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.bean.TextStyle;
import com.video.master.function.edit.text.view.TextStickerWidget;
import com.video.master.function.edit.sticker.TextTimeManager;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1、负责表情贴纸的显示、删除、大小、旋转
 * 2、贴纸信息的存储。
 * 3、计算贴纸信息（TextStyle），并保存和更新
 */
public class VideoEmojiEditFragment extends VideoEditBaseFragment implements VideoEditActivity.TouchInterceptor, TextStickerWidget.OnTouchingListener {
	protected View contentView;
	private VideoEditActivity activity;
	protected int surfaceWidth;
	protected int surfaceHeight;
	protected int screenWidth;
	protected int screenHeight;

	/**
	 * Holds the last ratio of current to previous finger distance computed during a pinch, not a
	 * cumulative scale.
	 */
	float scaleRatio = 1;
	/**
	 * Pointer ids are set to -1 when the finger lifts, and the pointer-down branch clamps them
	 * back into the valid index range.
	 */
	private int primaryPointerId;
	private int secondaryPointerId;
	private boolean isScaling;

	private Context appContext;

	private TextBean currentTextBean;
	private boolean widgetsHidden = false;
	private float lastDistance = 0;

	/**
	 * Order matters: widget i pairs with TextTimeManager range i and timeline item i.
	 */
	protected List<TextStickerWidget> widgets = new ArrayList<>();
	/**
	 * In this class entries are only ever removed from this list, never added.
	 */
	protected List<TextStickerWidget> deletedWidgets = new ArrayList<>();

	/**
	 * Plain Euclidean distance between two pointer indices; for example, offsets of 30 and 40 give
	 * 50.
	 */
	private float calculateTouchDistance(MotionEvent event, int firstPointerIndex, int secondPointerIndex) {
		DebugLog.info("FRAGMENT_TEXT_EDIT", "ID1-->" + firstPointerIndex);
		DebugLog.info("FRAGMENT_TEXT_EDIT", "ID2-->" + secondPointerIndex);
		DebugLog.info("FRAGMENT_TEXT_EDIT", "event.getPointerCount-->" + event.getPointerCount());
		float dx = event.getX(firstPointerIndex) - event.getX(secondPointerIndex);
		float dy = event.getY(firstPointerIndex) - event.getY(secondPointerIndex);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Scales the first widget that reports it is being touched; the call does nothing when no
	 * widget is under a finger.
	 */
	private void applyScaleToSelected(float ratio) {
		TextStickerWidget selectedWidget = null;
		for (TextStickerWidget widget : widgets) {
			if (widget.isTouching()) {
				selectedWidget = widget;
				break;
			}
		}
		if (selectedWidget != null) {
			selectedWidget.setScale(ratio);
			selectedWidget.setHadScale(true);
		}
	}

	/**
	 * Each call appends one widget to the end of the list, so its index matches the next appended
	 * time range. It does nothing without a bean or an attached activity.
	 */
	private void addTextWidget(final TextBean textBean) {
		if (textBean == null) {
			return;
		}
		activity = (VideoEditActivity) getActivity();
		if (activity == null) {
			return;
		}

		TextStickerWidget widget = new TextStickerWidget(appContext, null);
		widget.setSurfaceSize(surfaceWidth, surfaceHeight, screenWidth, screenHeight);
		// The layout is square, using the bean width for both sides.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(textBean.getWidth(), textBean.getWidth(), Gravity.START);
		// Centers the widget on the surface, then shifts it up and left by a fifth of its width,
		// using integer division. For example, a 720x1280 surface with a 200x100 bean gives x =
		// 360-100-40 = 220 and y = 640-50-40 = 550.
		widget.setX(surfaceWidth / 2 - textBean.getWidth() / 2 - textBean.getWidth() / 5);
		widget.setY(surfaceHeight / 2 - textBean.getHeight() / 2 - textBean.getWidth() / 5);
		widget.setLayoutParams(lp);
		widget.setTextBean(textBean);
		((ViewGroup) contentView).addView(widget, lp);
		widget.setSelecting(true);
		widget.setTouchingListener(this);
		widgets.add(widget);
	}

	/**
	 * Shows a widget only while the play time lies inside its range, inclusive at both ends. With
	 * a range of 1000–3000 ms, time 3000 is visible and 3001 is not.
	 */
	public <T extends TextTimeManager.TimeRange> void updateWidgetVisibility(int realTimeMs) {
		// While hidden through setWidgetsHidden, playback no longer re-shows widgets.
		if (widgetsHidden) {
			return;
		}
		List<T> frameList = getFrameList();
		if (widgets == null || widgets.size() <= 0)
			return;

		for (int i = 0; i < widgets.size(); i++) {
			TextStickerWidget widget = widgets.get(i);
			// Widgets beyond the end of the range list keep whatever visibility they already had.
			if (frameList != null && frameList.size() > i) {
				TextTimeManager.TimeRange timeRange = frameList.get(i);
				widget.updatePlayTime(realTimeMs, (int) timeRange.getStartTime(), (int) timeRange.getEndTime());
				if (timeRange.getStartTime() <= realTimeMs && timeRange.getEndTime() >= realTimeMs) {
					widget.setVisibility(View.VISIBLE);
				} else {
					widget.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Resizes only the overlay view to the surface; the stored size fields stay unchanged.
	 */
	public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
		if (!isAdded()) {
			return;
		}
		if (contentView == null) {
			return;
		}

		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(surfaceWidth, surfaceHeight);
		} else {
			lp.width = surfaceWidth;
			lp.height = surfaceHeight;
		}
		contentView.setLayoutParams(lp);
	}

	/**
	 * Returns true when any one of the four dimensions differs from the stored values.
	 */
	public boolean hasSizeChanged(int newSurfaceWidth, int newSurfaceHeight, int newScreenWidth, int newScreenHeight) {
		return this.surfaceWidth != newSurfaceWidth ||
				this.surfaceHeight != newSurfaceHeight ||
				this.screenWidth != newScreenWidth ||
				this.screenHeight != newScreenHeight;
	}

	@Override
	protected boolean handleBackPressed() {
		for (TextStickerWidget widget : widgets) {
			if (widget.getSelecting()) {
				clearSelection();
				return true;
			}
		}
		return super.handleBackPressed();
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				primaryPointerId = event.getPointerId(event.getActionIndex());
				DebugLog.info("FRAGMENT_TEXT_EDIT", "getActionIndex-->" + event.getActionIndex());
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the last finger after a pinch just ends the pinch, while a plain tap on
				// empty space clears the selection and resets the detail panel.
				if (isScaling) {
					isScaling = false;
				} else {
					clearSelection();
					notifyEditReset();
				}
				primaryPointerId = -1;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getActionIndex() < event.getPointerCount()) {
					secondaryPointerId = event.getPointerId(event.getActionIndex());
					// Ids outside the pointer count are clamped to the first and last index so the
					// distance lookup stays within range.
					if (primaryPointerId < 0 || primaryPointerId > event.getPointerCount() - 1) {
						primaryPointerId = 0;
					}
					if (secondaryPointerId < 0 || secondaryPointerId > event.getPointerCount() - 1) {
						secondaryPointerId = event.getPointerCount() - 1;
					}
					// Saves the starting distance as the baseline for the ratios computed in
					// ACTION_MOVE.
					lastDistance = calculateTouchDistance(event, primaryPointerId, secondaryPointerId);
					isScaling = true;
					return true;
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				secondaryPointerId = -1;
				break;

			case MotionEvent.ACTION_MOVE:
				if (isScaling && event.getPointerCount() != 1 && secondaryPointerId != -1) {
					float dist = calculateTouchDistance(event, primaryPointerId, secondaryPointerId);

					// The ratio is measured against the previous applied distance, so each step is
					// incremental.
					scaleRatio = (dist / lastDistance);
					float scaleValue = 1;
					for (TextStickerWidget widget : widgets) {
						if (widget.isTouching()) {
							scaleValue = widget.getScale();
						}
					}
					// Rejects a step that would push the scale above 3 or below 0.5. For example,
					// a current scale of 2.6 and a ratio of 1.2 give 3.12, so the step is dropped
					// and the baseline is kept.
					if (scaleRatio * scaleValue > 3 || scaleValue * scaleRatio < 0.5) {
						return false;
					} else if (dist > lastDistance + 1) {
						applyScaleToSelected(scaleRatio);
						lastDistance = dist;
					} else if (dist < lastDistance - 1) {
						applyScaleToSelected(scaleRatio);
						lastDistance = dist;
					}
				}
				break;

		}
		return false;
	}

	@Override
	protected void onNewArguments(Bundle arguments) {
		super.onNewArguments(arguments);
		if (arguments == null) {
			return;
		}

		// Each new-arguments delivery adds another widget on top of the existing ones.
		TextBean textBean = arguments.getParcelable("EXTRA_TEXT_BEAN");
		currentTextBean = textBean;
		addTextWidget(textBean);
	}

	@Override
	public void onTouching(TextStickerWidget widget, int touchStatus) {
		// Status 1 while touching only logs; the work happens on status 0.
		if (widget.isTouching() && activity != null && touchStatus == 1) {
			DebugLog.info("FRAGMENT_TEXT_EDIT", "open");
		} else if (widget.isTouching() && activity != null && touchStatus == 0 && widget.isDeleteHit()) {
			EditEventReporter.reportStickerDeleted(widget.getTextBean().getText(), widget.getTextBean().getGroupName(), widget.getTextBean().getTypeName());
			((ViewGroup) contentView).removeView(widget);
			// The index is read before removal, so the time range and timeline item at the same
			// position are removed along with the widget.
			int index = widgets.indexOf(widget);
			updateFrameSelection(index, true);
			widgets.remove(widget);
			if (deletedWidgets.contains(widget))
				deletedWidgets.remove(widget);
			updateTimelineSelection(index, true);
		} else if (activity != null && touchStatus == 0) {
			// A tap is ignored while another widget is still being moved, rotated or zoomed.
			for (TextStickerWidget item : widgets) {
				if (!item.equals(widget) && (item.isMoving() || item.isRotating() || item.isZooming())) {
					return;
				}
			}
			widget.setSelecting(true);
			widget.bringToFront();
			for (TextStickerWidget item : widgets) {
				if (!item.equals(widget)) {
					item.setSelecting(false);
				}
			}
			// 单击，显示编辑
			int index = widgets.indexOf(widget);
			updateTimelineSelection(index, false);
			updateFrameSelection(index, false);
			// Selecting a sticker pauses playback and turns off auto-play so the sticker can be
			// edited on a still frame.
			getPlayerFragment().pausePlayback();
			getPlayerFragment().setPlayerAutoPlay(false);
		}
	}

	/**
	 * Counts each text, then lists entries as text*count joined by "_". The entry read last comes
	 * first, and the rest follow in order of first appearance. For example, texts A, B, A give
	 * "A*2_B*1".
	 */
	public String buildTextSummary() {
		prepareSummary();
		String original = getTextAt(0);
		Map<String, Integer> counts = new HashMap<>();
		counts.put(original, 1);
		for (int i = 1; i < widgets.size(); i++) {
			original = getTextAt(i);
			if (counts.containsKey(original)) {
				counts.put(original, counts.get(original) + 1);
			} else {
				counts.put(original, 1);
			}
		}

		StringBuilder builder = new StringBuilder();
		builder.append(original).append("*").append(counts.get(original));
		// Zeroing a count marks that entry as already written, so the second loop skips it.
		counts.put(original, 0);
		for (int i = 0; i < widgets.size(); i++) {
			String text = getTextAt(i);
			if (counts.containsKey(text) && counts.get(text) != 0) {
				builder.append("_").append(text).append("*").append(counts.get(text));
				counts.put(text, 0);
			}
		}

		counts.clear();
		return builder.toString();
	}

	/**
	 * Same counting scheme as buildTextSummary, applied to the type names of the beans.
	 */
	public String buildStyleSummary() {
		prepareSummary();
		String style = getStyleAt(0);
		Map<String, Integer> counts = new HashMap<>();
		counts.put(style, 1);
		for (int i = 1; i < widgets.size(); i++) {
			style = getStyleAt(i);
			if (counts.containsKey(style)) {
				counts.put(style, counts.get(style) + 1);
			} else {
				counts.put(style, 1);
			}
		}

		StringBuilder builder = new StringBuilder();
		builder.append(style).append("*").append(counts.get(style));
		counts.put(style, 0);
		for (int i = 0; i < widgets.size(); i++) {
			String temp = getStyleAt(i);
			if (counts.containsKey(temp) && counts.get(temp) != 0) {
				builder.append("_").append(temp).append("*").append(counts.get(temp));
				counts.put(temp, 0);
			}
		}

		counts.clear();
		return builder.toString();
	}

	/**
	 * Same counting scheme as buildTextSummary, applied to the group names of the beans.
	 */
	public String buildFontSummary() {
		prepareSummary();
		String font = getFontAt(0);
		Map<String, Integer> counts = new HashMap<>();
		counts.put(font, 1);
		for (int i = 1; i < widgets.size(); i++) {
			font = getFontAt(i);
			if (counts.containsKey(font)) {
				counts.put(font, counts.get(font) + 1);
			} else {
				counts.put(font, 1);
			}
		}

		StringBuilder builder = new StringBuilder();
		builder.append(font).append("*").append(counts.get(font));
		counts.put(font, 0);
		for (int i = 0; i < widgets.size(); i++) {
			String temp = getFontAt(i);
			if (counts.containsKey(temp) && counts.get(temp) != 0) {
				builder.append("_").append(temp).append("*").append(counts.get(temp));
				counts.put(temp, 0);
			}
		}

		counts.clear();
		return builder.toString();
	}

	/**
	 * Called before each summary is built; in this class it does nothing.
	 */
	public void prepareSummary() {
	}

	/**
	 * 获取所有贴纸的TextStyle
	 */
	public List<TextStyle> collectTextBeans(int videoWidth, int videoHeight) {
		if (widgets == null || widgets.size() == 0) {
			return new ArrayList<>();
		}

		List<TextStyle> textBeans = new ArrayList<>(widgets.size());
		for (int i = 0; i < widgets.size(); i++) {
			TextStickerWidget widget = widgets.get(i);
			float rotation = widget.getRotation();
			TextTimeManager.TimeRange timeRange = getFrameInfo(i);
			List<TextStyle> texts = widget.buildTextStyles(timeRange.getStartTime(), timeRange.getEndTime());
			for (TextStyle textStyle : texts) {
				textStyle.setRotation(rotation);
				// Window location takes view transforms into account, so rotated widgets instead
				// sum their untransformed X/Y offsets.
				if (rotation == 0) {
					int[] location = new int[2];
					widget.getContentView().getLocationInWindow(location);
					// Converts screen space to surface space by removing half the gap; for
					// example, a 1080 screen with a 720 surface subtracts 180.
					textStyle.setX(location[0] - ((screenWidth - surfaceWidth) / 2.0f));
					textStyle.setY(location[1] - ((screenHeight - surfaceHeight) / 2.0f));
				} else {
					float x = widget.getX() + widget.getContentView().getX() + ((View) widget.getParent()).getX();
					float y = widget.getY() + widget.getContentView().getY() + ((View) widget.getParent()).getY();
					textStyle.setX(x - ((screenWidth - surfaceWidth) / 2.0f));
					textStyle.setY(y - ((screenHeight - surfaceHeight) / 2.0f));
				}

				textStyle.setVideoWidth(videoWidth);
				textStyle.setVideoHeight(videoHeight);
				textStyle.setSurfaceWidth(surfaceWidth);
				textStyle.setSurfaceHeight(surfaceHeight);
				textBeans.add(textStyle);
			}
		}
		return textBeans;
	}

	/**
	 * Counts child views of the overlay rather than the widgets list, and returns 0 before the
	 * view exists.
	 */
	public int getStickerCount() {
		if (contentView == null) return 0;
		return ((ViewGroup) contentView).getChildCount();
	}

	/**
	 * These index accessors return an empty string for an empty list or an out-of-range index.
	 */
	public String getTextAt(int index) {
		if (index < 0 || widgets == null || widgets.size() == 0 || index >= widgets.size())
			return "";
		return widgets.get(index).getTextBean().getText();
	}

	public String getFontAt(int index) {
		if (index < 0 || widgets == null || widgets.size() == 0 || index >= widgets.size())
			return "";
		return widgets.get(index).getTextBean().getGroupName();
	}

	public String getStyleAt(int index) {
		if (index < 0 || widgets == null || widgets.size() == 0 || index >= widgets.size())
			return "";
		return widgets.get(index).getTextBean().getTypeName();
	}

	public int getStickerCountChecked() {
		if (contentView == null) return 0;
		return ((ViewGroup) contentView).getChildCount();
	}

	public void onReleaseState() {
	}

	protected TextTimeManager.TimeRange getFrameInfo(int index) {
		return TextTimeManager.getInstance().getRange(index);
	}

	protected <T extends TextTimeManager.TimeRange> List<T> getFrameList() {
		return (List<T>) (List) TextTimeManager.getInstance().getRanges();
	}

	/**
	 * Hiding sets every widget invisible; clearing the flag shows nothing right away, and widgets
	 * come back on the next updateWidgetVisibility call.
	 */
	public void setWidgetsHidden(boolean hide) {
		this.widgetsHidden = hide;
		if (this.widgets == null || this.widgets.size() <= 0) {
			return;
		}

		for (TextStickerWidget widget : this.widgets) {
			widget.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerWithActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getArguments() is assumed non-null here, and the surface and screen sizes must be
		// supplied in it.
		contentView = inflater.inflate(R.layout.dd, container, false);

		setSurfaceSize(getArguments().getInt("SurfaceViewWidth"), getArguments().getInt("SurfaceViewHeight"));
		activity = (VideoEditActivity) getActivity();
		appContext = activity.getApplicationContext();

		getArguments().getInt("VideoWidth");
		getArguments().getInt("VideoHeight");
		surfaceWidth = getArguments().getInt("SurfaceViewWidth");
		surfaceHeight = getArguments().getInt("SurfaceViewHeight");
		screenWidth = getArguments().getInt("ScreenWidth");
		screenHeight = getArguments().getInt("ScreenHeight");

		contentView.setClickable(false);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With activity cleared, the onTouching branches, which all require a non-null activity,
		// stop acting.
		activity = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments == null) {
			return;
		}

		// Adds the widget for the initial argument bean once the view exists, because
		// addTextWidget needs contentView.
		TextBean textBean = arguments.getParcelable("EXTRA_TEXT_BEAN");
		currentTextBean = textBean;
		addTextWidget(textBean);
	}

	public void setAllEditEnd(boolean editEnd) {
		for (TextStickerWidget widget : widgets) {
			widget.setEditEnd(editEnd);
		}
	}

	/**
	 * Also resets each widget's touch state and sets the frame selection to -1, meaning nothing
	 * selected.
	 */
	public void clearSelection() {
		for (TextStickerWidget widget : widgets) {
			widget.setSelecting(false);
			widget.resetTouchState();
		}
		updateFrameSelection(-1, false);
	}

	protected void registerWithActivity() {
		((VideoEditActivity) getActivity()).setFilterTouchListener(this);
	}

	protected void notifyEditReset() {
		getEditController().getStickerDetailFragment().clearStickers();
	}

	/**
	 * When remove is true, the range at the index is deleted; otherwise that index becomes the
	 * selected frame.
	 */
	protected void updateFrameSelection(int index, boolean remove) {
		if (remove) {
			TextTimeManager.getInstance().removeAt(index);
		} else {
			TextTimeManager.getInstance().setSelectedIndex(index);
		}
	}

	/**
	 * Mirrors updateFrameSelection for the sticker detail timeline, using the same index.
	 */
	protected void updateTimelineSelection(int index, boolean remove) {
		if (remove) {
			getEditController().getStickerDetailFragment().removeSticker(index);
		} else {
			getEditController().getStickerDetailFragment().selectSticker(index);
		}
	}

	/**
	 * Moves widgets proportionally into a new surface size. The loop reads the old stored sizes,
	 * so the fields are updated only after it.
	 */
	public void rescaleWidgets(int newSurfaceWidth, int newSurfaceHeight, int newScreenWidth, int newScreenHeight) {
		if (!hasSizeChanged(newSurfaceWidth, newSurfaceHeight, newScreenWidth, newScreenHeight)) {
			return;
		}

		for (TextStickerWidget widget : widgets) {
			int[] location = new int[2];
			widget.getLocationOnScreen(location);
			int widthGap = (screenWidth - surfaceWidth) / 2;
			int heightGap = (screenHeight - surfaceHeight) / 2;
			int originX = location[0] - widthGap;
			int originY = location[1] - heightGap;
			int centerX = originX + widget.getWidth() / 2;
			int centerY = originY + widget.getHeight() / 2;
			// Rotates the widget's center about its top-left corner by the view rotation. At 0
			// degrees the rotated center equals centerX, so the offset below is zero.
			int cenderOrigX = (int) ((centerX - originX) * Math.cos(widget.getRotation() / 180.0F * Math.PI)
					- (centerY - originY) * Math.sin(widget.getRotation() / 180.0F * Math.PI) + originX);
			int cenderOrigY = (int) ((centerX - originX) * Math.sin(widget.getRotation() / 180.0F * Math.PI)
					+ (centerY - originY) * Math.cos(widget.getRotation() / 180.0F * Math.PI) + originY);
			// Scales the surface-relative position with integer math; for example, with no
			// rotation a left of 100 on a 720 surface becomes 150 on 1080.
			int newLeft = (location[0] - widthGap + cenderOrigX - centerX) * newSurfaceWidth / surfaceWidth;
			int newTop = (location[1] - heightGap + cenderOrigY - centerY) * newSurfaceHeight / surfaceHeight;
			widget.setX(newLeft);
			widget.setY(newTop);
			widget.setSurfaceSize(newSurfaceWidth, newSurfaceHeight, screenWidth, screenHeight);
		}
		surfaceWidth = newSurfaceWidth;
		surfaceHeight = newSurfaceHeight;
		screenWidth = newScreenWidth;
		screenHeight = newScreenHeight;
	}

	/**
	 * Overwrites the stored surface size without moving any widget, unlike rescaleWidgets.
	 */
	public void setBaseSize(int newSurfaceWidth, int newSurfaceHeight, int newScreenWidth, int newScreenHeight) {
		this.surfaceWidth = newSurfaceWidth;
		this.surfaceHeight = newSurfaceHeight;
	}

	/**
	 * Out-of-range indexes are ignored. Only the frame selection is synced, not the timeline.
	 */
	public void selectWidget(int index) {
		if (index < 0 || index >= widgets.size()) {
			return;
		}

		TextStickerWidget targetWidget = widgets.get(index);
		targetWidget.setSelecting(true);
		// 显示编辑框
		for (TextStickerWidget item : widgets) {
			if (!item.equals(targetWidget)) {
				item.setSelecting(false);
			}
		}
		updateFrameSelection(index, false);
	}
}
