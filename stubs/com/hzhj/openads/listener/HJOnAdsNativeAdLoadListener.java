// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, native ad load callbacks.
package com.hzhj.openads.listener;

import com.hzhj.openads.domain.HJAdError;

public interface HJOnAdsNativeAdLoadListener {
    void onFeedAdLoad(String posId);

    void onError(HJAdError error, String posId);
}
