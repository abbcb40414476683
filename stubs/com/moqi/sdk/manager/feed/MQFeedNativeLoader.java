// Stand-in for the MQ ad SDK (com.moqi.sdk): no network, a feed ad loader: yields a placeholder ad (tap = click, long press = close).
package com.moqi.sdk.manager.feed;

import android.app.Activity;
import android.view.View;

import com.moqi.sdk.MQStandIn;
import com.moqi.sdk.callback.FeedNativeAdCallBack;
import com.moqi.sdk.manager.MQNativeAd;

public class MQFeedNativeLoader {
    private final Activity activity;
    private final String posId;
    private FeedNativeAdCallBack callBack;

    public MQFeedNativeLoader(Activity activity, String posId, int count) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setNativeAdCallBack(FeedNativeAdCallBack callBack) {
        this.callBack = callBack;
    }

    public void loadAd() {
        MQStandIn.load(posId, (code, msg) -> callBack.onAdFail(code, msg), () -> {
            View view = MQStandIn.adView(activity);
            view.setOnClickListener(v -> callBack.onAdClick());
            view.setOnLongClickListener(v -> {
                callBack.onAdClose();
                return true;
            });
            callBack.onAdCached(new MQNativeAd(view));
            callBack.onAdShow();
        });
    }
}
