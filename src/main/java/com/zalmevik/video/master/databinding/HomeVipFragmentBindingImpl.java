/*
 * Keeps the VIP layout in step with a HomeVipViewModel: five string ObservableFields from the
 * model fill five text views, and two image ids from its config fill the badge icons. Each source
 * owns a bit in mDirtyFlags. Field listeners set bits 0x1 to 0x10, setViewModel sets 0x20 and
 * invalidateAll sets 0x40. executeBindings consumes the bits, re-reads only the sources whose
 * masks match and writes only the matching views. Registration slots 0 to 4 passed to
 * updateRegistration line up with the cases in onFieldChange, so a set() on a registered field
 * routes back to its own bit.
 */
package com.zalmevik.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.video.master.function.edit.view.SpecifiedLightTextView;
import com.video.master.function.home.home2.HomeVipViewModel;
import com.zalmevik.video.master.R;

public class HomeVipFragmentBindingImpl extends HomeVipFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids for the views in slots 8 to 19. Slots 0 to 7 are the root and the views that receive
     * bound values, and mapBindings finds those through their binding tags instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.fn, 8);
        sViewsWithIds.put(R.id.fk, 9);
        sViewsWithIds.put(R.id.a05, 10);
        sViewsWithIds.put(R.id.ur, 11);
        sViewsWithIds.put(R.id.us, 12);
        sViewsWithIds.put(R.id.ut, 13);
        sViewsWithIds.put(R.id.fm, 14);
        sViewsWithIds.put(R.id.a06, 15);
        sViewsWithIds.put(R.id.a8e, 16);
        sViewsWithIds.put(R.id.a8f, 17);
        sViewsWithIds.put(R.id.fl, 18);
        sViewsWithIds.put(R.id.a07, 19);
    }
    // views
    @NonNull
    private final SpecifiedLightTextView lightText;
    /**
     * Like lightText, the root view is kept only in this class because the base declares no field
     * for it.
     */
    @NonNull
    private final ConstraintLayout mboundView0;

    public HomeVipFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twenty slots, indices 0 to 19.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private HomeVipFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five observable slots, one per string field read in executeBindings. The casts pick
        // views by slot: for example, zoomFrameTop comes from slot 9 and boldTitleText from slot
        // 1.
        super(bindingComponent, root, 5
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[9]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[18]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[14]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[8]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[2]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[4]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[3]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[1]
            , (pl.droidsonroids.gif.GifImageView) bindings[11]
            , (pl.droidsonroids.gif.GifImageView) bindings[12]
            , (pl.droidsonroids.gif.GifImageView) bindings[13]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[17]
            );
        // Each view that receives a bound value was located by its binding tag, which is cleared
        // here once the lookup is done.
        this.titleText.setTag(null);
        this.priceText.setTag(null);
        this.originalPriceText.setTag(null);
        this.boldTitleText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.lightText = (com.video.master.function.edit.view.SpecifiedLightTextView) bindings[7];
        this.lightText.setTag(null);
        this.badgeIconLeft.setTag(null);
        this.badgeIconRight.setTag(null);
        setRootTag(root);
        // Schedules the first pass so every bound view is filled from whatever view model is set
        // by then.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x40 is part of every mask in executeBindings, so one full invalidation
                // re-reads every source and re-registers every field.
                mDirtyFlags = 0x40L;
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
        // Id 3 is the view model. Other ids return false, and a value of another type fails the
        // cast with ClassCastException.
        if (3 == variableId) {
            setViewModel((HomeVipViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable HomeVipViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x20 also appears in every mask, so a new model re-reads all its fields and moves
            // each registration slot onto the new model's fields.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration: slot 0 is buttonField, 1
        // tipField, 2 priceField, 3 titleField and 4 subtitleField. Unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onBoldTitleChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onLightTextChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onOriginalPriceChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onTitleChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onPriceChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onBoldTitleChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelConfigBoldTitleObservableField, int fieldId) {
        // An ObservableField set() notifies with field id 0. Other ids return false, which asks
        // for no rebind, while true makes the base class schedule one.
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 on its own selects only the boldTitleText read and write in
                    // executeBindings.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onLightTextChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelConfigLightTextObservableField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2 drives lightText only.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onOriginalPriceChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelConfigOriginalPriceObservableField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x4 drives originalPriceText, which shows priceField.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onTitleChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelConfigTitleObservableField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x8 drives titleText only.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onPriceChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelConfigPriceObservableField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x10 drives priceText, which shows subtitleField.
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Swapping the flags for zero under the lock lets a field change during this pass set
            // a new bit for the next pass instead of being cleared unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.video.master.function.home.home2.HomeVipViewModel viewModel = this.viewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelConfigTitle = null;
        int viewModelConfigImageResId2Int = 0;
        java.lang.String viewModelConfigTitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelConfigPrice = null;
        com.video.master.function.home.data.HomePageData viewModelConfig = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelConfigOriginalPrice = null;
        java.lang.Integer viewModelConfigImageResId1 = null;
        int viewModelConfigImageResId1Int = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelConfigBoldTitle = null;
        java.lang.String viewModelConfigPriceGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelConfigLightText = null;
        java.lang.String viewModelConfigLightTextGet = null;
        java.lang.String viewModelConfigOriginalPriceGet = null;
        java.lang.Integer viewModelConfigImageResId2 = null;
        java.lang.String viewModelConfigBoldTitleGet = null;

        // 0x7f is the union of all seven bits. With none set nothing is read, and no write mask
        // below matches either.
        if ((dirtyFlags & 0x7fL) != 0) {


            // Each read block checks its own bit plus 0x60. For example, tipField.set("Hi") yields
            // flags 0x2: 0x2 & 0x61 is 0 while 0x2 & 0x62 is 0x2, so only tipField is read and
            // only lightText is rewritten.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.buttonField
                        viewModelConfigBoldTitle = viewModel.getButtonField();
                    }
                    // Called even when the field is null, so slot 0 stops listening to a field
                    // from a replaced model and follows the current one.
                    updateRegistration(0, viewModelConfigBoldTitle);


                    // With a null model or a null field the value stays null, and the text view is
                    // then set to null.
                    if (viewModelConfigBoldTitle != null) {
                        // read viewModel.buttonField.get()
                        viewModelConfigBoldTitleGet = viewModelConfigBoldTitle.get();
                    }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.tipField
                        viewModelConfigLightText = viewModel.getTipField();
                    }
                    updateRegistration(1, viewModelConfigLightText);


                    if (viewModelConfigLightText != null) {
                        // read viewModel.tipField.get()
                        viewModelConfigLightTextGet = viewModelConfigLightText.get();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.priceField
                        viewModelConfigOriginalPrice = viewModel.getPriceField();
                    }
                    updateRegistration(2, viewModelConfigOriginalPrice);


                    if (viewModelConfigOriginalPrice != null) {
                        // read viewModel.priceField.get()
                        viewModelConfigOriginalPriceGet = viewModelConfigOriginalPrice.get();
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.titleField
                        viewModelConfigTitle = viewModel.getTitleField();
                    }
                    updateRegistration(3, viewModelConfigTitle);


                    if (viewModelConfigTitle != null) {
                        // read viewModel.titleField.get()
                        viewModelConfigTitleGet = viewModelConfigTitle.get();
                    }
            }
            // The config values are not observable, so they refresh only on a new model or a full
            // invalidation; a later change inside config is not picked up until one of those
            // happens.
            if ((dirtyFlags & 0x60L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.config
                        viewModelConfig = viewModel.getConfig();
                    }


                    // safeUnbox below turns a missing config or a null id into 0, so both badge
                    // setters always receive an int.
                    if (viewModelConfig != null) {
                        // read viewModel.config.imageResId1
                        viewModelConfigImageResId1 = viewModelConfig.getImageResId1();
                        // read viewModel.config.imageResId2
                        viewModelConfigImageResId2 = viewModelConfig.getImageResId2();
                    }


                    // read safeUnbox(viewModel.config.imageResId1)
                    viewModelConfigImageResId1Int = androidx.databinding.ViewDataBinding.safeUnbox(viewModelConfigImageResId1);
                    // read safeUnbox(viewModel.config.imageResId2)
                    viewModelConfigImageResId2Int = androidx.databinding.ViewDataBinding.safeUnbox(viewModelConfigImageResId2);
            }
            // subtitleField feeds priceText, while priceField feeds originalPriceText.
            if ((dirtyFlags & 0x70L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.subtitleField
                        viewModelConfigPrice = viewModel.getSubtitleField();
                    }
                    updateRegistration(4, viewModelConfigPrice);


                    if (viewModelConfigPrice != null) {
                        // read viewModel.subtitleField.get()
                        viewModelConfigPriceGet = viewModelConfigPrice.get();
                    }
            }
        }
        // Writes use the same masks as the reads, so a view is touched only in a pass where its
        // value was fetched.
        if ((dirtyFlags & 0x68L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelConfigTitleGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, viewModelConfigPriceGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.originalPriceText, viewModelConfigOriginalPriceGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.boldTitleText, viewModelConfigBoldTitleGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lightText, viewModelConfigLightTextGet);
        }
        // Both badges are set in the same pass from the config ids, each of which may be 0 when
        // config or that id is null.
        if ((dirtyFlags & 0x60L) != 0) {
            com.video.master.utils.binding.ImageBindingAdapter.setImageResId(this.badgeIconLeft, viewModelConfigImageResId1Int);
            com.video.master.utils.binding.ImageBindingAdapter.setImageResId(this.badgeIconRight, viewModelConfigImageResId2Int);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.buttonField
        flag 1 (0x2L): viewModel.tipField
        flag 2 (0x4L): viewModel.priceField
        flag 3 (0x8L): viewModel.titleField
        flag 4 (0x10L): viewModel.subtitleField
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
