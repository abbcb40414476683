package com.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import xyz.doikki.videocontroller.StandardVideoController;

/**
 * DKPlayer's standard controller (lock button, orientation, gestures) that also reports a long
 * press while playing as a speed-up, and its release as the end of it.
 */
public class MineVideoController extends StandardVideoController {

    public interface SpeedListener {
        void onSpeed();

        void onCancelSpeed();
    }

    private SpeedListener speedListener;
    private boolean speeding;

    public MineVideoController(Context context) {
        super(context);
    }

    public void setOnSpeedListener(SpeedListener listener) {
        speedListener = listener;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (speedListener != null && !isLocked() && mControlWrapper != null && mControlWrapper.isPlaying()) {
            speeding = true;
            speedListener.onSpeed();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (speeding && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            speeding = false;
            speedListener.onCancelSpeed();
        }
        return super.onTouch(v, event);
    }
}
