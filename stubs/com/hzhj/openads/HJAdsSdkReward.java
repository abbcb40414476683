// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, a reward video: loads, plays as a placeholder cover, grants the reward, closes.
package com.hzhj.openads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.hzhj.openads.domain.HJAdError;
import com.hzhj.openads.listener.HJOnAdsSdkRewardListener;
import com.hzhj.openads.req.HJRewardAdRequest;

import java.util.HashMap;

public class HJAdsSdkReward {
    private final Activity activity;
    private final HJRewardAdRequest request;
    private final HJOnAdsSdkRewardListener listener;
    private boolean ready;

    public HJAdsSdkReward(Activity activity, Context context, HJRewardAdRequest request, HJOnAdsSdkRewardListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadAd() {
        String posId = request.posId;
        HJStandIn.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onVideoAdLoadError(new HJAdError(HJStandIn.NO_PLACEMENT), posId);
                return;
            }
            ready = true;
            listener.onVideoAdLoadSuccess(posId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(HashMap<String, Object> options) {
        ready = false;
        View cover = HJStandIn.cover(activity);
        HJStandIn.post(() -> {
            listener.onVideoAdPlayStart();
            listener.onVideoAdPlayEnd();
            listener.onVideoRewarded(request.posId, new HJRewardVerify());
            HJStandIn.remove(cover);
            listener.onVideoAdClosed();
        });
    }
}
