// Stand-in for the MQ ad SDK (com.moqi.sdk): no network, a splash ad view: loads, shows a placeholder, completes.
package com.moqi.sdk.manager.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.moqi.sdk.MQStandIn;
import com.moqi.sdk.callback.SplashAdCallBack;

public class MQSplashAdView extends FrameLayout {
    private final String posId;
    private SplashAdCallBack callBack;

    public MQSplashAdView(Activity activity, String posId, ViewGroup container) {
        super(activity);
        this.posId = posId;
    }

    public void setSplashAdCallBack(SplashAdCallBack callBack) {
        this.callBack = callBack;
    }

    public void loadAd() {
        MQStandIn.load(posId, (code, msg) -> callBack.onAdFail(code, msg), () -> {
            addView(MQStandIn.adView(getContext()));
            callBack.onAdCached();
            callBack.onAdShow();
            callBack.onAdComplete();
        });
    }
}
