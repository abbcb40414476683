/*
 * Central singleton for ads. initSdks starts the MQ and HJ SDKs and sets the shared initialized
 * flag, which showFeedAd and showRewardAd check before doing anything else. Each show method takes
 * an ad entry and sends a view event. It then branches on the entry's sdk_id to drive the matching
 * SDK through anonymous or nested listeners. Every listener reports progress through reportAdStats
 * with integer type codes: 0 before loading, 1 on exposure, 2 on click, 3 with an error text and 4
 * on close. Reward flows end in AdResultCallback, sometimes only after syncSystemTime has checked
 * the device clock against the server.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.ParentActivity;

import com.BaseApplication;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.event.OnResumePlay;
import com.hjq.http.EasyHttp;
import com.hjq.http.lifecycle.ActivityLifecycle;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.http.api.AdStatsApi;
import com.http.api.SystimeApi;
import com.http.apibean.AdResp;
import com.http.model.HttpData;
import com.hzhj.openads.HJAdsSdk;
import com.hzhj.openads.HJAdsSdkInterstitial;
import com.hzhj.openads.HJAdsSdkReward;
import com.hzhj.openads.HJRewardVerify;
import com.hzhj.openads.HjAdsSdkNativeAd;
import com.hzhj.openads.domain.HJAdError;
import com.hzhj.openads.domain.HJNativeAdData;
import com.hzhj.openads.listener.HJOnAdsNativeAdLoadListener;
import com.hzhj.openads.listener.HJOnAdsSdkInterstitialListener;
import com.hzhj.openads.listener.HJOnAdsSdkRewardListener;
import com.hzhj.openads.req.HJInterstitialAdRequest;
import com.hzhj.openads.req.HJNativeAdRequest;
import com.hzhj.openads.req.HJRewardAdRequest;
import com.moqi.sdk.MQSDK;
import com.moqi.sdk.callback.FeedNativeAdCallBack;
import com.moqi.sdk.callback.RewardVideoADCallBack;
import com.moqi.sdk.manager.MQNativeAd;
import com.moqi.sdk.manager.MQRewardVideoLoader;
import com.moqi.sdk.manager.feed.MQFeedNativeLoader;

import app.AdKeys;
import app.AppDirs;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import app.dialog.TimeNoticeDialog;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/** AdManager：负责第三方SDK初始化、广告加载与展示等核心逻辑。 */
public final class AdManager {

    /**
     * Inner listener classes call this instance directly, so state such as initialized,
     * interstitialAd and rewardAd is shared through it.
     */
    public static final AdManager INSTANCE = new AdManager();

    /**
     * Set to true by initSdks only when the network is connected; nothing in this class sets it
     * back to false.
     */
    public boolean initialized = false;

    public void showNoAdToast() {
        ToastUtils.showShort("暂无广告，稍后再试");
    }

    /**
     * Type 0 is sent at the start of each show attempt, before any SDK is asked to load, so it is
     * counted even when loading later fails or is skipped.
     */
    public void reportAdView(AdResp.AdBean ad) {
        reportAdEvent(ad, 0);
    }

    /** 上报广告统计事件。 */
    public void reportAdEvent(AdResp.AdBean ad, int type) {
        reportAdStats(ad, type, "");
    }

    /**
     * The request is tied to the top activity's lifecycle. When that activity is a ParentActivity,
     * it serves as both lifecycle owner and callback host. Otherwise it is wrapped in
     * ActivityLifecycle with a listener that only logs on success and ignores failure. The ad must
     * not be null because its tag id is read before sending. msg carries failure text for type 3
     * and is empty otherwise.
     */
    public void reportAdStats(AdResp.AdBean ad, int type, String msg) {

        if (ActivityUtils.getTopActivity() instanceof ParentActivity) {
            ParentActivity currentActivity = (ParentActivity) ActivityUtils.getTopActivity();
            EasyHttp.post(currentActivity)
                    .api(new AdStatsApi(ad.getTag_id(), type, 1, msg))
                    .request(new HttpCallbackProxy<HttpData>(currentActivity) {
                    });
        } else {
            EasyHttp.post(new ActivityLifecycle(ActivityUtils.getTopActivity()))
                    .api(new AdStatsApi(ad.getTag_id(), type, 1, msg))
                    .request(new HttpCallbackProxy<>(new OnHttpListener() {
                        @Override
                        public void onHttpSuccess(Object result) {
                            Logger.info("==========>>>");
                        }

                        @Override
                        public void onHttpFail(Throwable throwable) {}
                    }));
        }
    }

