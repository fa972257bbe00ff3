/*
 * Shows TextBean thumbnails: a non-zero resource id is set directly, a DynamicStickerBean gets a
 * FrameSequenceAnimator over its frames with 25 passed in, and anything else is loaded by Glide
 * from its icon path. Animators are kept in players, keyed by their ImageView, so a reused view
 * never holds two. They run only while animating is true, which resumeAnimations sets. They are
 * stopped on view detach, recycle, pauseAnimations and detachment from the RecyclerView.
 */
package com.video.master.function.edit.text.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.function.edit.sticker.FrameSequenceAnimator;
import com.video.master.function.edit.text.bean.DynamicStickerBean;
import com.video.master.function.edit.text.bean.TextBean;
import com.zalmevik.video.master.R;

import java.util.HashMap;
import java.util.List;

public class TextEmojiAdapter extends BaseAdapter<TextBean, BaseViewHolder> {

    private HashMap<ImageView, FrameSequenceAnimator> players;
    private boolean animating;

    public TextEmojiAdapter(Context context, List<TextBean> data) {
        super(context, R.layout.k4, data);
        players = new HashMap<>();
        this.context = context;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Attached views restart their animator only while animations are resumed.
        if (!animating) {
            return;
        }
        //在生命周期内继续激活
        ImageView imageView = (ImageView) holder.findView(R.id.aoy);
        if (imageView != null) {
            FrameSequenceAnimator animator = players.get(imageView);
            if (animator != null) {
                animator.start();
            }
        }
    }


    @Override
    protected void convert(BaseViewHolder holder, TextBean textBean, int position) {
        if (textBean == null) {
            return;
        }

        ImageView imageView = (ImageView) holder.findView(R.id.aoy);
        if (textBean.getResId() != 0) {
            holder.setImageRes(R.id.aoy, textBean.getResId());
        } else if (textBean instanceof DynamicStickerBean){
            DynamicStickerBean dynamicStickerBean = (DynamicStickerBean) textBean;

            // A reused ImageView's old animator is stopped and removed before a new one replaces
            // it. The new one is not started here; it starts on attach or resumeAnimations.
            FrameSequenceAnimator previous = players.get(imageView);
            if (previous != null) {
                previous.stop();
                players.remove(imageView);
            }

            FrameSequenceAnimator player = new FrameSequenceAnimator(imageView, dynamicStickerBean.getFrames(), 25);
            players.put(imageView, player);
        } else {
            Glide.with(context).load(textBean.getIconPath()).into(imageView);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Detaching stops the animator but keeps it in the map, so a later attach can restart it.
        ImageView animateImageView = (ImageView) holder.findView(R.id.aoy);
        if (animateImageView != null) {
            FrameSequenceAnimator player = players.get(animateImageView);
            if (player != null) {
                player.stop();
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // All animators are stopped and the map is emptied when the adapter leaves its
        // RecyclerView.
        for (ImageView imageView : players.keySet()) {
            players.get(imageView).stop();
        }
        players.clear();
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView imageView = (ImageView) holder.findView(R.id.aoy);
        if (imageView != null) {
            // A recycled view's animator is stopped and dropped, since the view will be rebound to
            // another item.
            FrameSequenceAnimator previous = players.get(imageView);
            if (previous != null) {
                previous.stop();
                players.remove(imageView);
            }
        }
    }

    public void pauseAnimations() {
        // The animators stay in the map, so resumeAnimations can restart the same ones.
        animating = false;
        for (ImageView imageView : players.keySet()) {
            players.get(imageView).stop();
        }
    }

    public void resumeAnimations() {
        animating = true;
        for (ImageView imageView : players.keySet()) {
            players.get(imageView).start();
        }
    }
}
