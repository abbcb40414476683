// Stand-in for the MQ ad SDK (com.moqi.sdk): no network, a reward video: loads, plays as a placeholder cover, grants the reward, closes.
package com.moqi.sdk.manager;

import android.app.Activity;
import android.view.View;

import com.moqi.sdk.MQStandIn;
import com.moqi.sdk.callback.RewardVideoADCallBack;

public class MQRewardVideoLoader {
    private final String posId;
    private RewardVideoADCallBack callBack;

    public MQRewardVideoLoader(Activity activity, String posId) {
        this.posId = posId;
    }

    public void setRewardVideoADCallBack(RewardVideoADCallBack callBack) {
        this.callBack = callBack;
    }

    public void loadAD() {
        MQStandIn.load(posId, (code, msg) -> callBack.onAdFail(code, msg), () -> {
            callBack.onADLoad();
            callBack.onVideoCached(posId);
        });
    }

    public void showAD(Activity activity) {
        View cover = MQStandIn.cover(activity);
        MQStandIn.post(() -> {
            callBack.onAdShow();
            callBack.onVideoComplete();
            callBack.onReward();
            MQStandIn.remove(cover);
            callBack.onAdClose();
        });
    }
}
