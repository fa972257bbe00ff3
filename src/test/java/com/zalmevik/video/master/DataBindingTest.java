/*
 * Checks under Robolectric that layout fq inflates into its generated binding with its view fields
 * set, and that a bound variable reaches its view once the bindings run.
 */
package com.zalmevik.video.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataBindingTest {

    @Test
    public void inflatedLayoutGetsItsBindingWithTheBoundViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With attachToParent false, the parent only supplies layout params, so the inflated root
        // is bound on its own and is not added to the FrameLayout.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.fq,
                new FrameLayout(activity), false);
        assertEquals("HomeFunction2FragmentBindingImpl", binding.getClass().getSimpleName());
        // getField reaches only public fields, so a field that is absent or not public throws
        // NoSuchFieldException instead of failing the assertion.
        assertNotNull(binding.getClass().getField("rootLayout").get(binding));
        assertNotNull(binding.getClass().getField("scrollView").get(binding));
        // variable 2 is the title, shown in titleView
        binding.setVariable(2, "Templates");
        // Runs the bindings at once, so the title text is set before it is read below.
        binding.executePendingBindings();
        TextView title = (TextView) binding.getClass().getField("titleView").get(binding);
        assertEquals("Templates", title.getText().toString());
    }
}
