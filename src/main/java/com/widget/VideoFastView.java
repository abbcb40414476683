package com.widget;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import app.tianyi.medicine.xy.R;

/**
 * The "2.5X" hint shown over the player while a long press plays fast.
 */
public class VideoFastView extends ControlComponentView {

    public VideoFastView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.layout_video_fast, this, true);
    }

    public void showFastSpeed() {
        setVisibility(VISIBLE);
    }

    public void hideFastSpeed() {
        setVisibility(GONE);
    }
}
