/*
 * Bottom bar showing the selected clips as a horizontal, drag-reorderable strip with a count,
 * close and clear controls, and slide-in/out animations. The host pushes the selection in through
 * setItems and hears about close, clear, removals and editing-state changes through
 * OnBottomEditListener. Deletions come back from the adapter through onItemDeleted and
 * onAllItemsDeleted, and drags the adapter starts are routed to the ItemTouchHelper through
 * startDrag. In photo limit mode, set by setPhotoLimitMode, both count labels are replaced by a
 * single formatted limit message.
 */
package com.video.master.function.videolist.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.EventTracker;
import com.video.master.function.videolist.adapter.OnDragStartListener;
import com.video.master.function.videolist.adapter.SimpleItemTouchHelperCallback;
import com.video.master.function.videolist.adapter.VideoListDragAdapter;
import com.video.master.ui.ClickThrottleListener;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.Locale;

public class VideoListBottomBar extends RelativeLayout implements OnDragStartListener, VideoListDragAdapter.DeleteListener, View.OnClickListener {

    private View closeButton;
    private TextView selectedCountText;
    private TextView clipCountText;
    private TextView clearButton;
    private RecyclerView recyclerView;

    private VideoListDragAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Every call site checks this for null, so the bar works without a host, but then clear and
     * close do nothing.
     */
    private OnBottomEditListener listener;
    /**
     * photoLimitMode only ever goes from false to true, in setPhotoLimitMode, which is also the
     * only place photoLimitText is looked up.
     */
    private int photoLimit;
    private boolean photoLimitMode;
    private TextView photoLimitText;
    /**
     * One animator per direction, kept across calls so that a show can cancel a running hide.
     */
    private AnimatorSet hideAnimator = new AnimatorSet();
    private AnimatorSet showAnimator = new AnimatorSet();

    public VideoListBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoListBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        RelativeLayout.inflate(context, R.layout.kg, this);
        closeButton = findViewById(R.id.ap4);
        selectedCountText = findViewById(R.id.ap5);
        clipCountText = findViewById(R.id.ap6);
        recyclerView = findViewById(R.id.apc);
        clearButton = findViewById(R.id.apb);

