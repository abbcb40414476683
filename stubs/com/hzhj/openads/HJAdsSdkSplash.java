// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, a splash ad: loads, shows a placeholder in the container and closes.
package com.hzhj.openads;

import android.app.Activity;
import android.view.ViewGroup;

import com.hzhj.openads.domain.HJAdError;
import com.hzhj.openads.listener.HJOnAdsSdkSplashListener;
import com.hzhj.openads.req.HJSplashAdRequest;

public class HJAdsSdkSplash {
    private final HJSplashAdRequest request;
    private final HJOnAdsSdkSplashListener listener;

    public HJAdsSdkSplash(Activity activity, HJSplashAdRequest request, HJOnAdsSdkSplashListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void loadAndShow(ViewGroup container) {
        String posId = request.posId;
        HJStandIn.load(posId, () -> listener.onSplashAdFailToLoad(new HJAdError(HJStandIn.NO_PLACEMENT), posId), () -> {
            listener.onSplashAdSuccessLoad(posId);
            container.addView(HJStandIn.adView(container.getContext()));
            listener.onSplashAdSuccessPresent();
            listener.onSplashClosed();
        });
    }
}
