package com.widget;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.tianyi.medicine.xy.R;

/**
 * Reward gate over the player: play after a reward ad (tvReward) or share instead (tvShare). The
 * host shows and hides it; player states leave it alone.
 */
public class PlayAdView extends ControlComponentView {

    public PlayAdView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        setClickable(true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.popupwindow_background));
        LayoutInflater.from(context).inflate(R.layout.layout_play_ad, this, true);
    }
}
