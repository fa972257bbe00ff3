/*
 * Connects ItemTouchHelper gestures to an ItemMoveDismissListener: long-press drags become
 * onItemMove calls and swipes become onItemDismiss calls, and the layout manager decides which
 * gestures exist. When a drag starts, a holder that implements DragStateListener gets onItemClear,
 * and once the gesture settles clearView calls its onItemSelected.
 */
package com.video.master.function.videolist.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback
{
    private ItemMoveDismissListener adapter;
    
    public SimpleItemTouchHelperCallback(ItemMoveDismissListener adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
    
    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
    
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // GridLayoutManager extends LinearLayoutManager, so the grid test must come first or grids
        // would also get swipe. Grids allow dragging in all four directions but no swipe.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // Linear lists add swipe toward start or end, which ends in onSwiped.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.START | ItemTouchHelper.END);
        }
        // Any other layout manager gets no flags, so its items can neither be dragged nor swiped.
        return 0;
    }
    
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A view type of 0 or 2 on either holder refuses the move, and returning false leaves the
        // data untouched.
        if (target.getItemViewType() == 0 || target.getItemViewType() == 2 || source.getItemViewType() == 0 || source.getItemViewType() == 2) {
            return false;
        }
        
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }
    
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
    
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 2 is ItemTouchHelper.ACTION_STATE_DRAG, so only the start of a drag reaches the holder,
        // not a swipe or the return to idle.
        if (actionState == 2 && viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onItemClear();
        }
        
        super.onSelectedChanged(viewHolder, actionState);
    }
    
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs after the drag or swipe has settled, so the holder's look is reset only once the
        // gesture is over.
        super.clearView(recyclerView, viewHolder);
        
        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onItemSelected();
        }
    }
}
