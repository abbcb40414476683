package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import app.tianyi.medicine.xy.R;

import java.util.List;

/**
 * Shows one view at a time and flips upwards to the next every few seconds (hot-word bar).
 */
public class UpView extends ViewFlipper {

    public UpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(context, R.anim.upview_in);
        setOutAnimation(context, R.anim.upview_out);
    }

    /**
     * Replaces the shown views and starts flipping when there is more than one.
     */
    public void setViews(List<View> views) {
        stopFlipping();
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
        if (views.size() > 1) {
            startFlipping();
        }
    }
}
