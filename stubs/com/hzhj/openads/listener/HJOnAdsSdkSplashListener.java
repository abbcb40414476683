// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, splash ad callbacks.
package com.hzhj.openads.listener;

import com.hzhj.openads.domain.HJAdError;

public interface HJOnAdsSdkSplashListener {
    void onSplashAdSuccessLoad(String posId);

    void onSplashAdFailToLoad(HJAdError error, String posId);

    void onSplashClosed();

    void onSplashAdSuccessPresent();

    void onSplashAdClicked();
}
