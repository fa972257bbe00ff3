/*
 * Concrete binding for the template download fragment, whose root is a FrameLayout rather than a
 * ConstraintLayout. mapBindings fills seven slots from the root and the six ids in sViewsWithIds,
 * and the private constructor casts them in base-constructor order. A single dirty flag marks the
 * one rebind scheduled at construction.
 */
package com.zalmevik.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalmevik.video.master.R;

public class FragmentTemplateDownloadBindingImpl extends FragmentTemplateDownloadBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Example: R.id.l0 fills slot 2, which is cast to StickerProgressRoundButton and becomes
        // stickerButton, and R.id.a0o fills slot 1, which is cast to ImageView and passed as
        // ivCover.
        sViewsWithIds.put(R.id.a0o, 1);
        sViewsWithIds.put(R.id.l0, 2);
        sViewsWithIds.put(R.id.adw, 3);
        sViewsWithIds.put(R.id.ae0, 4);
        sViewsWithIds.put(R.id.adz, 5);
        sViewsWithIds.put(R.id.ae1, 6);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentTemplateDownloadBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentTemplateDownloadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 2, 1, 3, 5, 4 and 6 line up with stickerButton, ivCover, mask, stickerBg,
        // progressLayout and progressText.
        super(bindingComponent, root, 0
            , (com.video.master.function.edit.view.StickerProgressRoundButton) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[5]
            , (com.video.master.function.edit.view.ProgressLayout) bindings[4]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[6]
            );
        // The cast of slot 0 must match the root element's type, here FrameLayout, or construction
        // fails with a ClassCastException.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the flag, because there are no expressions to evaluate.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
