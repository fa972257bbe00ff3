/*
 * Hides one control view of the activity, found by id, as soon as it is constructed. The attach,
 * detach and click callbacks it declares take no action.
 */
package com.video.master.function.joke.helper;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.video.master.function.joke.model.JokeVideoControlViewModel;
import com.zalmevik.video.master.R;

public class JokeControlHider implements View.OnAttachStateChangeListener, View.OnClickListener {

    private View controlView;

    public JokeControlHider(AppCompatActivity activity, int time) {
        controlView = activity.findViewById(R.id.aq8);
        hideControlView(activity);
    }

    private void hideControlView(AppCompatActivity activity) {
        final JokeVideoControlViewModel viewModel = ViewModelProviders.of(activity).get(JokeVideoControlViewModel.class);
        // GONE removes the view from layout, so neighbouring views can take its space.
        controlView.setVisibility(View.GONE);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    @Override
    public void onClick(View v) {
    }
}
