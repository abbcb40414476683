// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, a reward video: loads, plays as a placeholder cover, grants the reward, closes.
package com.hzhj.openads;

import android.app.Activity;
import android.content.Context;

import com.hzhj.openads.domain.HJAdError;
import com.hzhj.openads.listener.HJOnAdsSdkRewardListener;
import com.hzhj.openads.req.HJRewardAdRequest;

public class HJAdsSdkReward extends HJFullScreenAd {
    private final HJOnAdsSdkRewardListener listener;

    public HJAdsSdkReward(Activity activity, Context context, HJRewardAdRequest request, HJOnAdsSdkRewardListener listener) {
        super(activity, request);
        this.listener = listener;
    }

    @Override
    void loadError(HJAdError error) {
        listener.onVideoAdLoadError(error, posId);
    }

    @Override
    void loaded() {
        listener.onVideoAdLoadSuccess(posId);
    }

    @Override
    void played() {
        listener.onVideoAdPlayStart();
        listener.onVideoAdPlayEnd();
        listener.onVideoRewarded(posId, new HJRewardVerify());
    }

    @Override
    void closed() {
        listener.onVideoAdClosed();
    }
}
