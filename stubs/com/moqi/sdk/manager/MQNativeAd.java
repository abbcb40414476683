// Stand-in for the MQ ad SDK (com.moqi.sdk): no network, one loaded native ad and its placeholder view.
package com.moqi.sdk.manager;

import android.view.View;

public class MQNativeAd {
    private final View view;

    public MQNativeAd(View view) {
        this.view = view;
    }

    public View getADView() {
        return view;
    }
}