    /**
     * Callers receive 1 when a reward or unlock is granted and 0 when a reward ad fails to load;
     * some paths never call it at all.
     */
    public interface AdResultCallback {
        void callBack(int code);
    }

    /**
     * Uses the first ParentActivity in ActivityUtils' activity list to host the request, and
     * returns without calling back if there is none. A successful reply is accepted only when the
     * server time is within ten minutes of the device clock. In that case the time is saved, the
     * video selection deadline is extended and the callback gets 1. A larger gap shows
     * TimeNoticeDialog instead, and a failed or empty reply does nothing, so in both cases the
     * callback is never invoked.
     */
    public void syncSystemTime(AdResultCallback resultCallback, String adPosition) {
        ParentActivity parentActivity = null;
        List<Activity> activityList = ActivityUtils.getActivityList();
        for (int i = 0; i < activityList.size(); i++) {
            Logger.info(
                    "=============>>> apiSysTime activity "
                            + activityList.get(i).getClass().getSimpleName());
            if (activityList.get(i) instanceof ParentActivity) {
                parentActivity = (ParentActivity) activityList.get(i);
                break;
            }
        }
        if (parentActivity == null) {
            return;
        }

        EasyHttp.post(parentActivity)
                .api(new SystimeApi())
                .request(
                        new HttpCallbackProxy<HttpData<SystimeApi.Bean>>(parentActivity) {
                            @Override
                            public void onHttpSuccess(final HttpData<SystimeApi.Bean> httpData) {
                                // Systime arrives in seconds and is multiplied by 1000 to compare
                                // with milliseconds. For example, a device clock 9 minutes ahead
                                // gives a gap of 540,000 ms, under the 600,000 ms limit, so it
                                // passes; 11 minutes gives 660,000 ms and leads to the dialog.
                                if (httpData.isRequestSuccess() && httpData.getResult() != null) {
                                    Logger.info(
                                            "==========>>>> addSysTime "
                                                    + GsonUtils.toJson(httpData.getResult()));

                                    // 本地系统时间误差在 10分钟以内 可允许通过
                                    if (Math.abs(
                                                    httpData.getResult().getSystime() * 1000L
                                                            - System.currentTimeMillis())
                                            < 1000 * 60 * 10L) {
                                        // 保存同步的系统时间
                                        SPUtils.getInstance()
                                                .put(
                                                        AdKeys.SYS_TIME,
                                                        httpData.getResult().getSystime() * 1000L);

                                        // 延长视频自选截止时间
                                        if (BaseApplication.getInstance().getSysConf() != null) {
                                            // Extends the deadline by video_selected_switch
                                            // seconds. With a switch of 3600, a deadline still 10
                                            // minutes ahead becomes 70 minutes ahead. An expired
                                            // or missing deadline restarts from now instead,
                                            // giving 60 minutes.
                                            long time =
                                                    SPUtils.getInstance()
                                                            .getLong(
                                                                    AdKeys
                                                                            .VIDEO_SELECTED_TIME);
                                            if (time - System.currentTimeMillis() > 0) {
                                                SPUtils.getInstance()
                                                        .put(
                                                                AdKeys
                                                                        .VIDEO_SELECTED_TIME,
                                                                time
                                                                        + BaseApplication
                                                                                        .getInstance()
                                                                                        .getSysConf()
                                                                                        .getVideo_selected_switch()
                                                                                * 1000);
                                            } else {
                                                SPUtils.getInstance()
                                                        .put(
                                                                AdKeys
                                                                        .VIDEO_SELECTED_TIME,
                                                                System.currentTimeMillis()
                                                                        + BaseApplication
                                                                                        .getInstance()
                                                                                        .getSysConf()
                                                                                        .getVideo_selected_switch()
                                                                                * 1000);
                                            }
                                        }

                                        // Reached whenever the clock check passed, even if there
                                        // is no system config and the deadline was left unchanged.
                                        if (resultCallback != null) {
                                            resultCallback.callBack(1);
                                        }
                                    } else {
                                        // The dialog is shown on the current top activity, which
                                        // may differ from the activity that hosted the request.
                                        new TimeNoticeDialog(ActivityUtils.getTopActivity()).show();
                                    }
                                }
                            }

                            @Override
                            public void onHttpFail(Throwable throwable) {}
                        });
    }

