// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, the common part of its ad requests, the placement id.
package com.hzhj.openads.req;

public class HJAdRequest {
    public final String posId;

    public HJAdRequest(String posId) {
        this.posId = posId;
    }
}
