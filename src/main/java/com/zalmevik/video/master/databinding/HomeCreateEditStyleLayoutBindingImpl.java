/*
 * Builds the edit-style home binding from an 18-slot view array and turns every tap on a zoom
 * container into one call on the current ViewClickListener. The listeners are created once in the
 * constructor and attached on a rebind that carries the 0x2 flag. setItem only swaps the target,
 * which is read again at each click. Dirty bits: 0x1 means the item changed and 0x2 means a full
 * refresh.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.video.master.R;
import com.zalmevik.video.master.click.ClickListener;

/**
 * Connects four zoom containers to the item listener. Each container gets a ClickListener carrying
 * a source id, and each click comes back through onViewClick to the matching item
 * method.
 */
public class HomeCreateEditStyleLayoutBindingImpl extends HomeCreateEditStyleLayoutBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the text and image views have id entries, in slots 5 to 17. Slots 1 to 4 hold the
        // zoom containers, which mapBindings finds by their binding tags instead, and slot 0 is
        // the root.
        sViewsWithIds.put(R.id.a0b, 5);
        sViewsWithIds.put(R.id.akb, 6);
        sViewsWithIds.put(R.id.zb, 7);
        sViewsWithIds.put(R.id.za, 8);
        sViewsWithIds.put(R.id.zc, 9);
        sViewsWithIds.put(R.id.al6, 10);
        sViewsWithIds.put(R.id.zf, 11);
        sViewsWithIds.put(R.id.al8, 12);
        sViewsWithIds.put(R.id.z9, 13);
        sViewsWithIds.put(R.id.z_, 14);
        sViewsWithIds.put(R.id.al5, 15);
        sViewsWithIds.put(R.id.zd, 16);
        sViewsWithIds.put(R.id.al7, 17);
    }
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener firstClickListener;
    @Nullable
    private final android.view.View.OnClickListener thirdClickListener;
    @Nullable
    private final android.view.View.OnClickListener secondClickListener;
    @Nullable
    private final android.view.View.OnClickListener fourthClickListener;

    public HomeCreateEditStyleLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private HomeCreateEditStyleLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[5]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[6]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[15]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[10]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[17]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[12]
            , (com.video.master.common.ui.zoom.ZoomRelativeLayout) bindings[3]
            , (com.video.master.common.ui.zoom.ZoomRelativeLayout) bindings[1]
            , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[4]
            , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The containers and the root carried tags used only for mapping; these are cleared now
        // that the views sit in fields.
        this.firstZoomRelativeLayout.setTag(null);
        this.secondZoomRelativeLayout.setTag(null);
        this.firstZoomLinearLayout.setTag(null);
        this.secondZoomLinearLayout.setTag(null);
        setRootTag(root);
        // listeners
        firstClickListener = new ClickListener(this, 3);
        thirdClickListener = new ClickListener(this, 4);
        secondClickListener = new ClickListener(this, 1);
        fourthClickListener = new ClickListener(this, 2);
        // Called after the listeners exist, so the first rebind, which sees the 0x2 bit, attaches
        // them.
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
            // Sets only bit 0x1, which executeBindings does not check; no listener needs rebinding
            // because onViewClick reads mItem at click time.
            mDirtyFlags |= 0x1L;
        }
        // Property id 1 is the same id that setVariable accepts for the item.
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
            // Flags are copied and zeroed under the lock, so a setItem running during this pass
            // sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are set only on a full refresh, that is the first pass after the constructor
        // or after a later invalidateAll.
        if ((dirtyFlags & 0x2L) != 0) {
            this.firstZoomRelativeLayout.setOnClickListener(this.firstClickListener);
            this.firstZoomLinearLayout.setOnClickListener(this.thirdClickListener);
            this.secondZoomRelativeLayout.setOnClickListener(this.secondClickListener);
            this.secondZoomLinearLayout.setOnClickListener(this.fourthClickListener);
        }
    }
    // callback impls
    @Override
    public final void onViewClick(int sourceId , android.view.View callbackArg_0) {
        // Read once into a local, so the null check and the call use the same listener even if
        // setItem runs meanwhile.
        com.video.master.function.home.listener.ViewClickListener item = mItem;
        // item != null
        boolean itemJavaLangObjectNull = false;


        itemJavaLangObjectNull = (item) != (null);
        if (itemJavaLangObjectNull) {


            // Example: tapping secondZoomRelativeLayout (slot 1) fires secondClickListener, whose
            // id 1 leads to onSlideClicked. firstZoomRelativeLayout leads to 3 and onMagicClicked,
            // firstZoomLinearLayout to 4 and onShootClicked, and secondZoomLinearLayout to 2 and
            // onGlitchClicked. An id with no case does nothing.
            switch(sourceId) {
                case 1: {
                    item.onSlideClicked(callbackArg_0);
                    break;
                }
                case 3: {
                    item.onMagicClicked(callbackArg_0);
                    break;
                }
                case 4: {
                    item.onShootClicked(callbackArg_0);
                    break;
                }
                case 2: {
                    item.onGlitchClicked(callbackArg_0);
                    break;
                }
            }
        }
    }
}
