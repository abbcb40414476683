// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, the SDK entry: keeps the app id and the preload settings it is given.
package com.hzhj.openads;

import android.app.Activity;
import android.content.Context;

import com.hzhj.openads.domain.HJPrevDto;

public class HJAdsSdk {
    private static final HJAdsSdk ADS = new HJAdsSdk();
    public boolean adult, debugEnable, personalizedAdvertisingOn;
    public String appId;
    public HJPrevDto prevDto;

    public static HJAdsSdk sharedAds() {
        return ADS;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        this.personalizedAdvertisingOn = on;
    }

    public void startWithAppId(Context context, String appId) {
        this.appId = appId;
    }

    public void startAdPreviously(Activity activity, HJPrevDto prevDto) {
        this.prevDto = prevDto;
    }
}
