// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, a reward video request (placement id, user id, options).
package com.hzhj.openads.req;

import java.util.Map;

public class HJRewardAdRequest extends HJAdRequest {
    public HJRewardAdRequest(String posId, String userId, Map<String, Object> options) {
        super(posId);
    }
}
