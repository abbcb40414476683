// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, reward video callbacks.
package com.hzhj.openads.listener;

import com.hzhj.openads.HJRewardVerify;
import com.hzhj.openads.domain.HJAdError;

public interface HJOnAdsSdkRewardListener {
    void onVideoAdLoadSuccess(String posId);

    void onVideoRewarded(String posId, HJRewardVerify verify);

    void onVideoAdLoadError(HJAdError error, String posId);

    void onVideoAdPlayStart();

    void onVideoAdPlayEnd();

    void onVideoAdPlayError(HJAdError error, String posId);

    void onVideoAdClicked();

    void onVideoAdClosed();
}
