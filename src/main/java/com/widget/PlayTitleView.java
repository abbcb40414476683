/*
 * Top bar of the player overlay. It keeps the ControlWrapper given in attach, so that its back
 * button can leave full screen or else finish the hosting activity. Visibility follows the
 * controller's show and hide calls, with the given animation, and the bar hides on idle, error or
 * completion and whenever the controls are locked.
 */
package com.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.tianyi.medicine.xy.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Player top bar: back, title and the cast button (ivLinkTv). Shown with the controller while a
 * video plays, in both the small and the full-screen player.
 */
public class PlayTitleView extends ControlComponentView {
    private ControlWrapper mControlWrapper;
    private final TextView mTitle;

    public PlayTitleView(@NonNull Context context) {
        super(context);
        // Hidden until the controller asks for it.
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.layout_play_title, this, true);
        mTitle = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(v -> {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            // Before attach the wrapper is null, so back always finishes the activity found from
            // the context, if there is one.
            if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
                mControlWrapper.toggleFullScreen(activity);
            } else if (activity != null) {
                activity.finish();
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Does nothing when already in the requested state, so the animation is not replayed on a
        // view that is not changing.
        if (isVisible == (getVisibility() == VISIBLE)) return;
        setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) startAnimation(anim);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Other play states leave the current visibility as it is.
        if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_ERROR
                || playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Unlocking shows the bar directly, whatever the controller's own shown state is.
        setVisibility(isLocked ? GONE : VISIBLE);
    }
}
