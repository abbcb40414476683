// Stand-in for the MQ ad SDK (com.moqi.sdk): no network, reward video callbacks.
package com.moqi.sdk.callback;

public interface RewardVideoADCallBack {
    void onVideoCached(String posId);

    void onVideoComplete();

    void onAdFail(int code, String msg);

    void onReward();

    void onAdShow();

    void onAdClose();

    void onAdClick();

    void onADLoad();
}
