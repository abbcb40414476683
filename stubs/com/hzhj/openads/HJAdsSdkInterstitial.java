// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, an interstitial ad: loads, covers the screen with a placeholder while shown, closes.
package com.hzhj.openads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.hzhj.openads.domain.HJAdError;
import com.hzhj.openads.listener.HJOnAdsSdkInterstitialListener;
import com.hzhj.openads.req.HJInterstitialAdRequest;

import java.util.HashMap;

public class HJAdsSdkInterstitial {
    private final Activity activity;
    private final HJInterstitialAdRequest request;
    private final HJOnAdsSdkInterstitialListener listener;
    private boolean ready;

    public HJAdsSdkInterstitial(Activity activity, HJInterstitialAdRequest request, HJOnAdsSdkInterstitialListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadAd() {
        String posId = request.posId;
        HJStandIn.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onInterstitialAdLoadError(new HJAdError(HJStandIn.NO_PLACEMENT), posId);
                return;
            }
            ready = true;
            listener.onInterstitialAdLoadSuccess(posId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(HashMap<String, Object> options) {
        ready = false;
        View cover = HJStandIn.cover(activity);
        HJStandIn.post(() -> {
            listener.onInterstitialAdPlayStart();
            listener.onInterstitialAdPlayEnd();
            HJStandIn.remove(cover);
            listener.onInterstitialAdClosed();
        });
    }
}
