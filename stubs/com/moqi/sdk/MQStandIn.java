// Stand-in for the MQ ad SDK (com.moqi.sdk): no network, helpers shared by the stand-in's ads.
package com.moqi.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hzhj.openads.HJStandIn;

/** The HJ stand-in's helpers, with this SDK's failure code and ad colour. */
public final class MQStandIn {
    public static final int NO_PLACEMENT = 4001;
    public static final String NO_PLACEMENT_MSG = "empty placement id";

    public static void post(Runnable r) {
        HJStandIn.post(r);
    }

    /** Posts a load as HJStandIn.load does; without a placement id onAdFail gets NO_PLACEMENT. */
    public static void load(String posId, Fail fail, Runnable loaded) {
        HJStandIn.load(posId, () -> fail.onAdFail(NO_PLACEMENT, NO_PLACEMENT_MSG), loaded);
    }

    public interface Fail {
        void onAdFail(int code, String msg);
    }

    public static TextView adView(Context context) {
        return HJStandIn.adView(context, 0xFF43A047);
    }

    public static View cover(Activity activity) {
        return HJStandIn.cover(activity, adView(activity));
    }

    public static void remove(View v) {
        HJStandIn.remove(v);
    }
}
