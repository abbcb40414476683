// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, a splash ad request (placement id, user id, options).
package com.hzhj.openads.req;

import java.util.Map;

public class HJSplashAdRequest extends HJAdRequest {
    public HJSplashAdRequest(String posId, String userId, Map<String, Object> options) {
        super(posId);
    }
}
