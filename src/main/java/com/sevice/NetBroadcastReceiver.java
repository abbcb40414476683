package com.sevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;

import app.ads.VpnDetector;

/** Connectivity/proxy changes: warns when a VPN or proxy comes into use. */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isInitialStickyBroadcast() && VpnDetector.isVpnOrProxyInUse(context)) {
            ToastUtils.showShort("网络异常，请检查网络且不要开启VPN模式");
        }
    }
}
