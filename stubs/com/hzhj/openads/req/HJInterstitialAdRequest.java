// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, an interstitial ad request (placement id, user id, options).
package com.hzhj.openads.req;

import java.util.Map;

public class HJInterstitialAdRequest extends HJAdRequest {
    public HJInterstitialAdRequest(String posId, String userId, Map<String, Object> options) {
        super(posId);
    }
}