    /** 连接两个对象 */
    public String joinPair(Object a, Object b) {
        // Joins both values with "---", e.g. joinPair(1001, "timeout") gives "1001---timeout". If
        // only one value is null the other's text is returned, and two nulls give an empty string.
        if (a != null && b != null) {
            return a.toString() + "---" + b;
        } else if (b == null) {
            return a == null ? "" : a.toString();
        } else if (a == null) {
            return b.toString();
        }
        return "";
    }
    /** 初始化各广告SDK。 */
    public void initSdks() {
        // Each SDK is started only when its "app_id" config value is not "1", the same rule as
        // isSdkEnabled. When NetworkUtils.isConnected() is false, neither SDK starts and the next
        // ad call tries again.
        if (NetworkUtils.isConnected()) {
            // The flag is set before either SDK starts, so it is true even when config disables
            // both SDKs.
            initialized = true;
            // 初始化 MQ SDK
            if (!Objects.equals(AppConfig.INSTANCE.getAdConfigValue("app_id", AppDirs.INSTANCE.mqSdkId), "1")) {
                // App id and key come from the ad config under the MQ SDK id; the key is masked in
                // the log below.
                String tdAppId = AppConfig.INSTANCE.getAdConfigValue("app_id", AppDirs.INSTANCE.mqSdkId);
                String tdAppKey = AppConfig.INSTANCE.getAdConfigValue("key", AppDirs.INSTANCE.mqSdkId);
                Logger.info("===============>>>> td appId= " + tdAppId);
                Logger.info("===============>>>> td appKey= ***");
                MQSDK.getInstance().initSdk(BaseApplication.getInstance(), tdAppId, tdAppKey);
            }
            Logger.info("===============>>>> HuiJingAd 初始化 = ");

            // 初始化 HuiJing SDK
            if (!Objects.equals(AppConfig.INSTANCE.getAdConfigValue("app_id", AppDirs.INSTANCE.hjSdkId), "1")) {
                String hjappId = AppConfig.INSTANCE.getAdConfigValue("app_id", AppDirs.INSTANCE.hjSdkId);
                Logger.info("===============>>>> HuiJingAd appId= " + hjappId);
                HJAdsSdk sharedAds = HJAdsSdk.sharedAds();
                // These flags are set on the shared HJ instance before it is started with the
                // configured app id.
                sharedAds.setAdult(true);
                sharedAds.setDebugEnable(true);
                sharedAds.setPersonalizedAdvertisingOn(true);

                sharedAds.startWithAppId(BaseApplication.getInstance(), hjappId);
            }
        }
    }

    // 传给 MQFeedNativeLoader 的参数
    public int feedCount = 0;

