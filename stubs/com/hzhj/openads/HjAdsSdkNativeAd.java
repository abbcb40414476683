// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, a native (feed) ad request that yields placeholder ads.
package com.hzhj.openads;

import android.app.Activity;

import com.hzhj.openads.domain.HJAdError;
import com.hzhj.openads.domain.HJNativeAdData;
import com.hzhj.openads.listener.HJOnAdsNativeAdLoadListener;
import com.hzhj.openads.req.HJNativeAdRequest;

import java.util.ArrayList;
import java.util.List;

public class HjAdsSdkNativeAd {
    private final Activity activity;
    private final HJNativeAdRequest request;
    private final List<HJNativeAdData> ads = new ArrayList<>();

    public HjAdsSdkNativeAd(Activity activity, HJNativeAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void loadAd(HJOnAdsNativeAdLoadListener listener) {
        String posId = request.posId;
        HJStandIn.load(posId, () -> listener.onError(new HJAdError(HJStandIn.NO_PLACEMENT), posId), () -> {
            ads.clear();
            for (int i = 0; i < request.adCount; i++) ads.add(new HJNativeAdData(activity));
            listener.onFeedAdLoad(posId);
        });
    }

    public List<HJNativeAdData> getNativeAdDataList() {
        return ads;
    }
}
