// Stand-in for the MQ ad SDK (com.moqi.sdk): no network, the SDK entry: keeps the app id and key it is started with.
package com.moqi.sdk;

import android.content.Context;

public class MQSDK {
    private static final MQSDK SDK = new MQSDK();
    public String appId, appKey;

    public static MQSDK getInstance() {
        return SDK;
    }

    public void initSdk(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
