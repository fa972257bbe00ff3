/*
 * Concrete template edit binding. mapBindings fills a 13-slot array from the root and
 * sViewsWithIds, and the private constructor casts the slots into the base fields. The ViewStub in
 * slot 7 is wrapped in a ViewStubProxy tied back to this binding. With no variables,
 * executeBindings clears the dirty flag and, once the stub has been inflated with a binding, also
 * runs that inner binding's pending work.
 */
package com.zalmevik.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalmevik.video.master.R;

public class ActivityTemplateEditBindingImpl extends ActivityTemplateEditBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.a21, 1);
        sViewsWithIds.put(R.id.any, 2);
        sViewsWithIds.put(R.id.aq8, 3);
        sViewsWithIds.put(R.id.qm, 4);
        sViewsWithIds.put(R.id.a0u, 5);
        sViewsWithIds.put(R.id.kv, 6);
        sViewsWithIds.put(R.id.as9, 7);
        sViewsWithIds.put(R.id.e5, 8);
        sViewsWithIds.put(R.id.akw, 9);
        sViewsWithIds.put(R.id.amf, 10);
        sViewsWithIds.put(R.id.xm, 11);
        sViewsWithIds.put(R.id.ye, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityTemplateEditBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 13 is the root slot plus the 12 ids listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityTemplateEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the base constructor: bottomDivider comes from slot 8,
        // contentLayout from 6, frameContainer from 4, and so on. The ViewStub is wrapped here
        // instead of being passed raw.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[8]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[4]
            , (android.view.View) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[5]
            , (android.view.View) bindings[1]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[9]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[10]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[7])
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Must run before the stub is inflated, so that the proxy can build the inner binding with
        // this binding's component.
        this.viewStub.setContainingBinding(this);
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

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // getBinding stays null until the stub inflates, and also when the inflated layout has no
        // binding. When a binding is present, its pending bindings run in the same pass as this
        // one.
        if (viewStub.getBinding() != null) {
            executeBindingsOn(viewStub.getBinding());
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
