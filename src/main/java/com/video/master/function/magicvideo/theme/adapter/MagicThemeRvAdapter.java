/*
 * Backs the theme list. The list shown is the repository's none item followed by the caller's
 * themes, and items are found by magic id. Partial refreshes carry an int payload (1 for download,
 * 2 for selection), which onBindViewHolder passes to the holder; the holder treats 0 as a full
 * bind.
 */
package com.video.master.function.magicvideo.theme.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.magicvideo.manager.MagicVideoListRepository;
import com.video.master.function.magicvideo.entity.MagicVideoListData;

import java.util.ArrayList;
import java.util.List;

public class MagicThemeRvAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

  private List<MagicVideoListData> magicList;
  private OnItemClickListener listener;

  /**
   * Nothing is added to this list, so the two-argument onBindViewHolder always binds with payload
   * 0, a full bind.
   */
  private List<Object> payloads;

  public MagicThemeRvAdapter() {
    super();
    magicList = new ArrayList<>();
    payloads = new ArrayList<>();
  }

  /**
   * Linear search; both id 0 and unknown ids return 0, the none item's slot.
   */
  public int getPositionOfMagic(int magicId) {
    if (0 == magicId) {
      return 0;
    }

    for (int i = 0; i < magicList.size(); i++) {
      MagicVideoListData data = magicList.get(i);
      if (null != data && data.getMagicId() == magicId) {
        return i;
      }
    }

    return 0;
  }

  public void notifyMagicChanged(int magicId, int type) {
    if (null == magicList) {
      return;
    }

    int pos = -1;
    for (int i = 0; i < magicList.size(); i++) {
      MagicVideoListData data = magicList.get(i);
      if (data.getMagicId() == magicId) {
        pos = i;
        break;
      }
    }

    // The "none" item always sits at the first position
    if (0 == magicId) {
      // Forced even when the search found a match, so id 0 always refreshes slot 0.
      pos = 0;
    }

    // An id that is in the list nowhere triggers no refresh.
    if (pos != -1) {
      this.notifyItemChanged(pos, type);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
    onBindViewHolder(holder, position, payloads);
  }

  @Override
  public void onBindViewHolder(
      @NonNull ThemeViewHolder holder,
      final int position,
      @NonNull List<Object> payloads) {

    MagicVideoListData data = magicList.get(position);
    // Only the first payload is used: when RecyclerView merges several pending payloads for one
    // item, the rest are ignored. The cast expects the Integer that notifyMagicChanged passes.
    holder.bind(position, data, !payloads.isEmpty() ? (int) payloads.get(0) : 0);

    // The click listener is rebuilt on each bind and captures that bind's position and data.
    holder.itemView.setOnClickListener(view -> {
      if (null != listener) {
        listener.onItemClick(position, data);
      }
    });
  }

  @Override
  public int getItemCount() {
    return (null == magicList) ? 0 : MagicThemeRvAdapter.this.magicList.size();
  }

  @NonNull
  @Override
  public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    return new ThemeViewHolder(viewGroup);
  }

  /**
   * Null leaves the current list unchanged, while an empty list leaves only the none item.
   */
  public void setMagicList(List<MagicVideoListData> magicList) {
    if (null == magicList) {
      return;
    }

    this.magicList.clear();
    this.magicList.add(MagicVideoListRepository.getInstance().getNoneItem());
    this.magicList.addAll(magicList);

    this.notifyDataSetChanged();
  }

  public void setOnItemClickListener(
      OnItemClickListener listener) {
    this.listener = listener;
  }

  public interface OnItemClickListener {

    void onItemClick(int position, MagicVideoListData data);
  }
}
