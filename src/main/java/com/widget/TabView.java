/*
 * Bottom-bar tab built from layout_tab_view: setTabInfo stores a pair of icon resources and the
 * name, and setTabSelected swaps the icon and text colour by selection. setFlag toggles the dot.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.tianyi.medicine.xy.R;

/**
 * One bottom-bar tab: icon over title, with a red dot flag.
 */
public class TabView extends LinearLayout {
    private final ImageView ivIcon;
    private final ImageView ivDot;
    private final TextView tvName;
    /**
     * Drawable ids for the two states; they stay 0 until setTabInfo sets them.
     */
    private int icon, iconSelected;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.layout_tab_view, this, true);
        ivIcon = findViewById(R.id.ivTabIcon);
        ivDot = findViewById(R.id.ivTabDot);
        tvName = findViewById(R.id.tvTabName);
    }

    public void setTabInfo(String name, int icon, int iconSelected) {
        this.icon = icon;
        this.iconSelected = iconSelected;
        tvName.setText(name);
        // Reapplies the current selected state, so new icons take effect without a separate call.
        setTabSelected(isSelected());
    }

    /**
     * Selected shows iconSelected in colorPrimary; otherwise icon in common_h1.
     */
    public void setTabSelected(boolean selected) {
        setSelected(selected);
        ivIcon.setImageResource(selected ? iconSelected : icon);
        tvName.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.colorPrimary : R.color.common_h1));
    }

    public void setFlag(boolean show) {
        // GONE rather than INVISIBLE, so the dot takes no space when off.
        ivDot.setVisibility(show ? VISIBLE : GONE);
    }
}
