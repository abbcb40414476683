/*
 * Hosts the app's main screen: a bottom bar of up to five TabViews over a fragment container, a
 * last-watched banner and a feed ad slot. onCreate registers a receiver for connectivity and proxy
 * changes and binds views in findView. initData then builds the tab layout that the configuration
 * selects, shows the cached last-watched video and starts the local P2P service when no port is
 * set. One second later it fetches upgrade info and shows an ad. Tab clicks swap fragments by list
 * index, so the fragment list order must match the tab order, and EventBus events select tabs or
 * toggle the mine tab's red dot.
 */
package androidx.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.blankj.utilcode.util.ToastUtils;
import com.event.HomeTabEvent;
import com.event.MineRedDot;
import com.quarevex.FilmlibFg;
import com.quarevex.HomeFg;
import com.quarevex.HomePushFg;
import com.quarevex.MineFg;
import com.quarevex.RankFg;
import com.quarevex.TikTokFg;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.UpgradeApi;
import com.http.apibean.LastWatchVideo;
import com.http.apibean.OpenStatus;
import com.http.model.HttpData;
import com.hzhj.openads.HJAdsSdk;
import com.hzhj.openads.domain.HJPrevDto;
import com.sevice.NetBroadcastReceiver;
import com.widget.TabView;

import app.AppDirs;
import app.ads.AdManager;
import app.ads.AppConfig;
import app.ads.CacheUtils;
import app.ads.HttpClient;
import app.ads.Logger;
import app.ads.VpnDetector;
import app.ads.TimeUtil;
import app.dialog.UpgradeDialog;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.GsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends ParentActivity implements View.OnClickListener {
    /**
     * Container that the feed ad is drawn into, both one second after startup and on every
     * onRestart.
     */
    public FrameLayout flAdContainer;
    /**
     * Set only in the three-tab layout when the channel name does not match; otherwise it stays
     * null, which is why onClick checks it before pausing or resuming playback.
     */
    public TikTokFg tikTokFg;
    //所有的tab item
    public TabView xglotab1, xglotab2, xglotab3, xglotab4, xglotab5;
    /**
     * Banner for the last-watched video. It is hidden at once when nothing is cached, and
     * otherwise hidden on close or after six seconds.
     */
    public RelativeLayout rlLastWatch;
    public FrameLayout flFragment;

    //导航列表
    private List<Fragment> xglofragments = new ArrayList<>();
    //当前的tab
    private TabView xglocurrentTab;
    //tab 集合
    private SparseArray xglotabMap = new SparseArray();
    /**
     * Shown only when ad config key "14" is present; a click opens AllFreeActivity.
     */
    private ImageView btnFree;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the same instance is used at both
     * ends.
     */
    private NetBroadcastReceiver xglonetworkChangeReceiver = new NetBroadcastReceiver();

    /**
     * Sends a verify request carrying the device id and the current millisecond time to the local
     * HTTP service on the application port, and only logs the outcome. It returns early when the
     * port is not positive, so it sends only if startP2pService, called just before it, has left a
     * positive port.
     */
    private void apiDeviceSign() {
        int port = BaseApplication.getInstance().port;
        if (port <= 0) {
            return;
        }
        HttpClient.get("http://127.0.0.1:" + port + "/control?msg=verify&device_id=" + DeviceUtils.getUniqueDeviceId() + "&ts=" + System.currentTimeMillis(), new HttpClient.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
                Logger.info("=========>>> getSign failed " + e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                // Reading the body can throw, and any failure here is swallowed so that logging
                // never breaks the callback.
                try {
                    Logger.info("=========>>> getSign success " + response.body().string());
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Posts an UpgradeApi request bound to this activity's lifecycle. On success it stores the
     * result in AppConfig before checkUpgrade reads it back from there, so the order of those two
     * lines matters.
     */
    private void apiUpgrade() {
        EasyHttp.post(this)
                .api(new UpgradeApi())
                .request(new HttpCallbackProxy<HttpData<UpgradeApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(HttpData<UpgradeApi.Bean> result) {
                        Logger.info("==========>>>> apiUpgrage " + GsonUtils.toJson(result.getResult()));
                        AppConfig.INSTANCE.setUpgradeBean(result.getResult());
                        checkUpgrade();
                    }
                });
    }

    private void checkUpgrade() {
        // The dialog helper decides from the stored bean whether anything is shown; the false flag
        // is passed as it stands.
        UpgradeDialog.showUpgradeIfNeeded(false, AppConfig.INSTANCE.getUpgradeBean());
    }

    //初始化控件
    private void findView() {
        xglotab1 = findViewById(R.id.xglotab1);
        xglotab2 = findViewById(R.id.xglotab2);
        xglotab3 = findViewById(R.id.xglotab3);
        xglotab4 = findViewById(R.id.xglotab4);
        xglotab5 = findViewById(R.id.xglotab5);
        rlLastWatch = findViewById(R.id.rlLastWatch);
        flFragment = findViewById(R.id.flFragment);
        flAdContainer = findViewById(R.id.flAdContainer);
        btnFree = findViewById(R.id.btnFree);

        // Without ad key "14" the button is gone and gets no listener, so onClick never receives
        // it.
        if (AppConfig.INSTANCE.hasAd("14")) {
            btnFree.setVisibility(View.VISIBLE);
            btnFree.setOnClickListener(this);
        } else {
            btnFree.setVisibility(View.GONE);
        }
    }


    /**
     * Fills xglofragments in the same order as the visible tabs, because onClick shows fragment N
     * for tab N+1. Audit mode gives three tabs and leaves xglotabMap empty. Otherwise, hide_share
     * equal to "1" gives four tabs and any other value gives five. In every branch tab one starts
     * selected and the fragment at index 0 is the one shown.
     */
    private void initFragment() {

        if (AppConfig.INSTANCE.isModuleOpen(OpenStatus.AUDIT)) {//三个tab
            xglotab1.setTabInfo("快看", R.mipmap.icon_tab_home, R.mipmap.icon_tab_home_selector);
            xglotab2.setTabInfo("推广", R.mipmap.icon_tab_channel, R.mipmap.icon_tab_channel_selector);
            xglotab3.setTabInfo("我的", R.mipmap.icon_tab_mine, R.mipmap.icon_tab_mine_selector);
            // In the three-tab layout the first fragment is HomeFg for one channel name and a
            // TikTokFg for every other, and only the latter is kept in tikTokFg.
            if (BaseApplication.getInstance().getChannelName().equals("huijing")) {
                xglofragments.add(new HomeFg());
            }else {
                tikTokFg = new TikTokFg();
                xglofragments.add(tikTokFg);
            }
            xglofragments.add(new HomePushFg());
            xglofragments.add(new MineFg());

            xglocurrentTab = xglotab1;
            xglocurrentTab.setTabSelected(true);
            // Adds the whole list to flFragment and shows the fragment at index 0; later showHide
            // calls switch among these same instances.
            FragmentUtils.add(getSupportFragmentManager(), xglofragments, flFragment.getId(), 0);

            xglotab4.setVisibility(View.GONE);
            xglotab5.setVisibility(View.GONE);

            xglotab1.setOnClickListener(this);
            xglotab2.setOnClickListener(this);
            xglotab3.setOnClickListener(this);
        } else {
            // hideShare is true only when a system config exists and its hide_share value is
            // exactly "1"; a missing config falls through to the five-tab layout.
            boolean hideShare = BaseApplication.getInstance().getSysConf() != null && BaseApplication.getInstance().getSysConf().getHide_share().equals("1");
            if (hideShare) {//四个tab
                // The four-tab layout turns AppConfig's debugEnabled flag on, and the five-tab
                // layout turns it off.
                AppConfig.INSTANCE.debugEnabled = true;

                xglotab1.setTabInfo("首页", R.mipmap.icon_tab_home, R.mipmap.icon_tab_home_selector);
                xglotab2.setTabInfo("排行", R.mipmap.icon_tab_rank, R.mipmap.icon_tab_rank_selector);
                xglotab3.setTabInfo("分类", R.mipmap.icon_tab_channel, R.mipmap.icon_tab_channel_selector);
                xglotab4.setTabInfo("我的", R.mipmap.icon_tab_mine, R.mipmap.icon_tab_mine_selector);

                // The map keys let a HomeTabEvent pick a tab without knowing its position: the
                // mine tab is tab four here but tab five in the five-tab layout.
                xglotabMap.put(HomeTabEvent.TAB_HOME, xglotab1);
                xglotabMap.put(HomeTabEvent.TAB_RANK, xglotab2);
                xglotabMap.put(HomeTabEvent.TAB_CATE, xglotab3);
                xglotabMap.put(HomeTabEvent.TAB_MINE, xglotab4);

                xglotab5.setVisibility(View.GONE);

                xglofragments.add(new HomeFg());
                xglofragments.add(new RankFg());
                xglofragments.add(new FilmlibFg());
                xglofragments.add(new MineFg());

            } else {//五个tab
                AppConfig.INSTANCE.debugEnabled = false;

                xglotab1.setTabInfo("首页", R.mipmap.icon_tab_home, R.mipmap.icon_tab_home_selector);
                xglotab2.setTabInfo("排行", R.mipmap.icon_tab_rank, R.mipmap.icon_tab_rank_selector);
                xglotab3.setTabInfo("分类", R.mipmap.icon_tab_channel, R.mipmap.icon_tab_channel_selector);
                xglotab4.setTabInfo("分享", R.mipmap.icon_tab_share, R.mipmap.icon_tab_share_selector);
                xglotab5.setTabInfo("我的", R.mipmap.icon_tab_mine, R.mipmap.icon_tab_mine_selector);

                xglotabMap.put(HomeTabEvent.TAB_HOME, xglotab1);
                xglotabMap.put(HomeTabEvent.TAB_RANK, xglotab2);
                xglotabMap.put(HomeTabEvent.TAB_CATE, xglotab3);
                xglotabMap.put(HomeTabEvent.TAB_SHARE, xglotab4);
                xglotabMap.put(HomeTabEvent.TAB_MINE, xglotab5);

                xglofragments.add(new HomeFg());
                xglofragments.add(new RankFg());
                xglofragments.add(new FilmlibFg());
                xglofragments.add(new HomePushFg());
                xglofragments.add(new MineFg());
            }

            xglocurrentTab = xglotab1;
            xglocurrentTab.setTabSelected(true);
            FragmentUtils.add(getSupportFragmentManager(), xglofragments, flFragment.getId(), 0);

            xglotab1.setOnClickListener(this);
            xglotab2.setOnClickListener(this);
            xglotab3.setOnClickListener(this);
            xglotab4.setOnClickListener(this);
            xglotab5.setOnClickListener(this);

        }
    }//fragment end . . . . . .


    /**
     * Starts the P2P service and the device sign only while the application port is not positive,
     * so a call made after a port is set does nothing.
     */
    private void xgloloadP2pSdk() {
        if (BaseApplication.getInstance().port <= 0) {
            AppConfig.INSTANCE.startP2pService();
            apiDeviceSign();
        }
    }

    /**
     * Must run after findView, because it uses the bound tabs, the banner and the ad container.
     */
    public void initData() {

        initFragment();

        // The banner text joins the cached video's name with its watch time as formatted by
        // TimeUtil, and Continue opens DataActivity with that video's id.
        LastWatchVideo watchVideo = CacheUtils.getCachedObject(BaseApplication.getInstance(), LastWatchVideo.class);
        if (watchVideo != null) {
            TextView tvTitle = findViewById(R.id.tvTitle);
            tvTitle.setText("上次观看 " + watchVideo.getName() + "  " + TimeUtil.formatDuration(watchVideo.getWatchTime()));
            findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rlLastWatch.setVisibility(View.GONE);
                }
            });

            findViewById(R.id.tvContinue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataActivity.invoke(HomeActivity.this, watchVideo.getVodId());
                }
            });
            // Hides the banner 6000 ms later even if it is never touched; if it was already
            // closed, this changes nothing.
            rlLastWatch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlLastWatch.setVisibility(View.GONE);
                }
            }, 6000);
        } else {
            rlLastWatch.setVisibility(View.GONE);
        }

        // Failures while starting the P2P service are logged and swallowed, so the delayed upgrade
        // check and the ad below are still scheduled.
        try {
            xgloloadP2pSdk();
        } catch (Exception e) {
            Logger.info("==========>>> " + e.getMessage());
        }

        // Runs 1000 ms after setup on the main thread; the upgrade request and the feed ad for key
        // "10" both start from here.
        flAdContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiUpgrade();
                AdManager.INSTANCE.showFeedAd(HomeActivity.this, flAdContainer, "10");
            }
        }, 1 * 1000);
    }


    /**
     * Any click other than btnFree is treated as a TabView. A click on the current tab does
     * nothing. Otherwise the old tab loses its highlight, the fragment at the tab's position is
     * shown and the new tab is highlighted. For example, tapping tab two shows index 1 and pauses
     * tikTokFg if it exists, and tapping tab one again resumes it.
     */
    @Override
    public void onClick(View view) {
        if (view == btnFree) {
            AllFreeActivity.invoke(this);
            return;
        }

        TabView clickedTab = (TabView) view;
        if (xglocurrentTab == clickedTab) {
            return;
        }
        xglocurrentTab.setTabSelected(false);//取消之前的tab高亮显示
        //得到最新的被选中的tab 设置高亮
        xglocurrentTab = clickedTab;
        // Tabs are matched by view id, and tabs four and five leave tikTokFg's playback untouched.
        int id = xglocurrentTab.getId();
        if (id == xglotab1.getId()) {
            FragmentUtils.showHide(0, xglofragments);
            if (tikTokFg != null){
                tikTokFg.vodResume();
            }
        } else if (id == xglotab2.getId()) {
            FragmentUtils.showHide(1, xglofragments);
            if (tikTokFg != null){
                tikTokFg.vodPause();
            }
        } else if (id == xglotab3.getId()) {
            FragmentUtils.showHide(2, xglofragments);
            if (tikTokFg != null){
                tikTokFg.vodPause();
            }
        } else if (id == xglotab4.getId()) {
            FragmentUtils.showHide(3, xglofragments);
        } else if (id == xglotab5.getId()) {
            FragmentUtils.showHide(4, xglofragments);
        }
        xglocurrentTab.setTabSelected(true);//设置高亮tab
    }

    /**
     * Registers the receiver and shows the VPN or proxy warning toast before findView binds the
     * layout and initData uses it. It then reports stats with 1 and preloads ads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarLightMode(this, true);// 设置状态栏为暗色系图标
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.translucent));// 设置状态栏背景
        setContentView(R.layout.activity_main);

        //注册网络广播
        IntentFilter intentFilter = new IntentFilter();
        // Listens for connectivity and proxy changes; the field instance is used so that onDestroy
        // unregisters the same object.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.intent.action.PROXY_CHANGE");
        registerReceiver(xglonetworkChangeReceiver, intentFilter);

        if (VpnDetector.isVpnOrProxyInUse(this)) {
            ToastUtils.showShort("网络异常，请检查网络且不要开启VPN模式");
        }

        findView();
        initData();

        AppConfig.INSTANCE.reportStats(1);

        preloadAd();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销网络广播
        unregisterReceiver(xglonetworkChangeReceiver);
    }

    //退出时的时间
    private long exitTime = 0;

    /**
     * Back must be pressed twice within 2000 ms to exit. Example: a first press at 10000 toasts
     * and sets exitTime; a second press at 11500 gives 1500, which is not over 2000, so the app
     * exits, while a press at 12500 toasts again and resets exitTime. Because exitTime starts at
     * 0, the first press always toasts.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showShort("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                AppUtils.exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Each return from the stopped state asks for the feed ad with key "8" in the same
        // container.
        AdManager.INSTANCE.showFeedAd(this, flAdContainer, "8");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so tab and red-dot events arrive only while
        // the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it changes a tab view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedDotEvent(MineRedDot event) {
        // The red dot goes on the mine tab of the current layout (tab three when no map is filled).
        ((TabView) xglotabMap.get(HomeTabEvent.TAB_MINE, xglotab3)).setFlag(event.isShow());
    }

    /**
     * Looks up the tab for the event's key and simulates a click, so it goes through onClick like
     * a user tap, including doing nothing when that tab is already current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabEvent(HomeTabEvent event) {
        TabView view = (TabView) xglotabMap.get(event.getTab());
        view.performClick();
    }

    public void preloadAd() {
        // Runs only when ad key "2" is configured. The preload takes its reward and interstitial
        // ids from ad config keys "2" and "9" for the SDK id held in AppDirs.
        if (AppConfig.INSTANCE.hasAd("2")) {
            HJAdsSdk.sharedAds().startAdPreviously(this, new HJPrevDto.Builder()
                    .userId("12345")
                    .rewardId(AppConfig.INSTANCE.getAdConfigValue("2", AppDirs.INSTANCE.hjSdkId))//激励视频广告id
                    .interstitialId(AppConfig.INSTANCE.getAdConfigValue("9", AppDirs.INSTANCE.hjSdkId))//插屏广告id
                    .rewardOptions(null).build());
        }
    }
}
