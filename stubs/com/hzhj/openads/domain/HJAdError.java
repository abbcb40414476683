// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, an ad error with its message.
package com.hzhj.openads.domain;

public class HJAdError {
    public String msg;

    public HJAdError(String msg) {
        this.msg = msg;
    }
}
