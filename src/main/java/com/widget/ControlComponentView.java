/*
 * Base for the overlay views plugged into the video controller. It is a FrameLayout that hands
 * itself back as the view to add, and it gives every IControlComponent callback an empty body, so
 * a subclass overrides only the callbacks it reacts to.
 */
package com.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/** A player overlay added to a DKPlayer controller: every controller callback is a no-op unless overridden. */
public class ControlComponentView extends FrameLayout implements IControlComponent {

    public ControlComponentView(Context context) {
        super(context);
    }

    /**
     * Keeps nothing here. A subclass that needs to drive the player stores the wrapper, as
     * PlayTitleView does.
     */
    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        // The component is its own view, so the controller adds this FrameLayout and the children
        // it inflated.
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
