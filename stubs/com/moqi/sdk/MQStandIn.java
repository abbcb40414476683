// Stand-in for the MQ ad SDK (com.moqi.sdk): no network, helpers shared by the stand-in's ads.
package com.moqi.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class MQStandIn {
    public static final int NO_PLACEMENT = 4001;
    public static final String NO_PLACEMENT_MSG = "empty placement id";

    /** SDK callbacks arrive later on the main thread, as from the real SDK. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The plain creative every stand-in ad shows. */
    public static TextView adView(Context context) {
        TextView v = new TextView(context);
        v.setText("AD");
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(0xFF43A047);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    /** Covers the activity while a full-screen ad plays; remove() takes the cover away. */
    public static View cover(Activity activity) {
        View v = adView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(v);
        return v;
    }

    public static void remove(View v) {
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
    }
}