        // The adapter gets this bar both as its drag-start listener and as its delete listener, so
        // drags and deletions begun inside the strip come back through startDrag and
        // onItemDeleted.
        adapter = new VideoListDragAdapter(context, this);
        adapter.setDeleteListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The callback applies moves to the adapter; startDrag below forwards to this helper.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        closeButton.setOnClickListener(new ClickThrottleListener(500) {
            @Override
            public void onThrottledClick(View view) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // Same view as clearButton. Clearing tells the host first, empties the strip, then puts
        // the host into editing mode; nothing happens when no listener is set.
        findViewById(R.id.apb).setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onClearSelection();
                        adapter.setItems(null);
                        listener.setEditing(true);
                    }
                }
        );
    }

    private void updateCountLabel(int count) {
        // The limit message takes the colored limit tag, the count and the tag again as format
        // arguments; for limit 5 and count 2 that is the font tag around 5, "2" and the same tag,
        // and Html.fromHtml renders the limit in the tag's color. A limit of 1 or less picks the
        // singular string.
        if (photoLimitMode) {
            String message = getResources().getString(photoLimit > 1 ?
                    R.string.add_up_to_photo_limit :
                    com.zalmevik.video.master.R.string.add_up_to_photo_limit_one);
            String limitHtmlTag = "<font color=#2186F4>" + photoLimit + "</font>";
            String formatString = String.format(Locale.ENGLISH, message, limitHtmlTag, String.valueOf(count), limitHtmlTag);
            photoLimitText.setText(Html.fromHtml(formatString));
        } else {
            // Any count of 1 or less, including 0, uses the singular clip label.
            if (count > 1) {
                clipCountText.setText(R.string.video_list_clips);
            } else {
                clipCountText.setText(R.string.video_list_clip);
            }
        }
    }

    /**
     * The host hears about a deletion only when removed is false, while the count text, label and
     * tracking event are updated for every deletion.
     */
    @Override
    public void onItemDeleted(int deletedIndex, String deletedId, int selectedCount, boolean removed) {
        if (listener != null && !removed) {
            listener.onItemRemoved(deletedIndex, deletedId);
        }
        selectedCountText.setText(String.valueOf(selectedCount));
        updateCountLabel(selectedCount);
        EventTracker.trackSimpleEvent("c000_edit_select_del");
    }

    /**
     * The host leaves editing mode once the adapter reports the strip empty; the bar's own
     * visibility is not changed here.
     */
    @Override
    public void onAllItemsDeleted() {
        if (listener != null) {
            listener.setEditing(false);
        }

    }

    public void animateVisibility(boolean visible, boolean animated) {
        if (visible) {
            // Cancelling a running hide runs its listener, which leaves the bar GONE, so the check
            // below shows it again; without the cancel the hide would finish later and set GONE
            // over the shown bar.
            hideAnimator.cancel();
            // An already visible bar is left as is, so repeated show calls do not restart the
            // slide.
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
                if (animated) {
                    // Distance from the bar's top to the parent's bottom: in a 1920 px parent with
                    // the bar at top 1700, it starts 220 px lower, just past the parent's bottom
                    // edge, and slides up to 0 over 280 ms.
                    int translationHeight = ((ViewGroup) getParent()).getHeight() - getTop();
                    showAnimator.playTogether(
                            ObjectAnimator.ofFloat(this, "translationY", translationHeight, 0)
                    );
                    showAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    showAnimator.setDuration(280);
                    showAnimator.start();
                }
            }
        } else {
            // The animated hide keeps the bar visible while it slides down by the same distance,
            // then sets GONE whether the slide ends or is cancelled.
            if (animated) {
                int translationHeight = ((ViewGroup) getParent()).getHeight() - getTop();
                hideAnimator.playTogether(
                        ObjectAnimator.ofFloat(this, "translationY", 0, translationHeight)
                );
                hideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                hideAnimator.setDuration(280);
                hideAnimator.start();

            } else {
                setVisibility(GONE);
            }

        }
    }

    /**
     * With null items the count text and label keep their old values.
     */
    public void setItems(ArrayList<ThumbnailBean> items) {
        adapter.setItems(items);
        // Scrolls to the last adapter position so the newest item is in view; an empty adapter
        // gives index -1 and no scroll.
        int selectedItemCount = adapter.getItemCount();
        int index = selectedItemCount - 1;
        if (index >= 0) {
            recyclerView.smoothScrollToPosition(index);
        }
        if (items != null) {
            selectedCountText.setText(String.valueOf(items.size()));
            updateCountLabel(items.size());
        }
        // Outside limit mode the clear button sits to the right of the clip label with a 10 dp
        // gap; in limit mode that label is GONE and setPhotoLimitMode has already shown the
        // button.
        if (!photoLimitMode) {
            clearButton.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) clearButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ap6);
            layoutParams.leftMargin = DensityUtils.dpToPx(getContext(), 10.0F);
            clearButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Called by the adapter, which received this bar as its OnDragStartListener.
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    public void setOnBottomEditListener(OnBottomEditListener listener) {
        this.listener = listener;
    }

    /**
     * Switches the bar to limit mode for good, with the limit text replacing both count labels.
     * That text stays unset until the next setItems or deletion, so call this before setItems.
     */
    public void setPhotoLimitMode(int limit) {
        this.photoLimitMode = true;
        this.photoLimit = limit;
        photoLimitText = (TextView) findViewById(R.id.apf);
        clearButton.setVisibility(VISIBLE);
        photoLimitText.setVisibility(VISIBLE);
        selectedCountText.setVisibility(GONE);
        clipCountText.setVisibility(GONE);
    }

    /**
     * Host callbacks; onItemRemoved receives the adapter's deleted id as its path argument.
     */
    public interface OnBottomEditListener {
        void onClose();

        void setEditing(boolean editing);

        void onClearSelection();

        void onItemRemoved(int index, String path);
    }
}
