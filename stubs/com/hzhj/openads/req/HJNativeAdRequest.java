// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, a native ad request (placement id, user id, how many ads, options).
package com.hzhj.openads.req;

import java.util.Map;

public class HJNativeAdRequest extends HJAdRequest {
    public final int adCount;

    public HJNativeAdRequest(String posId, String userId, int adCount, Map<String, Object> options) {
        super(posId);
        this.adCount = adCount;
    }
}
