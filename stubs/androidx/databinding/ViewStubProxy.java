// Stand-in for androidx.databinding.ViewStubProxy (databinding-runtime, which no registry serves):
// small replacement, not the library.
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

/** Wraps a ViewStub of a binding layout; once inflated, binds the inflated view. */
public class ViewStubProxy {
    private ViewStub mViewStub;
    private ViewDataBinding mViewDataBinding;
    private ViewDataBinding mContainingBinding;

    public ViewStubProxy(ViewStub viewStub) {
        mViewStub = viewStub;
        // Unlike the library, keeps no inflated root and forwards to no inflate listener.
        mViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mViewDataBinding = DataBindingUtil.bind(mContainingBinding.mBindingComponent, inflated,
                        stub.getLayoutResource());
                mViewStub = null;
                mContainingBinding.invalidateAll();
                mContainingBinding.executeBindings();
            }
        });
    }

    public void setContainingBinding(ViewDataBinding containingBinding) {
        mContainingBinding = containingBinding;
    }

    /** The stub, or null once it has been inflated. */
    public ViewStub getViewStub() {
        return mViewStub;
    }

    /** The binding of the inflated layout, or null before inflation or for a layout without binding. */
    public ViewDataBinding getBinding() {
        return mViewDataBinding;
    }
}
