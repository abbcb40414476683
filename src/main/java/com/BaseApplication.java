package com;

import android.app.Activity;
import android.app.Application;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.hjq.http.EasyConfig;
import com.http.apibean.AdResp;
import com.http.apibean.SysConf;

import java.util.List;

import app.ads.CacheUtils;
import app.tianyi.medicine.xy.R;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    /** Port of the local P2P/HLS service; 0 until AppConfig.startP2pService runs. */
    public static int port;

    public boolean adInitSuccess;
    public boolean isBackground;

    private SysConf sysConf;
    private AdResp adResp;
    private long freeTime;
    private boolean hostSet;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        EasyConfig.getInstance().setServer(getString(R.string.api_host));
        AppUtils.registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                isBackground = false;
            }

            @Override
            public void onBackground(Activity activity) {
                isBackground = true;
            }
        });
    }

    /** Falls back on the copy StartActivity/DataActivity cached, so a restarted process still has it. */
    public SysConf getSysConf() {
        if (sysConf == null) {
            sysConf = CacheUtils.getCachedObject(this, SysConf.class);
        }
        return sysConf;
    }

    public void setSysConf(SysConf sysConf) {
        this.sysConf = sysConf;
    }

    /** Falls back on the cached copy too: StartActivity starts the SDKs before its AppAdApi request. */
    public AdResp getAdResp() {
        if (adResp == null) {
            adResp = CacheUtils.getCachedObject(this, AdResp.class);
        }
        return adResp;
    }

    public void setAdResp(AdResp adResp) {
        this.adResp = adResp;
    }

    public void setMainHost(String host) {
        hostSet = true;
        EasyConfig.getInstance().setServer(host);
    }

    public void setCloudHost(String host) {
        hostSet = true;
        EasyConfig.getInstance().setServer(host);
    }

    /** Backup hosts: the first one becomes the server only when no main or cloud host was set. */
    public void setDomainUrls(List<String> urls) {
        if (!hostSet && !urls.isEmpty()) {
            EasyConfig.getInstance().setServer(urls.get(0).trim());
        }
    }

    public String getChannelName() {
        return getString(R.string.channel_name);
    }

    /** End of the server-granted ad-free time in ms (0 = none). */
    public long getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(long freeTime) {
        this.freeTime = freeTime;
    }
}
