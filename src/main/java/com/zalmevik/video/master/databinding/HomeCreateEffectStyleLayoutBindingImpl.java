/*
 * Effect-style counterpart of the edit-style binding. It maps 11 id-bound views plus three
 * tag-bound zoom containers into a 12-slot array, gives each container a ClickListener with a
 * source id, and sends clicks to the current item. Listeners go onto the views only on a rebind
 * with bit 0x2, while setItem sets bit 0x1 and swaps the target that is read at click time. Its
 * source ids mean different actions than in the edit-style binding: here 3 is shoot and 2 is
 * magic.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.video.master.R;
import com.zalmevik.video.master.click.ClickListener;

public class HomeCreateEffectStyleLayoutBindingImpl extends HomeCreateEffectStyleLayoutBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids fill slots 4 to 11; slots 1 to 3 are the zoom containers, found without id entries,
        // and slot 0 is the root.
        sViewsWithIds.put(R.id.a0b, 4);
        sViewsWithIds.put(R.id.akb, 5);
        sViewsWithIds.put(R.id.za, 6);
        sViewsWithIds.put(R.id.al6, 7);
        sViewsWithIds.put(R.id.z9, 8);
        sViewsWithIds.put(R.id.al5, 9);
        sViewsWithIds.put(R.id.zd, 10);
        sViewsWithIds.put(R.id.al7, 11);
    }
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener thirdClickListener;
    @Nullable
    private final android.view.View.OnClickListener firstClickListener;
    @Nullable
    private final android.view.View.OnClickListener secondClickListener;

    public HomeCreateEffectStyleLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private HomeCreateEffectStyleLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots cross over: firstZoomLinearLayout is slot 2, secondZoomLinearLayout is slot 1
        // and thirdZoomLinearLayout is slot 3.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[4]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[5]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[9]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[7]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[11]
            , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[2]
            , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[1]
            , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstZoomLinearLayout.setTag(null);
        this.secondZoomLinearLayout.setTag(null);
        this.thirdZoomLinearLayout.setTag(null);
        setRootTag(root);
        // listeners
        thirdClickListener = new ClickListener(this, 3);
        firstClickListener = new ClickListener(this, 1);
        secondClickListener = new ClickListener(this, 2);
        // Runs after the listeners are assigned, so the first rebind attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setItem((com.video.master.function.home.listener.ViewClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.video.master.function.home.listener.ViewClickListener Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 is not tested in executeBindings, so changing the item reattaches nothing;
            // the new item is picked up on the next click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and reset under the lock, so bits set while views are being updated wait for
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Example: a tap on firstZoomLinearLayout runs secondClickListener with id 2, which
            // reaches onMagicClicked. secondZoomLinearLayout gets id 1 and onSlideClicked, and
            // thirdZoomLinearLayout gets id 3 and onShootClicked.
            this.firstZoomLinearLayout.setOnClickListener(this.secondClickListener);
            this.secondZoomLinearLayout.setOnClickListener(this.firstClickListener);
            this.thirdZoomLinearLayout.setOnClickListener(this.thirdClickListener);
        }
    }
    // callback impls
    @Override
    public final void onViewClick(int sourceId , android.view.View callbackArg_0) {
        // Snapshot, so the null check and the call see one listener; with no item set, the click
        // is dropped.
        com.video.master.function.home.listener.ViewClickListener item = mItem;
        // item != null
        boolean itemJavaLangObjectNull = false;


        itemJavaLangObjectNull = (item) != (null);
        if (itemJavaLangObjectNull) {


            // Only ids 1 to 3 exist here; any other id matches no case and nothing is called.
            switch(sourceId) {
                case 1: {
                    item.onSlideClicked(callbackArg_0);
                    break;
                }
                case 3: {
                    item.onShootClicked(callbackArg_0);
                    break;
                }
                case 2: {
                    item.onMagicClicked(callbackArg_0);
                    break;
                }
            }
        }
    }
}
