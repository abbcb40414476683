// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, the part its full-screen ads share: loads, covers the screen with a placeholder while shown, closes.
package com.hzhj.openads;

import android.app.Activity;
import android.view.View;

import com.hzhj.openads.domain.HJAdError;
import com.hzhj.openads.req.HJAdRequest;

import java.util.HashMap;

abstract class HJFullScreenAd {
    private final Activity activity;
    final String posId;
    private boolean ready;

    HJFullScreenAd(Activity activity, HJAdRequest request) {
        this.activity = activity;
        this.posId = request.posId;
    }

    abstract void loadError(HJAdError error);

    abstract void loaded();

    /** The listener calls from play start to just before the close. */
    abstract void played();

    abstract void closed();

    public void loadAd() {
        HJStandIn.load(posId, () -> loadError(new HJAdError(HJStandIn.NO_PLACEMENT)), () -> {
            ready = true;
            loaded();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(HashMap<String, Object> options) {
        ready = false;
        View cover = HJStandIn.cover(activity);
        HJStandIn.post(() -> {
            played();
            HJStandIn.remove(cover);
            closed();
        });
    }
}
