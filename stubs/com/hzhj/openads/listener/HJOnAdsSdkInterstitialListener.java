// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, interstitial ad callbacks.
package com.hzhj.openads.listener;

import com.hzhj.openads.domain.HJAdError;

public interface HJOnAdsSdkInterstitialListener {
    void onInterstitialAdLoadError(HJAdError error, String posId);

    void onInterstitialAdLoadSuccess(String posId);

    void onInterstitialAdPlayStart();

    void onInterstitialAdPlayEnd();

    void onInterstitialAdPlayError(HJAdError error, String posId);

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();
}