    /**
     * Does nothing until initSdks has run. The ad for the position comes from AppConfig.pickAd;
     * null means no ad, and the container is left untouched. Otherwise a view event is sent and
     * the container is shown and cleared. The sdk_id then picks the path: own image ads, an MQ
     * native feed, or an HJ native feed or interstitial depending on the position. An sdk_id
     * matching none of these leaves the container visible and empty.
     */
    public void showFeedAd(Activity activity, ViewGroup adView, String adPosition) {
        if (!initialized) {
            return;
        }
        AdResp.AdBean ad = AppConfig.INSTANCE.pickAd(adPosition, "", false);
        if (ad == null) {
            return;
        }
        reportAdView(ad);
        adView.setVisibility(View.VISIBLE);
        adView.removeAllViews();
        String sdkId = String.valueOf(ad.getSdk_id());
        AppDirs sdks = AppDirs.INSTANCE;
        // Own ads render only sdk_type 0 as a clickable image; any other type leaves an empty
        // ImageView in the container.
        if (sdkId.equals(sdks.ownSdkId)) {
            adView.removeAllViews();
            ImageView adImageView = new ImageView(activity);
            // The image reuses the container's layout params so it fills the same area.
            adImageView.setLayoutParams(adView.getLayoutParams());
            adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            adView.addView(adImageView);
            if (ad.getSdk_type() == 0) {
                // 图片广告
                ImageLoader.INSTANCE.loadSmart(adImageView, ad.getImg_url());
                // Exposure is reported right after the image load is requested, not when the image
                // finishes loading.
                reportAdEvent(ad, 1);
                adImageView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click reports type 2 and then opens the ad's jump target
                                // through AppConfig.
                                reportAdEvent(ad, 2);
                                AppConfig.INSTANCE.openAction(
                                        activity, ad.getJump_id(), 0, ad.getJump_url());
                            }
                        });
            }
        } else if (sdkId.equals(sdks.mqSdkId)) {
            // The MQ placement id is looked up with the position as the config key under the MQ
            // SDK id.
            String tdPosId = AppConfig.INSTANCE.getAdConfigValue(adPosition, sdks.mqSdkId);
            Logger.info(
                    "===========>>> td  adPosition = "
                            + adPosition
                            + "   posId = "
                            + tdPosId);
            MQFeedNativeLoader mqFeedNativeLoader =
                    new MQFeedNativeLoader(activity, tdPosId, feedCount);
            mqFeedNativeLoader.setNativeAdCallBack(
                    new FeedNativeAdCallBack() {
                        @Override
                        public void onAdCached(MQNativeAd mqNativeAd) {
                            // The SDK's view is added only once it is cached; until then the
                            // container stays visible but empty.
                            adView.addView(mqNativeAd.getADView());
                        }

                        @Override
                        public void onAdClick() {
                            reportAdEvent(ad, 2);
                        }

                        @Override
                        public void onAdClose() {
                            // Closing clears and hides the container so it takes no space.
                            adView.removeAllViews();
                            adView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdFail(int code, String msg) {
                            // Failure text joins code and message, so code 7 with message "err" is
                            // sent as "7---err".
                            reportAdStats(ad, 3, joinPair(code, msg));
                            Logger.info(
                                    "===========>>> 获取广告失败 td  adPosition = "
                                            + adPosition
                                            + "   posId = "
                                            + tdPosId
                                            + "  "
                                            + joinPair(code, msg));
                        }

                        @Override
                        public void onAdShow() {
                            reportAdEvent(ad, 1);
                        }

                        @Override
                        public void onVideoPlayComplete() {}

                        @Override
                        public void onVideoStartPlay() {}
                    });
            mqFeedNativeLoader.loadAd();

        } else if (sdkId.equals(sdks.hjSdkId)) {
            String hjPosId = AppConfig.INSTANCE.getAdConfigValue(adPosition, sdks.hjSdkId);
            Logger.info(
                    "=============>>>> HuiJingAd posId " + hjPosId + " ====>> adPosition = " + adPosition);

            // Positions 9 and 11 post OnResumePlay when the interstitial closes or fails to load,
            // so subscribers can resume playback. Positions 10, 8 and 15 get an interstitial
            // without that event. Every other position gets a native feed ad.
            boolean resumePlayAfterAd = false;
            if (adPosition.equals("9")
                    || adPosition.equals("11")) {
                resumePlayAfterAd = true;
            }
            boolean isInsertAd =
                    adPosition.equals("10")
                            || adPosition.equals("8")
                            || adPosition.equals("15");

            if (!isInsertAd && !resumePlayAfterAd) {
                // 其余广告位采用信息流广告
                Logger.info("===========>>> 信息流广告 " + hjPosId);
                // Requests one native ad for the position's HJ placement id; the nested listener
                // adds it to the container once loaded.
                HJNativeAdRequest nativeAdRequest = new HJNativeAdRequest(hjPosId, null, 1, null);
                HjAdsSdkNativeAd nativeAd = new HjAdsSdkNativeAd(activity, nativeAdRequest);
                nativeAd.loadAd(new NativeAdLoadListener(this, ad, nativeAd, adView, activity));
            } else {
                Logger.info("===========>>> 插屏广告 ");
                // Position 8 is rate-limited: INSERT_AD_TIME stores the earliest next show time,
                // so with insertad_holiday 300 a show now blocks the position for 5 minutes.
                // Returning here happens after the view event was sent and the container was
                // cleared. Without a system config no new limit is stored.
                if (adPosition.equals("8")) {
                    if (System.currentTimeMillis() < SPUtils.getInstance().getLong(AdKeys.INSERT_AD_TIME)) {
                        return;
                    }

                    if (BaseApplication.getInstance().getSysConf() != null) {
                        SPUtils.getInstance()
                                .put(
                                        AdKeys.INSERT_AD_TIME,
                                        System.currentTimeMillis()
                                                + BaseApplication.getInstance().getSysConf()
                                                        .getInsertad_holiday()
                                                * 1000);
                    }
                }

                HJInterstitialAdRequest interstitialAdRequest =
                        new HJInterstitialAdRequest(hjPosId, null, null);
                // A final copy is needed because resumePlayAfterAd is reassigned and so cannot be
                // captured by the anonymous listener.
                boolean resumePlayOnFinish = resumePlayAfterAd;
                HJOnAdsSdkInterstitialListener listener =
                        new HJOnAdsSdkInterstitialListener() {
                            @Override
                            public void onInterstitialAdLoadError(HJAdError adError, String gifUrl) {
                                reportAdStats(ad, 3, joinPair(gifUrl, adError.msg));
                                // A failed load also posts the resume event, so positions 9 and 11
                                // still signal resume when no ad appears.
                                if (resumePlayOnFinish) {
                                    EventBus.getDefault().post(new OnResumePlay());
                                }
                                Logger.info("===========>>> 插屏广告 onError " + adError.msg);
                            }

                            @Override
                            public void onInterstitialAdLoadSuccess(String s) {
                                // Reads the shared field, which is assigned before loadAd, so it
                                // points to the most recently created interstitial; the ad is
                                // shown only if the SDK reports it ready.
                                if (interstitialAd != null) {
                                    if (interstitialAd.isReady()) {
                                        interstitialAd.show(null);
                                    }
                                }
                                // Exposure is reported on every load success, whether or not show
                                // was called.
                                reportAdEvent(ad, 1);
                                Logger.info("===========>>> 插屏广告 onExposure");
                            }

                            @Override
                            public void onInterstitialAdPlayStart() {}

                            @Override
                            public void onInterstitialAdPlayEnd() {}

                            @Override
                            public void onInterstitialAdPlayError(
                                    HJAdError adError, String gifUrl) {}

                            @Override
                            public void onInterstitialAdClicked() {
                                reportAdEvent(ad, 2);
                            }

                            @Override
                            public void onInterstitialAdClosed() {
                                // Type 4 marks the close; for positions 9 and 11 the resume event
                                // follows it.
                                reportAdEvent(ad, 4);
                                if (resumePlayOnFinish) {
                                    EventBus.getDefault().post(new OnResumePlay());
                                }
                                Logger.info("===========>>> 插屏广告 onClose");
                            }
                        };

                // Assigned before loadAd because the success callback looks up the ad through this
                // field.
                interstitialAd = new HJAdsSdkInterstitial(activity, interstitialAdRequest, listener);
                interstitialAd.loadAd();
            }
        }
    }

    /**
     * Latest interstitial created by showFeedAd; each new HJ interstitial replaces it.
     */
    public HJAdsSdkInterstitial interstitialAd = null;
    // 防止连点奖励广告
    public Long lastClickTime = 0L;

    /** 激励视频加载器 */
    public MQRewardVideoLoader rewardVideoLoader = null;

    /**
     * Latest HJ reward ad, read by its own listener to show the video once loaded.
     */
    public HJAdsSdkReward rewardAd = null;

    /**
     * Shows a reward video for the given ad entry and reports the outcome through resultCallback.
     * If the SDKs are not started yet, it only starts them and returns without a callback, so the
     * user has to try again. A request within 2000 ms of the last accepted one is dropped
     * silently. For example, after an accepted request at 0 ms, one at 1500 ms is ignored and one
     * at 2100 ms goes through. A loading dialog is shown here, and each branch hides it on load,
     * on failure or right away.
     */
    public void showRewardAd(
            ParentActivity activity,
            final AdResp.AdBean ad,
            final String adPosition,
            final AdResultCallback resultCallback) {
        if (!initialized) {
            INSTANCE.initSdks();
            return;
        }
        // 防止连点广告
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime < 2000) {
            return;
        }
        lastClickTime = nowTime;
        activity.showDialog();

        INSTANCE.reportAdView(ad);

        // The sdk_id selects MQ, HJ, or a fallback that grants the reward without any video.
        String sdkId = String.valueOf(ad.getSdk_id());
        AppDirs sdks = AppDirs.INSTANCE;
        if (sdkId.equals(sdks.mqSdkId)) {

            // A fresh loader is created for each attempt and kept in the shared field, which its
            // own onADLoad uses to show the ad.
            rewardVideoLoader =
                    new MQRewardVideoLoader(activity, AppConfig.INSTANCE.getAdConfigValue(adPosition, sdks.mqSdkId));
            rewardVideoLoader.setRewardVideoADCallBack(
                    new RewardVideoADCallBack() {
                        @Override
                        public void onVideoCached(String s) {
                            Logger.info("==========>>> onVideoCached " + s);
                        }

                        @Override
                        public void onVideoComplete() {}

                        // A load failure hides the dialog, reports type 3 with the joined code and
                        // message, shows the no-ad toast and passes 0; position 4 also gets a
                        // second toast.
                        @Override
                        public void onAdFail(int code, String msg) {
                            activity.hideDialog();
                            Logger.info("==========>>> onError 激励视频 " + code + "--->" + msg);
                            Logger.info("==========>>> onError 激励视频 " + code + "--->" + msg);
                            INSTANCE.reportAdStats(ad, 3, joinPair(code, msg));
                            showNoAdToast();
                            resultCallback.callBack(0);

                            if (Objects.equals(adPosition, "4")) {
                                ToastUtils.showShort("已发送催更消息，作者会尽快更新");
                            }
                        }

                        // 获得奖励后为 true
                        private boolean rewarded = false;

                        @Override
                        public void onReward() {
                            // The flag lives in this listener instance, so each attempt starts
                            // unrewarded, and only a granted reward lets the close handler call
                            // back.
                            rewarded = true;
                        }

                        @Override
                        public void onAdShow() {
                            INSTANCE.reportAdEvent(ad, 1);
                        }

                        // Closing decides the result by position. Positions 2 and 12 hand off to
                        // syncSystemTime, which calls back only if the clock check passes.
                        // Position 3 resets VIDEO_DOWNLOAD_COUNT to the configured count and calls
                        // back 1. Position 4 shows a toast. Without a reward, and for any other
                        // position, the callback is never called. Type 4 is reported in every
                        // case.
                        @Override
                        public void onAdClose() {

                            Logger.info("=========>>> rewardVideoAd ic_close");

                            if (Objects.equals(adPosition, "2")
                                    || Objects.equals(adPosition, "12")) {

                                if (rewarded) {
                                    syncSystemTime(resultCallback, adPosition);
                                }
                            } else if (Objects.equals(adPosition, "3")) {
                                if (rewarded) {
                                    if (BaseApplication.getInstance().getSysConf() != null) {
                                        SPUtils.getInstance()
                                                .put(
                                                        AdKeys
                                                                .VIDEO_DOWNLOAD_COUNT,
                                                        BaseApplication.getInstance()
                                                                .getSysConf()
                                                                .getVideo_download_count());
                                    }
                                    // Code 1 is given here directly, without the time check used
                                    // by positions 2 and 12.
                                    resultCallback.callBack(1);
                                }

                            } else if (Objects.equals(adPosition, "4")) {
                                ToastUtils.showShort("已发送催更消息，作者会尽快更新");
                            }

                            INSTANCE.reportAdEvent(ad, 4);
                        }

                        @Override
                        public void onAdClick() {

                            INSTANCE.reportAdEvent(ad, 2);
                        }

                        @Override
                        public void onADLoad() {
                            Logger.info("==========>>> onADLoad");
                            activity.hideDialog();
                            // The video is shown as soon as it loads, through the loader stored in
                            // the shared field.
                            rewardVideoLoader.showAD(activity);
                        }
                    });
            rewardVideoLoader.loadAD();

        } else if (sdkId.equals(sdks.hjSdkId)) {
            // The HJ placement id is read the same way as the MQ one; the request also carries a
            // fixed string and a one-entry map.
            String rewardPosId = AppConfig.INSTANCE.getAdConfigValue(adPosition, sdks.hjSdkId);
            Logger.info("===========>>> " + rewardPosId);
            HashMap<String, Object> map = new HashMap<>();
            map.put("abc", "abc");
            HJRewardAdRequest rewardAdRequest = new HJRewardAdRequest(rewardPosId, "12345", map);
            HJOnAdsSdkRewardListener adsSdkRewardListener =
                    new HJOnAdsSdkRewardListener() {

                        private boolean rewarded = false;

                        @Override
                        public void onVideoAdLoadSuccess(String s) {
                            // Hides the dialog and reports exposure on load. It then shows the
                            // video only if the SDK says it is ready, passing a params map whose
                            // sId is the current time in milliseconds.
                            activity.hideDialog();
                            INSTANCE.reportAdEvent(ad, 1);
                            if (rewardAd.isReady()) {
                                HashMap params = new HashMap<>();
                                params.put("func_type", 1);
                                params.put("sId", System.currentTimeMillis());
                                params.put("key", "888");
                                rewardAd.show(params);
                            }
                        }

                        @Override
                        public void onVideoRewarded(String s, HJRewardVerify hjRewardVerify) {
                            Logger.info("==============>>> 触发激励奖励回调");
                            rewarded = true;
                        }

                        @Override
                        public void onVideoAdLoadError(HJAdError adError, String s) {
                            activity.hideDialog();
                            Logger.info(" =====>>> onError 激励视频 $s --->>>$s1" + s + "  --->>> " + s);
                            INSTANCE.reportAdStats(ad, 3, joinPair("", adError.msg));
                            showNoAdToast();

                            if (Objects.equals(adPosition, "4")) {
                                ToastUtils.showShort("已发送催更消息，作者会尽快更新");
                            }
                            resultCallback.callBack(0);
                        }

                        @Override
                        public void onVideoAdPlayStart() {}

                        @Override
                        public void onVideoAdPlayEnd() {}

                        @Override
                        public void onVideoAdPlayError(HJAdError adError, String s) {}

                        @Override
                        public void onVideoAdClicked() {
                            reportAdEvent(ad, 2);
                        }

                        // Unlike the MQ branch, position 14 also goes through syncSystemTime here;
                        // positions 3 and 4 are handled the same way as there.
                        @Override
                        public void onVideoAdClosed() {
                            Logger.info("========》》》 rewardVideoAd ic_close");

                            if (Objects.equals(adPosition, "2")
                                    || Objects.equals(adPosition, "12")
                                    || Objects.equals(adPosition, "14")) {

                                if (rewarded) {
                                    syncSystemTime(resultCallback, adPosition);
                                }
                                Logger.info("========》》》 rewardVideoAd ic_close");
                            } else if (Objects.equals(adPosition, "3")) {
                                if (rewarded) {
                                    if (BaseApplication.getInstance().getSysConf() != null) {
                                        SPUtils.getInstance()
                                                .put(
                                                        AdKeys
                                                                .VIDEO_DOWNLOAD_COUNT,
                                                        BaseApplication.getInstance()
                                                                .getSysConf()
                                                                .getVideo_download_count());
                                    }
                                    resultCallback.callBack(1);
                                }

                            } else if (Objects.equals(adPosition, "4")) {
                                ToastUtils.showShort("已发送催更消息，作者会尽快更新");
                            }

                            INSTANCE.reportAdEvent(ad, 4);
                        }
                    };
            // Assigned before loadAd because the load callback reaches the ad through this field
            // to check isReady and show it.
            rewardAd = new HJAdsSdkReward(activity, activity, rewardAdRequest, adsSdkRewardListener);
            rewardAd.loadAd();
        } else {
            // Any other sdk_id, own ads included, grants the reward at once with code 1 and shows
            // no video.
            activity.hideDialog();
            resultCallback.callBack(1);
        }
    }

    /**
     * Returns true unless the config's app_id for the SDK is exactly "1"; any other value, null
     * included, counts as enabled.
     */
    public final boolean isSdkEnabled(String sdkKey) {
        return !Objects.equals(AppConfig.INSTANCE.getAdConfigValue("app_id", sdkKey), "1");
    }

    /**
     * Holds everything the HJ native load needs. It hands itself to the nested interaction and
     * dislike listeners so they can reach the ad entry, manager and container.
     */
    private static class NativeAdLoadListener implements HJOnAdsNativeAdLoadListener {
        private final AdManager adManager;
        private final AdResp.AdBean bean;
        private final HjAdsSdkNativeAd nativeAd;
        private final ViewGroup container;
        private final Activity activity;

        NativeAdLoadListener(
                AdManager adManager,
                AdResp.AdBean bean,
                HjAdsSdkNativeAd nativeAd,
                ViewGroup container,
                Activity activity) {
            this.adManager = adManager;
            this.bean = bean;
            this.nativeAd = nativeAd;
            this.container = container;
            this.activity = activity;
        }

        @Override
        public void onFeedAdLoad(String s) {
            // Only the first ad in the list is used; a null or empty list adds nothing and reports
            // no exposure.
            List<HJNativeAdData> adDataList = nativeAd.getNativeAdDataList();
            HJNativeAdData adData;
            if (adDataList != null && adDataList.size() > 0) {
                adData = adDataList.get(0);
                // render is called before getExpressAdView, whose view is then appended to the
                // container.
                adData.render();
                adData.setInteractionListener(new NativeAdInteractionListener(this));
                View adView = adData.getExpressAdView();
                container.addView(adView);

                // Exposure is reported once the view is added, not from onADExposed, which does
                // nothing.
                adManager.reportAdEvent(bean, 1);
                Logger.info("===========>>> 信息流广告渲染 onLoaded");

                adData.setDislikeInteractionCallback(activity, new DislikeListener(this));
            }
        }

        @Override
        public void onError(HJAdError adError, String s) {
            // Reports through INSTANCE with the SDK message alone, not joined with a code.
            INSTANCE.reportAdStats(bean, 3, adError.msg);
            Logger.info("================>>>> loadAdView " + adError.msg);
        }

        /**
         * Only clicks are reported; the exposure, render and error callbacks are empty.
         */
        private static class NativeAdInteractionListener
                implements HJNativeAdData.NativeAdInteractionListener {
            private final NativeAdLoadListener loader;

            NativeAdInteractionListener(NativeAdLoadListener loader) {
                this.loader = loader;
            }

            @Override
            public void onADExposed() {}

            @Override
            public void onADRenderSuccess(View view, float v, float v1) {}

            @Override
            public void onADClicked() {
                loader.adManager.reportAdEvent(loader.bean, 2);
            }

            @Override
            public void onADError(HJAdError hjAdError) {}
        }

        private static class DislikeListener
                implements HJNativeAdData.DislikeInteractionCallback {
            private final NativeAdLoadListener loader;

            DislikeListener(NativeAdLoadListener loader) {
                this.loader = loader;
            }

            @Override
            public void onCancel() {}

            @Override
            public void onSelected(int position, String reason, boolean closeDetail) {
                // Picking any dislike reason reports a close and hides the container; cancelling
                // leaves it shown.
                INSTANCE.reportAdEvent(loader.bean, 4);
                loader.container.removeAllViews();
                loader.container.setVisibility(View.GONE);
            }

            @Override
            public void onShow() {}
        }
    }
}
