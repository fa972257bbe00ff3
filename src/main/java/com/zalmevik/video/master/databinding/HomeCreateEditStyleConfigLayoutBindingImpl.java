/*
 * Resolves 21 views by id into a 22-slot array, hands them to the parent constructor in its
 * parameter order and keeps the root ConstraintLayout itself. No view properties are bound, so a
 * rebind just clears the dirty flags. The only variable it accepts is id 1, which is routed to
 * setItem.
 */
package com.zalmevik.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.video.master.R;

public class HomeCreateEditStyleConfigLayoutBindingImpl extends HomeCreateEditStyleConfigLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each entry maps a view id to its slot in the bindings array; slots 1 to 21 are each used
        // once and slot 0 is left for the root. For example R.id.ot lands in slot 3, which the
        // constructor casts to RelativeLayout and passes as relativeLayout.
        sViewsWithIds.put(R.id.a0b, 1);
        sViewsWithIds.put(R.id.akb, 2);
        sViewsWithIds.put(R.id.ot, 3);
        sViewsWithIds.put(R.id.yq, 4);
        sViewsWithIds.put(R.id.a0p, 5);
        sViewsWithIds.put(R.id.asl, 6);
        sViewsWithIds.put(R.id.zb, 7);
        sViewsWithIds.put(R.id.za, 8);
        sViewsWithIds.put(R.id.zc, 9);
        sViewsWithIds.put(R.id.al6, 10);
        sViewsWithIds.put(R.id.asn, 11);
        sViewsWithIds.put(R.id.zf, 12);
        sViewsWithIds.put(R.id.al8, 13);
        sViewsWithIds.put(R.id.ask, 14);
        sViewsWithIds.put(R.id.z9, 15);
        sViewsWithIds.put(R.id.z_, 16);
        sViewsWithIds.put(R.id.al5, 17);
        sViewsWithIds.put(R.id.asm, 18);
        sViewsWithIds.put(R.id.ze, 19);
        sViewsWithIds.put(R.id.zd, 20);
        sViewsWithIds.put(R.id.al7, 21);
    }
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public HomeCreateEditStyleConfigLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is the slot count, the root plus the 21 ids above; an id added to sViewsWithIds needs
        // this count raised to match.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private HomeCreateEditStyleConfigLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[3]
            , (pl.droidsonroids.gif.GifImageView) bindings[4]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[1]
            , (pl.droidsonroids.gif.GifImageView) bindings[5]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[2]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[17]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[10]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[21]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[13]
            , (com.video.master.common.ui.zoom.ZoomRelativeLayout) bindings[14]
            , (com.video.master.common.ui.zoom.ZoomRelativeLayout) bindings[6]
            , (com.video.master.common.ui.zoom.ZoomRelativeLayout) bindings[18]
            , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[11]
            );
        // Slot 0 holds the root view; its plain tag is cleared after mapping, and setRootTag then
        // ties the root to this binding so the binding can be looked up from the view.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the bit this class uses for a full refresh; executeBindings does not test
                // it and simply zeroes the flags.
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
        // Only variable id 1 is accepted; any other id returns false, so the caller knows this
        // binding does not hold that variable.
        if (1 == variableId) {
            setItem((com.video.master.function.home.listener.ViewClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.video.master.function.home.listener.ViewClickListener Item) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
