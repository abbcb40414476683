/*
 * Title bar inflated from view_title. setTitle sets the middle text, and the two setters bind the
 * left and right images to single-method listeners.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tianyi.medicine.xy.R;

/**
 * Title bar: a back action on the left, the title in the middle and a close action on the right.
 */
public class TitleView extends RelativeLayout {

    public interface OnClickLeftListener {
        void onClickLeft();
    }

    public interface OnClickRightListener {
        void onClickRight();
    }

    private final TextView tvTitle;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the layout's views directly into this RelativeLayout.
        inflate(context, R.layout.view_title, this);
        tvTitle = findViewById(R.id.tvTitleText);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnClickLeftListener(OnClickLeftListener listener) {
        // Each call replaces the image's click listener; the listener runs on every click of the
        // left image.
        findViewById(R.id.ivTitleLeft).setOnClickListener(v -> listener.onClickLeft());
    }

    public void setOnClickRightListener(OnClickRightListener listener) {
        // Same as the left side, for the right image.
        findViewById(R.id.ivTitleRight).setOnClickListener(v -> listener.onClickRight());
    }
}
