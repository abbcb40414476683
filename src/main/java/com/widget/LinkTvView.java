/*
 * Cast panel over the player. It is built hidden, and showDevices fills a list with one white text
 * row per device name from LinkTvHelper's manager, then shows the panel on top. The close icon
 * only hides it again.
 */
package com.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import app.tianyi.medicine.xy.R;
import core.cast.dlna.device.control.LinkTvHelper;

/**
 * Cast panel over the player: lists the TV devices LinkTvHelper has found, or says none were found.
 */
public class LinkTvView extends ControlComponentView {
    private final LinearLayout llDevices;

    public LinkTvView(@NonNull Context context) {
        super(context);
        // Stays hidden until showDevices is called.
        setVisibility(GONE);
        // A clickable view consumes touches, so taps on the panel do not reach the player beneath
        // it.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_link_tv, this, true);
        llDevices = findViewById(R.id.llDevices);
        findViewById(R.id.ivLinkClose).setOnClickListener(v -> setVisibility(GONE));
    }

    public void showDevices(Activity activity) {
        List<String> devices = LinkTvHelper.LinkTvManager.getDevices();
        // Clears the previous rows so that repeated calls do not stack duplicates.
        llDevices.removeAllViews();
        for (String name : devices) {
            TextView tv = new TextView(activity);
            tv.setText(name);
            tv.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tv.setPadding(0, 24, 0, 24);
            llDevices.addView(tv);
        }
        // The no-device text shows only when the list is empty.
        findViewById(R.id.tvNoDevice).setVisibility(devices.isEmpty() ? VISIBLE : GONE);
        setVisibility(VISIBLE);
        // Draws the panel above sibling components that were added after it.
        bringToFront();
    }
}
