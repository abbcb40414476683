package com.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.tianyi.medicine.xy.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * Reward gate over the player: play after a reward ad (tvReward) or share instead (tvShare). The
 * host shows and hides it; player states leave it alone.
 */
public class PlayAdView extends FrameLayout implements IControlComponent {

    public PlayAdView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        setClickable(true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.popupwindow_background));
        LayoutInflater.from(context).inflate(R.layout.layout_play_ad, this, true);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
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
