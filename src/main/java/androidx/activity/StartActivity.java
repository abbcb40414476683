/*
 * Launch screen that decides when to open HomeActivity. On a cold launch it shows a loading
 * dialog, counts launches, requests app init, schedules a cloud-domain init after 3 seconds as a
 * fallback, and shows a splash ad from the cached ad config while it fetches a fresh one. On a hot
 * launch, started through invoke, it only shows the next splash ad or goes straight home. A
 * 10-second timeout posted on rlParent sends the user home unless an ad callback cancels it. A
 * successful init leads to apiSwitch, which can also go home.
 */
package androidx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BaseApplication;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.AppAdApi;
import com.http.api.AppInitApi;
import com.http.api.SwitchApi;
import com.http.apibean.AdResp;
import com.http.apibean.SysConf;
import com.http.apibean.UserInfo;
import com.http.model.HttpData;
import com.hzhj.openads.HJAdsSdkSplash;
import com.hzhj.openads.domain.HJAdError;
import com.hzhj.openads.listener.HJOnAdsSdkSplashListener;
import com.hzhj.openads.req.HJSplashAdRequest;
import com.moqi.sdk.callback.SplashAdCallBack;
import com.moqi.sdk.manager.splash.MQSplashAdView;

import app.tianyi.medicine.xy.R;
import app.AdKeys;
import app.AppDirs;
import core.dialog.AgreementDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import app.ads.AdManager;
import app.ads.AppConfig;
import app.ads.CacheUtils;
import app.ads.DesCipher;
import app.ads.HttpClient;
import app.ads.ImageLoader;
import app.ads.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public final class StartActivity extends ParentActivity {


    /**
     * Set only when an init response carries sys_conf; cloudRunnable reads it to skip the
     * fallback.
     */
    public boolean initSuccess;  //是否初始化成功


    /**
     * 是否是热启动
     */
    public boolean hotLaunch = false;


    public RelativeLayout rlParent;

    public FrameLayout flAdContainer;

    public ImageView ivLaunchPic;

    /**
     * Posted 3 seconds into a cold launch; if the first init has not succeeded by then, it retries
     * init through the cloud domain. A successful init removes it.
     */
    public Runnable cloudRunnable = new Runnable() {
        @Override
        public void run() {
            if (!initSuccess) {
                apiCloudDomain();
            }
        }
    };

    /**
     * Shared by the SDK failure callbacks so a failure is reported and leads home once. The
     * own-SDK click handler and the unknown-SDK branch also set it.
     */
    public boolean isLoadAdFailed = false;

    /**
     * Sends the user home when it fires; initData posts it for 10 seconds, the own-SDK branch
     * reposts it for 3 seconds, SDK show or load callbacks and onPause remove it.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            goMainFromTimeOut();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);
        initViews();
        // Runs after initViews because initData uses rlParent and ivLaunchPic.
        checkProtocol();
    }

    //检测协议
    private void checkProtocol() {
        // Only the target channel asks for agreement; other channels store the agreement flag and
        // continue at once.
        boolean agreed = SPUtils.getInstance().getBoolean(AdKeys.AGREED_PROTOCOL, false);
        if (!agreed) {
            if (AppConfig.INSTANCE.isTargetChannel()) {
                //是否同意协议 【服务与隐私协议】
                AgreementDialog agreementDialog = new AgreementDialog(this);
                agreementDialog.show();
                agreementDialog.setOnAgreeListener(new AgreementDialog.OnAgreeListener() {
                    @Override
                    public void agree(boolean arg) {
                        if (arg) {
                            initData();
                        } else {
                            // Declining closes every activity, which ends the app's visible
                            // screens.
                            ActivityUtils.finishAllActivities();
                        }
                    }
                });
            } else {
                SPUtils.getInstance().put(AdKeys.AGREED_PROTOCOL, true);
                initData();
            }
        } else {
            initData();
        }
    }

    private void initData() {
        // The device id header is added to EasyHttp's global config, so every later request
        // carries it.
        EasyConfig.getInstance().addHeader("Device-Id", DeviceUtils.getUniqueDeviceId());
        rlParent.postDelayed(timeOutRunnable, 10 * 1000);
        //热启动只展示开屏广告，无广告则直接进入首页
        if (hotLaunch) {
            AdResp.AdBean adBean = AppConfig.INSTANCE.nextAd("1");
            if (adBean != null) {
                loadSplashAd(adBean);
            } else {
                goMainFromAd();
            }
        } else {
            showDialog();
            // The default of 1 makes the very first launch run with mode 1 and without initSdks.
            // The first launch reads 1 and stores 2; the second reads 2, so it calls initSdks.
            int count = SPUtils.getInstance().getInt(AdKeys.LAUNCH_COUNT, 1);
            AppConfig.INSTANCE.mode = count;
            if (count != 1) {
                AdManager.INSTANCE.initSdks();
            }
            // Init, the cloud fallback timer and the ad fetch all start together; none waits for
            // another.
            apiAppInit(false);
            ivLaunchPic.postDelayed(cloudRunnable, 3000);
            apiGetAd();
            SPUtils.getInstance().put(AdKeys.LAUNCH_COUNT, count + 1);

        }
    }


    private void initViews() {
        // Only invoke sets this extra, so a normal launcher start is a cold launch.
        hotLaunch = getIntent().getBooleanExtra("hotLaunch", false);
        rlParent = findViewById(R.id.rlParent);
        flAdContainer = findViewById(R.id.flAdContainer);
        ivLaunchPic = findViewById(R.id.ivLaunchPic);
    }

    public static void invoke(Context context) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("hotLaunch", true);
        context.startActivity(intent);
    }

    /**
     * Posts the device id and stored init params. On a response with sys_conf it cancels the cloud
     * fallback, stores the config in memory, in cache and in preferences, and sets the token
     * header. It stores the hosts, reports stats and then calls apiSwitch. iscloud is true when
     * called from apiCloudDomain, and in that case the live main host is left unchanged.
     */
    public void apiAppInit(boolean iscloud) {
        String device_id = DeviceUtils.getUniqueDeviceId();
        String platform = SPUtils.getInstance().getString(AdKeys.INIT_PARAMS);
        AppInitApi appInitApi = new AppInitApi().setParams(device_id, platform);
        EasyHttp.post(this).api(appInitApi).request(new HttpCallbackProxy<HttpData<AppInitApi.Bean>>(this) {
            @Override
            public void onHttpSuccess(HttpData<AppInitApi.Bean> result) {
                Logger.info("==========>>>> appinit " + result.isRequestSuccess());
                // A failed or empty response returns quietly, leaving the cloud fallback and the
                // timeout to act.
                if (!result.isRequestSuccess() || result.getResult() == null) {
                    return;
                }
                if (result.getResult().getSys_conf() != null) {
                    initSuccess = true;
                    ivLaunchPic.removeCallbacks(cloudRunnable);
                    SysConf sysConf = result.getResult().getSys_conf();
                    BaseApplication.getInstance().setSysConf(sysConf);
                    CacheUtils.saveSysConf(BaseApplication.getInstance(),sysConf);
                    SPUtils.getInstance().put(AdKeys.P2P_CONFIG, sysConf.getP2p_config_str());
                    UserInfo userInfo = result.getResult().getUser_info();
                    if (!TextUtils.isEmpty(userInfo.getToken())) {
                        SPUtils.getInstance().put(AdKeys.TOKEN, userInfo.getToken());
                        SPUtils.getInstance().put(AdKeys.USER_ID, userInfo.getUser_id());
                        EasyConfig.getInstance().addHeader("token", userInfo.getToken());
                    }
                    if (!TextUtils.isEmpty(sysConf.getCloud_share())) {
                        //设置分享域名
                        SPUtils.getInstance().put(AdKeys.CLOUD_SHARE, sysConf.getCloud_share());
                    } else {
                        // Writing an empty string replaces any share domain stored by an earlier
                        // launch.
                        SPUtils.getInstance().put(AdKeys.CLOUD_SHARE, "");
                    }
                    if (!TextUtils.isEmpty(sysConf.getHost_main())) {
                        // The host is stored encrypted with the user id as the key text; user id
                        // 42 gives the key "42".
                        SPUtils.getInstance().put(AdKeys.HOST_MAIN, DesCipher.encrypt(sysConf.getHost_main(), String.valueOf(userInfo.getUser_id())));
                        if (!iscloud) BaseApplication.getInstance().setMainHost(sysConf.getHost_main());
                    }

                    String backup = sysConf.getHost_main_backup();
                    if (!TextUtils.isEmpty(backup)) {
                        SPUtils.getInstance().put(AdKeys.HOST_BACKUP, DesCipher.encrypt(backup, String.valueOf(userInfo.getUser_id())));
                        // A comma-separated value such as "a,b" becomes the domain list [a, b].
                        String[] backHost = sysConf.getHost_main_backup().split(",");
                        BaseApplication.getInstance().setDomainUrls(Arrays.asList(backHost));
                    }
                    AppConfig.INSTANCE.reportStats(6);
                    apiSwitch();
                }


            }
        });

    }

    /**
     * Fetches the agreement URL as plain text and accepts the body as the cloud host only if it is
     * non-empty, contains "http" and does not contain "xml". It then reruns init in cloud mode.
     * Network failures are ignored, so the timeout still sends the user home.
     */
    public void apiCloudDomain() {
        String urlStr = AppConfig.INSTANCE.getAgreementUrl();
        Logger.info("=========>>>> 云域名；" + urlStr);
        HttpClient.get(urlStr, new HttpClient.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    final String body = response.body().string().trim();
                    if (!TextUtils.isEmpty(body) && !body.contains("xml") && body.contains("http")) {
                        BaseApplication.getInstance().setCloudHost(body);
                        Logger.info("========>>> 启用云域名初始化 " + body);
                        apiAppInit(true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void apiGetAd() {
        //先看本地缓存有没有数据. 有的话,直接加载广告; 之后总会请求广告接口
        AdResp adResp = CacheUtils.getCachedObject(BaseApplication.getInstance(), AdResp.class);
        if (adResp != null) {
            BaseApplication.getInstance().setAdResp(adResp);
            if (AppConfig.INSTANCE.hasAd("1")) {
                AdResp.AdBean adBean = AppConfig.INSTANCE.nextAd("1");
                if (adBean != null) {
                    loadSplashAd(adBean);
                }
            }
        }
        AppAdApi appAdApi = new AppAdApi();
        EasyHttp.post(this).api(appAdApi).request(new HttpCallbackProxy<HttpData<AdResp>>(this) {
            @Override
            public void onHttpSuccess(HttpData<AdResp> result) {
                if (!result.isRequestSuccess() || result.getResult() == null) return;
                // With a cached config the counts are saved by comparing the old and new ad
                // configs; otherwise the new counts are saved directly.
                if (adResp != null) AppConfig.INSTANCE.saveChangedAdCounts(adResp.getAdsconf(), result.getResult().getAdsconf());
                else AppConfig.INSTANCE.saveAdCounts(result.getResult().getAdsconf());
                BaseApplication.getInstance().setAdResp(result.getResult());
                // The fresh config replaces the cached one; this launch's splash used the cached
                // one, the next launch uses this.
                CacheUtils.saveObject(BaseApplication.getInstance(), result.getResult());
                BaseApplication.getInstance().adInitSuccess = true;
            }
        });
    }

    /**
     * Hides the dialog, reports the view, and chooses a display path by comparing the ad's sdk_id
     * with the ids in AppDirs. The own-SDK path draws an image in flAdContainer and relies on a
     * shortened timeout to leave. The two SDK paths hand the container to the SDK and go home from
     * its callbacks. Any other id goes home at once.
     */
    private void loadSplashAd(AdResp.AdBean adBean) {
        hideDialog();
        AdManager.INSTANCE.reportAdView(adBean);
        String sdk_id = String.valueOf(adBean.getSdk_id());
        if (sdk_id.equals(AppDirs.INSTANCE.ownSdkId)) {
            flAdContainer.removeAllViews();
            ImageView adImageView = new ImageView(this);
            adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            adImageView.setLayoutParams(flAdContainer.getLayoutParams());
            flAdContainer.addView(adImageView);
            // Only sdk_type 0 loads an image and reports an event; for other types the container
            // holds an empty image view until the timeout.
            if (adBean.getSdk_type() == 0) {
                ImageLoader.INSTANCE.load(adImageView, adBean.getImg_url());
                AdManager.INSTANCE.reportAdEvent(adBean, 1);
                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdManager.INSTANCE.reportAdEvent(adBean, 2);
                        AppConfig.INSTANCE.openAction(StartActivity.this, adBean.getJump_id(), 0, adBean.getJump_url());
                        isLoadAdFailed = true;
                    }
                });
            }
            // Replaces the 10-second timeout with a 3-second one, so the own ad shows for about 3
            // seconds.
            rlParent.removeCallbacks(timeOutRunnable);
            rlParent.postDelayed(timeOutRunnable, 3 * 1000);
        } else if (sdk_id.equals(AppDirs.INSTANCE.mqSdkId)) {
            // The ad code is looked up by the splash position "1" and the SDK id.
            String adCode = AppConfig.INSTANCE.getAdConfigValue("1", AppDirs.INSTANCE.mqSdkId);
            MQSplashAdView splashAdView = new MQSplashAdView(this, adCode, flAdContainer);
            splashAdView.setSplashAdCallBack(new SplashAdCallBack() {
                @Override
                public void onAdClose() {
                    goMainFromAd();
                }

                @Override
                public void onAdFail(int code, String msg) {
                    if (!isLoadAdFailed) {
                        isLoadAdFailed = true;
                        AdManager.INSTANCE.reportAdStats(adBean, 3, AdManager.INSTANCE.joinPair(code, msg));
                        goMainFromAd();
                    }
                }

                @Override
                public void onAdShow() {
                    Logger.info("============>> onAdShow");
                    // Once the ad shows, the timeout is cancelled and leaving depends on the
                    // close, skip, complete or fail callbacks.
                    rlParent.removeCallbacks(timeOutRunnable);
                    AdManager.INSTANCE.reportAdEvent(adBean, 1);
                }

                @Override
                public void onAdCached() {

                }

                @Override
                public void onAdClick() {
                    AdManager.INSTANCE.reportAdEvent(adBean, 2);
                }

                @Override
                public void onAdSkipped() {
                    goMainFromAd();
                }

                @Override
                public void onAdColseType(int type) {

                }

                @Override
                public void onAdComplete() {
                    Logger.info("============>> td 广告展示完成 进入首页");
                    AdManager.INSTANCE.reportAdEvent(adBean, 4);
                    goMainFromAd();
                }

            });
            flAdContainer.removeAllViews();
            flAdContainer.addView(splashAdView);
            splashAdView.loadAd();
        } else if (sdk_id.equals(AppDirs.INSTANCE.hjSdkId)) {
            String adCode = AppConfig.INSTANCE.getAdConfigValue("1", AppDirs.INSTANCE.hjSdkId);
            Logger.info("==========>>>>  posId = " + adCode);
            //申请一个AdsSdkSplashRequest 对象，传入posId 参数
            HJSplashAdRequest adsSdkSplashRequest = new HJSplashAdRequest(adCode, null, null);
            HJAdsSdkSplash adsSdkSplash = new HJAdsSdkSplash(this, adsSdkSplashRequest, new HJOnAdsSdkSplashListener() {

                // Keeps onSplashClosed from navigating more than once for this listener.
                public boolean splashClosed = false;

                @Override
                public void onSplashAdSuccessLoad(String posId) {
                    Logger.info("==========>>>> huijing onSplashAdSuccessLoad");
                    // A successful load cancels the timeout, as onAdShow does in the other SDK
                    // branch.
                    rlParent.removeCallbacks(timeOutRunnable);
                    AdManager.INSTANCE.reportAdEvent(adBean, 1);
                }

                @Override
                public void onSplashAdFailToLoad(HJAdError adsSdkError, String posId) {
                    if (!isLoadAdFailed) {
                        isLoadAdFailed = true;
                        Logger.info("================>>>> huijing " + posId + " --->>> " + adsSdkError.msg);
                        String msg = AdManager.INSTANCE.joinPair("", adsSdkError.msg);
                        AdManager.INSTANCE.reportAdStats(adBean, 3, msg);
                        // When the joined error text equals "初始化", the SDKs are initialized again
                        // before going home.
                        if (msg.equals("初始化")) AdManager.INSTANCE.initSdks();
                        goMainFromAd();
                    }
                }

                @Override
                public void onSplashClosed() {
                    if (!splashClosed) {
                        Logger.info("============>> huijing onSplashClosed");
                        goMainFromAd();
                        splashClosed = true;
                    }
                }

                @Override
                public void onSplashAdSuccessPresent() {
                    Logger.info("==========>>>> huijing onSplashAdSuccessPresent");
                }

                @Override
                public void onSplashAdClicked() {
                    Logger.info("============>> huijing onSplashAdClicked");
                    AdManager.INSTANCE.reportAdEvent(adBean, 2);
                }
            });
            adsSdkSplash.loadAndShow(flAdContainer);
        } else {
            isLoadAdFailed = true;
            goMainFromAd();
        }
    }

    /**
     * The three goMain methods differ in their log line; only goMainFromInit removes the timeout
     * itself.
     */
    private void goMainFromAd() {
        Logger.info("==========>> 进入首页 从广告入口 ");
        startAct();
    }

    private void goMainFromInit() {
        rlParent.removeCallbacks(timeOutRunnable);
        Logger.info("==========>> 进入首页 从初始化入口 或无广告");
        startAct();
    }

    private void goMainFromTimeOut() {
        Logger.info("==========>> 进入首页 超时延迟10秒 ");
        startAct();
    }


    /**
     * On a non-empty switch list it stores the list in AppConfig and the cache. It goes home if
     * this is the first launch (mode 1) or there is no splash ad for position "1". Otherwise it
     * leaves navigation to the ad callbacks or the timeout. An empty or failed response changes
     * nothing.
     */
    public void apiSwitch() {
        SwitchApi switchApi = new SwitchApi();
        EasyHttp.post(this).api(switchApi).request(new HttpCallbackProxy<HttpData<List<SwitchApi.Bean>>>(this) {
            @Override
            public void onHttpSuccess(HttpData<List<SwitchApi.Bean>> result) {
                if (!result.isRequestSuccess()) return;
                if (result.getResult() == null) return;
                if (result.getResult().size() > 0) {
                    Logger.info("==========>>>> SwitchApi " + GsonUtils.toJson(result.getResult()));
                    AppConfig.INSTANCE.setSwitchList(result.getResult());
                    // The top activity is used as the context for caching.
                    CacheUtils.saveSwitchList(ActivityUtils.getTopActivity(),result.getResult());
                    int mode = AppConfig.INSTANCE.mode;
                    if (mode == 1 || !AppConfig.INSTANCE.hasAd("1")) {
                        goMainFromInit();
                    }
                }
            }
        });
    }

    /**
     * Starts HomeActivity without finishing this activity here.
     */
    public void startAct() {
        hideDialog();
        startActivity(HomeActivity.class);
    }

    /**
     * Stays false until the first onResume has run.
     */
    public boolean canJumpImmediately = false;

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen (e.g. from an ad click) goes home; the first resume does not.
        if (canJumpImmediately) {
            goMainFromAd();
        }
        canJumpImmediately = true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timeout from firing while the screen is in the background; onResume handles
        // navigation on return.
        rlParent.removeCallbacks(timeOutRunnable);
    }
}
