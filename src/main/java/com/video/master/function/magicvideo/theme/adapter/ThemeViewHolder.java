/*
 * Draws one theme tile and updates it according to the payload passed to bind. Payload 0 sets
 * everything: download button, status and cover, without animation. Payload 1 refreshes only the
 * download status, and payload 2 animates the cover for a selection change. The thumbnail and
 * badge are redrawn on every bind. Download display follows the item's view status: state 1 or 3
 * shows progress, 0 at 100 percent returns to the ready/download button, and -1 shows a network
 * toast and resets the button.
 */
package com.video.master.function.magicvideo.theme.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.function.magicvideo.entity.ArtDownloadStatus;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.utils.ViewUtils;
import com.zalmevik.video.master.R;

class ThemeViewHolder extends RecyclerView.ViewHolder {

  /**
   * 8 dp converted to pixels once, when the class loads; it is the cover's raised offset.
   */
  private static final int OFFSET_PX = DrawUtils.dip2px(8);

  // 上滑动画阴影盖
  private View coverView;

  private View newBadge;

  // 进度显示文字
  private TextView percentText;
  private TextView statusText;

  // 进度容器
  private View progressContainer;
  // 下载按钮
  private View downloadButton;
  // 缩略图
  private ImageView thumbnail;
  // 进度条
  private ProgressBar progressBar;

  /**
   * Set at the start of every bind; each update method reads it, so none of them may run before
   * bind.
   */
  private MagicVideoListData magicVideo;

  private Context context;

  ThemeViewHolder(View parent) {
    // Inflated with the parent for layout params but not attached, as RecyclerView requires.
    super(LayoutInflater.from(parent.getContext()).inflate(R.layout.kw, (ViewGroup) parent, false));

    initViews();
  }

  /**
   * The download button is shown only while the file is not ready, and the progress container is
   * hidden in both cases.
   */
  private void updateDownloadState() {
    if (magicVideo.getFilePathData().isFileReady()) {
      ViewUtils.setVisibility(downloadButton, View.GONE);
    } else {
      ViewUtils.setVisibility(downloadButton, View.VISIBLE);
    }
    ViewUtils.setVisibility(progressContainer, View.GONE);
  }

  private void initViews() {
    context = itemView.getContext();

    coverView = itemView.findViewById(R.id.a20);
    newBadge = itemView.findViewById(R.id.an4);
    // 进度数据
    percentText = itemView.findViewById(R.id.amc);
    statusText = itemView.findViewById(R.id.akm);
    // 进度容器
    progressContainer = itemView.findViewById(R.id.qi);
    // 下载按钮
    downloadButton = itemView.findViewById(R.id.zz);
    // 缩略图
    thumbnail = itemView.findViewById(R.id.zp);
    // 进度条
    progressBar = itemView.findViewById(R.id.a86);
  }

  private void bindThumbnail() {
    // The badge shows only on the item with id 0, the none item.
    if (magicVideo.getMagicId() == 0) {
      ViewUtils.setVisibility(newBadge, View.VISIBLE);
    } else {
      ViewUtils.setVisibility(newBadge, View.GONE);
    }
    thumbnail.setImageResource(MagicConfig.getThemeIconRes(magicVideo.getMagicId()));
  }

  private void showProgress(ArtDownloadStatus status) {
    int value = status.getProgress();

    ViewUtils.setVisibility(progressContainer, View.VISIBLE);
    ViewUtils.setVisibility(downloadButton, View.GONE);
    // The status text shows while progress is 0 or the state is 3, for example 0% in state 1 or
    // any value in state 3; otherwise only the percentage and bar are shown.
    if (value == 0 || status.getState() == 3) {
      ViewUtils.setVisibility(statusText, View.VISIBLE);
    } else {
      ViewUtils.setVisibility(statusText, View.GONE);
    }
    percentText.setText(String.valueOf(value));
    progressBar.setProgress(value);
  }

  private void updateStatus() {
    ArtDownloadStatus status = magicVideo.getViewStatus().getStatus();
    switch (status.getState()) {

      case 0: {
        // State 0 below 100 percent changes nothing, so the tile keeps what earlier steps drew.
        if (status.getProgress() == 100) {
          updateDownloadState();
        }
      }
      break;
      case 1:
      case 3: {
        showProgress(status);
      }
      break;
      case -1: {
        // The toast appears on every bind that sees state -1, including full binds when the tile
        // scrolls back into view.
        Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT)
            .show();
        updateDownloadState();
      }
      break;

      default:
        break;

    }
  }

  private void updateCoverOffset(boolean animation) {
    // The cover sits 8 dp up when the item's view status is visible and at 0 otherwise. For
    // example, an already raised cover with a visible status returns early, so a repeated payload
    // 2 does not restart the animation.
    float targetY = magicVideo.getViewStatus().isVisible() ? -OFFSET_PX : 0;
    if (Float.compare(coverView.getTranslationY(), targetY) == 0) {
      return;
    }

    if (!animation) {
      coverView.setTranslationY(targetY);
      return;
    }

    ObjectAnimator animator = ObjectAnimator.ofFloat(coverView, View.TRANSLATION_Y, targetY);
    animator.setDuration(500);
    animator.start();
  }

  void bind(final int position, MagicVideoListData data, int payloadType) {
    this.magicVideo = data;

    bindThumbnail();

    switch (payloadType) {
      case 0: {
        // updateDownloadState runs first, so updateStatus can then replace the button with
        // progress for states 1 and 3.
        updateDownloadState();
        updateStatus();
        updateCoverOffset(false);
      }
      break;

      // download state changed
      case 1: {
        updateStatus();
      }
      break;

      // selection changed
      case 2: {
        updateCoverOffset(true);
      }
      break;

      default:
        break;

    }
  }
}
