// Stand-in for the MQ ad SDK (com.moqi.sdk): no network, feed ad callbacks.
package com.moqi.sdk.callback;

import com.moqi.sdk.manager.MQNativeAd;

public interface FeedNativeAdCallBack {
    void onAdCached(MQNativeAd ad);

    void onAdClick();

    void onAdClose();

    void onAdFail(int code, String msg);

    void onAdShow();

    void onVideoPlayComplete();

    void onVideoStartPlay();
}
