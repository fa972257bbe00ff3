/*
 * Adapts a SurfaceView to PlayerDisplay: getView returns the wrapped view, and getSurfaceHolder
 * returns that view's holder on each call. The three callback methods have empty bodies, so
 * callbacks passed in are neither stored nor called.
 */
package com.video.master.function.materialstore.widget;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class SurfaceViewDisplay implements PlayerDisplay {

    private SurfaceView surfaceView;

    public SurfaceViewDisplay(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
    }

    @Override
    public void addCallback(PlaybackCallback callback) {
    }

    @Override
    public void removeCallback(PlaybackCallback callback) {
    }
}
