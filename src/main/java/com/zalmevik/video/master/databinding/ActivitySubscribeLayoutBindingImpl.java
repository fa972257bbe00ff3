/*
 * Concrete binding for the subscribe screen, built by DataBinderMapperImpl once the root's tag has
 * been checked. The public constructor has mapBindings walk the view tree into a 28-slot array:
 * sViewsWithIds places each view with an id into its slot, and slot 0 holds the root. The private
 * constructor then casts the slots into the base class's parameters. No variables or observables
 * are bound, so the dirty flag only records whether the rebind scheduled at construction has run.
 */
package com.zalmevik.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalmevik.video.master.R;

public class ActivitySubscribeLayoutBindingImpl extends ActivitySubscribeLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings has no nested bindings to create.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.db, 1);
        sViewsWithIds.put(R.id.v5, 2);
        sViewsWithIds.put(R.id.dt, 3);
        sViewsWithIds.put(R.id.ds, 4);
        sViewsWithIds.put(R.id.ag1, 5);
        sViewsWithIds.put(R.id.afr, 6);
        sViewsWithIds.put(R.id.ref_buttonYearly, 7);
        sViewsWithIds.put(R.id.ag3, 8);
        sViewsWithIds.put(R.id.asj, 9);
        sViewsWithIds.put(R.id.ref_buttonMonth, 10);
        sViewsWithIds.put(R.id.afu, 11);
        sViewsWithIds.put(R.id.a6a, 12);
        sViewsWithIds.put(R.id.xa, 13);
        sViewsWithIds.put(R.id.aih, 14);
        sViewsWithIds.put(R.id.ref_buttonTry, 15);
        sViewsWithIds.put(R.id.api, 16);
        sViewsWithIds.put(R.id.ag2, 17);
        sViewsWithIds.put(R.id.afq, 18);
        sViewsWithIds.put(R.id.aju, 19);
        sViewsWithIds.put(R.id.f2, 20);
        sViewsWithIds.put(R.id.e2, 21);
        sViewsWithIds.put(R.id.ref_cancelDescription, 22);
        sViewsWithIds.put(R.id.gu, 23);
        sViewsWithIds.put(R.id.f0, 24);
        sViewsWithIds.put(R.id.di, 25);
        sViewsWithIds.put(R.id.x8, 26);
        sViewsWithIds.put(R.id.x9, 27);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * The size 28 is one slot for the root plus the 27 ids in sViewsWithIds. A smaller count would
     * leave no room for the highest slot.
     */
    public ActivitySubscribeLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private ActivitySubscribeLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The third argument, 0, is the local field count, since this layout observes no fields.
        // The casts follow the base constructor's parameter order, not slot order; for example,
        // ivBack comes from slot 25 (R.id.di).
        super(bindingComponent, root, 0
            , (com.video.master.av.play.AspectFrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[25]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.FrameLayout) bindings[21]
            , (android.widget.TextView) bindings[24]
            , (androidx.constraintlayout.widget.Group) bindings[20]
            , (android.widget.FrameLayout) bindings[23]
            , (android.opengl.GLSurfaceView) bindings[2]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[10]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[15]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[7]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[18]
            , (com.video.master.function.edit.view.SpecifiedLightTextView) bindings[6]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[11]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[5]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[17]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[8]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[19]
            , (android.view.View) bindings[16]
            , (android.widget.TextView) bindings[9]
            );
        // Slot 0 is the root ConstraintLayout. Its layout tag is cleared now that the mapper has
        // used it to choose this class.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag records this binding on the root view. invalidateAll then marks the binding
        // dirty and schedules the first executeBindings.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the single dirty bit under the lock, then asks for a rebind. With no variables, 0x1L is
     * the only bit in use.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True from invalidateAll until executeBindings clears the flag. The read is synchronized with
     * the writes.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is stored, and the result is true for any variableId and value.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * Returns false because no observable fields are registered, so nothing reported here asks for
     * a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the dirty flag. There are no expressions to evaluate, so a rebind changes no
     * view.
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
