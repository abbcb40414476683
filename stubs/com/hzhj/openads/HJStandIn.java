// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, helpers shared by the stand-in's ads.
package com.hzhj.openads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class HJStandIn {
    public static final String NO_PLACEMENT = "empty placement id";

    /** SDK callbacks arrive later on the main thread, as from the real SDK. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A load posted as from the SDK: fails without a placement id, else loaded runs (the MQ stand-in shares it). */
    public static void load(String posId, Runnable fail, Runnable loaded) {
        post(() -> {
            if (TextUtils.isEmpty(posId)) fail.run();
            else loaded.run();
        });
    }

    /** The plain creative every stand-in ad shows. */
    public static TextView adView(Context context) {
        return adView(context, 0xFF1E88E5);
    }

    public static TextView adView(Context context, int color) {
        TextView v = new TextView(context);
        v.setText("AD");
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(color);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    /** Covers the activity while a full-screen ad plays; remove() takes the cover away. */
    public static View cover(Activity activity) {
        return cover(activity, adView(activity));
    }

    public static View cover(Activity activity, View v) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(v);
        return v;
    }

    public static void remove(View v) {
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
    }
}
