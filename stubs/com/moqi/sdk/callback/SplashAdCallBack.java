// Stand-in for the MQ ad SDK (com.moqi.sdk): no network, splash ad callbacks.
package com.moqi.sdk.callback;

public interface SplashAdCallBack {
    void onAdClose();

    void onAdFail(int code, String msg);

    void onAdShow();

    void onAdCached();

    void onAdClick();

    void onAdSkipped();

    void onAdColseType(int type);

    void onAdComplete();
}
