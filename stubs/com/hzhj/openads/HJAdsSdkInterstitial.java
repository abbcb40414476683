// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, an interstitial ad: loads, covers the screen with a placeholder while shown, closes.
package com.hzhj.openads;

import android.app.Activity;

import com.hzhj.openads.domain.HJAdError;
import com.hzhj.openads.listener.HJOnAdsSdkInterstitialListener;
import com.hzhj.openads.req.HJInterstitialAdRequest;

public class HJAdsSdkInterstitial extends HJFullScreenAd {
    private final HJOnAdsSdkInterstitialListener listener;

    public HJAdsSdkInterstitial(Activity activity, HJInterstitialAdRequest request, HJOnAdsSdkInterstitialListener listener) {
        super(activity, request);
        this.listener = listener;
    }

    @Override
    void loadError(HJAdError error) {
        listener.onInterstitialAdLoadError(error, posId);
    }

    @Override
    void loaded() {
        listener.onInterstitialAdLoadSuccess(posId);
    }

    @Override
    void played() {
        listener.onInterstitialAdPlayStart();
        listener.onInterstitialAdPlayEnd();
    }

    @Override
    void closed() {
        listener.onInterstitialAdClosed();
    }
}
