/*
 * Fragment base that takes its host activity as a ModuleContract when attached, then hands it out
 * either as the contract or as the AppCompatActivity the contract returns as lifecycle owner.
 */
package com.video.master.function.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class BaseModuleFragment<T extends ModuleContract> extends Fragment {
    private T moduleContract;

    public AppCompatActivity getHostActivity() {
        // Returns null before onAttach; the cast throws ClassCastException if the lifecycle owner
        // is not an AppCompatActivity.
        return moduleContract == null ? null : (AppCompatActivity) moduleContract.getLifecycleOwner();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // T erases to ModuleContract, so this cast fails only when the host does not implement
        // ModuleContract at all; that failure is rethrown as IllegalArgumentException.
        try {
            //noinspection unchecked
            moduleContract = (T) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Your activity should implement IModuleContract");
        }
    }

    public T getModuleContract() {
        return moduleContract;
    }
}
