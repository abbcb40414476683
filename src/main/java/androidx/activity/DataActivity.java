/*
 * Runs the detail and playback screen for the video id passed as the "id" extra. onCreate sets up
 * the views and the player, then calls initData. When no P2P config is stored, initData fetches
 * the system config first. Otherwise it calls apiDeviceSign, which checks the device against the
 * local control service and then calls apiDetail. apiDetail loads the video entity into DetailFg
 * and either shows the reward ad overlay or calls startPlay. startPlay gets a signed episode URL
 * through apiVodCk, which may first ask for slide verification, and then schedules mTicker to
 * refresh the URL once ckExpire passes. curPosition, videosEntity and currentVideoBean are shared
 * by the player listener, the EventBus handlers and onClick, so episode switches, history and
 * stats all read the same selected episode.
 */
package androidx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.event.AdDownloadEvent;
import com.event.AdPlayEvent;
import com.event.OnResumePlay;
import com.event.VideoDownloadPosition;
import com.event.VideoSeekToPosition;
import com.quarevex.DetailFg;
import com.quarevex.HomeFg;
import com.quarevex.HomePushFg;
import com.google.android.exoplayer2.util.Assertions;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.AppAdApi;
import com.http.api.ConfigIndexApi;
import com.http.api.DetailApi;
import com.http.api.DownloadStatsApi;
import com.http.api.PlayStatsApi;
import com.http.api.RestartApi;
import com.http.api.VodUrlApi;
import com.http.apibean.AdResp;
import com.http.apibean.DownloadAddSuccessEntry;
import com.http.apibean.LastWatchVideo;
import com.http.apibean.SysConf;
import com.http.apibean.VideoBean;
import com.http.apibean.VideoEntity;
import com.http.model.HttpData;
import com.other.AppUtils;
import com.other.xgltable.XgloVideoDownloadEntity;
import com.pp.hls;
import com.widget.LinkTvView;
import com.widget.MineVideoController;
import com.widget.PlayAdView;
import com.widget.PlayErrorView;
import com.widget.PlayTitleView;
import com.widget.PlayVodControlView;
import com.widget.VideoFastView;

import app.AdKeys;
import core.cast.dlna.device.control.LinkTvHelper;
import app.dialog.SlideVerifyDialog;
import app.dialog.RestartDialog;
import app.dialog.EpisodeSortPopup;
import app.dialog.SpeedPopup;
import app.dialog.TimeNoticeDialog;
import app.dialog.UpgradeDialog;
import app.ads.ActionThrottle;
import app.ads.AdManager;
import app.ads.AppConfig;
import app.ads.CacheUtils;
import app.ads.CkDecryptor;
import app.ads.DesCipher;
import app.ads.HttpClient;
import app.ads.ImageLoader;
import app.ads.Logger;
import app.ads.VpnDetector;
import app.player.db.DownloadDbHelper;
import app.player.db.HistoryDbHelper;
import app.entity.WatchHistoryRecord;
import com.google.gson.reflect.TypeToken;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.SPUtils;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * Receives clicks for back, retry, casting, reward, share and the player control buttons in
 * onClick, and is registered with EventBus from onCreate until onDestroy.
 */
public class DataActivity extends ParentActivity implements View.OnClickListener {

    // ===== 公共字段 =====
    public ImageView ivBack;
    public RelativeLayout rlVdeo;
    public RelativeLayout rlNoNet;
    public VideoView videoView;
    /**
     * Read from the "id" intent extra in initViews, and 0 when the extra is missing. It is sent to
     * DetailApi, VodUrlApi and DownloadStatsApi.
     */
    public int vodId;
    /**
     * The DetailApi result, which stays null until that request succeeds. Its Map_list holds the
     * episodes, indexed by curPosition.
     */
    public VideoEntity videosEntity;
    /**
     * The last episode reply that apiVodCk accepted. mTicker reuses its id and collection to
     * refresh the URL, and onPause saves history only once this is set.
     */
    public VideoBean currentVideoBean;
    public PlayTitleView titleView;
    public MineVideoController controller;
    /**
     * Container inside the vod control view where pause feed ads are shown.
     */
    public FrameLayout flPauseAd;
    public DetailFg detailFg;
    public RelativeLayout rlLoading;
    public ImageView ivLoading;
    public PlayAdView playAdView;


    /**
     * Epoch milliseconds at which the current play URL expires, taken from the reply's expire_time
     * in seconds times 1000. It is 0 until the first accepted reply.
     */
    private long ckExpire = 0;
    /**
     * The sek value from the latest accepted apiVodCk reply.
     */
    private String sek = "";
    /**
     * True while a slide verification dialog opened by apiVodCk is waiting, so mTicker does not
     * request again. Only a verify result of 100 clears it.
     */
    private boolean isShowingCheck=false;
    /**
     * Bound to the main looper, so mTicker runs on the UI thread.
     */
    private Handler mTimeHandler = new Handler(Looper.getMainLooper());
    /**
     * Loop started by apiVodCk that runs every 10 seconds. Once the clock passes ckExpire and no
     * verification is showing, it requests the same episode again with updateck true. For example,
     * with ckExpire at 1,000,000 ms, a run at 1,000,500 ms triggers a refresh. The updateck
     * argument is only forwarded to a retry after verification; the reply's own isUpdateck flag
     * chooses the refresh branch.
     */
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            long currTime = System.currentTimeMillis();
            if (currTime > ckExpire && !isShowingCheck) {
                apiVodCk(vodId, currentVideoBean.getId(), currentVideoBean.getCollection(),true);
            }
            // Reposts without condition, so the loop keeps going until onDestroy removes it or
            // apiVodCk restarts it.
            mTimeHandler.postDelayed(this, 10 * 1000);
        }
    };

    /**
     * Index into Map_list of the selected episode. It starts at 0 and may be replaced by the saved
     * resume episode in apiDetail.
     */
    private int curPosition = 0; // 当前播放组
    /**
     * Epoch milliseconds when startPlayNow last started the player. statsPlay derives watched
     * seconds from it.
     */
    public long recordPlayTime = 0;
    /**
     * Set by apiCheckRestart. While true, startPlayNow does nothing, so every play path that ends
     * there is blocked.
     */
    public boolean userNeedRestart = false;


    /**
     * Asks the server whether this app id and the stored user id must restart. Only a reply with
     * is_restart equal to 1 sets userNeedRestart and shows RestartDialog; any other reply leaves
     * playback allowed.
     */
    private void apiCheckRestart() {
        EasyHttp.post(this)
                .api(new RestartApi(AppConfig.INSTANCE.appId, SPUtils.getInstance().getInt(AdKeys.USER_ID), 0))
                .request(new HttpCallbackProxy<HttpData<RestartApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(HttpData<RestartApi.Bean> result) {
                        if (result.getResult() != null && result.getResult().getIs_restart() == 1) {
                            Logger.info("==========>>> 该用户需要重启");
                            userNeedRestart = true;
                            RestartDialog dialog = new RestartDialog(DataActivity.this);
                            dialog.show();
                        }
                    }
                });
    }

    /**
     * Fetches the system config and stores it in BaseApplication and the cache. It saves the P2P
     * config string, and saves both hosts encrypted with the user id as the key. It then reruns
     * initData, which now finds the P2P config. On failure the loading view is swapped for the
     * no-network view. A success with no result changes nothing on screen.
     */
    private void apiConfIndex() {

        EasyHttp.post(this)
                .api(new ConfigIndexApi())
                .request(new HttpCallbackProxy<HttpData<SysConf>>(this) {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        rlLoading.setVisibility(View.GONE);
                        rlNoNet.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onHttpSuccess(HttpData<SysConf> result) {
                        Logger.info("==========>>>> appinit " + GsonUtils.toJson(result.getResult()));
                        if (result.isRequestSuccess() && result.getResult() != null) {
                            SysConf conf = result.getResult();
                            BaseApplication.getInstance().setSysConf(conf);
                            CacheUtils.saveObject(BaseApplication.getInstance(), conf);
                            SPUtils.getInstance().put(AdKeys.P2P_CONFIG, conf.getP2p_config_str());
                            // The DesCipher key is the stored user id converted to text. The
                            // backup host on the next line uses the same key.
                            SPUtils.getInstance().put(AdKeys.HOST_MAIN, DesCipher.encrypt(conf.getHost_main(), String.valueOf(SPUtils.getInstance().getInt(AdKeys.USER_ID))));
                            SPUtils.getInstance().put(AdKeys.HOST_BACKUP, DesCipher.encrypt(conf.getHost_main_backup(), String.valueOf(SPUtils.getInstance().getInt(AdKeys.USER_ID))));
                            // Must run after the P2P_CONFIG put, otherwise initData would find the
                            // value empty and call apiConfIndex again.
                            initData();
                        }

                    }
                });
    }


    /**
     * Picks the startup path from whether a P2P config string is stored. If it is empty,
     * apiConfIndex runs, and it calls back here after saving one. Otherwise apiDeviceSign starts
     * the detail load. It is also called by the retry button. Exceptions are swallowed, so the
     * loading or no-network view stays as it was.
     */
    private void initData() {

        try {
            if (TextUtils.isEmpty(SPUtils.getInstance().getString(AdKeys.P2P_CONFIG))) {
                apiConfIndex();
            } else {
                // The P2P service is started only while BaseApplication.port is below 7000;
                // apiDeviceSign then uses whatever port is set.
                if (BaseApplication.port < 7000) {
                    AppConfig.INSTANCE.startP2pService();
                }
                apiDeviceSign();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses the player so playback does not continue while the screen is hidden.
        videoView.pause();
    }

    @Override
    public void onDestroy() {
        // Stops the URL refresh loop first, so no apiVodCk call fires for a destroyed screen.
        // Casting is stopped only if it was started here, and EventBus is unregistered to match
        // the register in onCreate.
        mTimeHandler.removeCallbacks(mTicker);
        if (isOpenCling) {
            LinkTvHelper.LinkTvManager.stop(this);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        videoView.release();
    }

    /**
     * Starts this screen for a video id. The id is sent as the int extra "id", which initViews
     * reads.
     */
    public static void invoke(Context context, int vid) {
        Intent i = new Intent(context, DataActivity.class);
        i.putExtra("id", vid);
        context.startActivity(i);
    }

    private void startDownload(VideoBean videoBean, int position) {
        // An empty vod_url aborts the download silently. The server reply is parsed and stored
        // together with the built URL, and a failed request or reply shows a toast.
        if (TextUtils.isEmpty(videoBean.getVod_url())) {
            Logger.info("=========>>> 下载失败");
            return;
        }
        // Combines vod_url and ck through AppUtils.buildDownloadUrl. The same string is later
        // stored as the record's down_url.
        String downloadUrl = AppUtils.buildDownloadUrl(videoBean.getVod_url(),videoBean.getCk());
        Logger.info("=========>>> 下载地址为：" + downloadUrl);
        HttpClient.get(
                downloadUrl,
                new HttpClient.ResultCallback(){
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String body = response.body().string();
                            Logger.info("=========>>> get成功--" + body);
                            // The TypeToken gives Gson the reply type. The parsed entry supplies
                            // the resource and status for the stored download record.
                            DownloadAddSuccessEntry entry = GsonUtils.fromJson(body,new TypeToken<DownloadAddSuccessEntry>() {
                            }.getType());
                            insertDownloadInfo(downloadUrl, videoBean, entry, position);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failure while reading the body shows the same toast as a network
                            // failure.
                            ToastUtils.showShort("下载失败");
                        }
                    }
                    @Override
                    public void onFailure(IOException exception) {
                        ToastUtils.showShort("下载失败");
                    }
                }

        );
    }

    /**
     * Only sets the source; playback starts in startPlayNow.
     */
    private void setPlayerUrl(String url) {
        videoView.setUrl(url);
    }


    /**
     * Sets the title to the show title, a space and the episode title at curPosition, for example
     * "Show" and "E3" become "Show E3". It then fetches a signed URL through apiVodCk when
     * AppConfig accepts vodId, or starts the player at once with the source it already has. It
     * needs videosEntity with an entry at curPosition.
     */
    private void startPlay() {
        //标题添加集数标题
        titleView.setTitle(videosEntity.getTitle() + " " + videosEntity.getMap_list().get(curPosition).getTitle());
        if (AppConfig.INSTANCE.isValidId(vodId)) {
            VideoBean videoBean = videosEntity.getMap_list().get(curPosition);
            apiVodCk(vodId, videoBean.getId(), videoBean.getCollection(),false);
        } else {
            startPlayNow();
        }

    }


    /**
     * Hides the reward ad view, stamps recordPlayTime and starts the player. It does nothing while
     * userNeedRestart is set.
     */
    private void startPlayNow() {
        if (!userNeedRestart) {
            playAdView.setVisibility(View.GONE);
            recordPlayTime = System.currentTimeMillis();
            videoView.start();
        }
    }

    // ===== 接口调用方法 =====

    public void apiDetail() {
        // While ads are not yet set up, the ad config is fetched alongside the detail request.
        // adInitSuccess is set only on success, so later calls skip this fetch.
        if (!BaseApplication.getInstance().adInitSuccess) {
            // The cached copy is read before the request so saveChangedAdCounts can compare the
            // old and new ad configs. Without a cached copy, the counts are saved fresh.
            AdResp res = CacheUtils.getCachedObject(BaseApplication.getInstance(), AdResp.class);
            EasyHttp.post(this)
                    .api(new AppAdApi())
                    .request(new HttpCallbackProxy<HttpData<AdResp>>(this) {
                        @Override
                        public void onHttpSuccess(HttpData<AdResp> result) {
                            if (!result.isRequestSuccess() || result.getResult() == null) return;
                            if (res != null) AppConfig.INSTANCE.saveChangedAdCounts(res.getAdsconf(), result.getResult().getAdsconf());
                            else AppConfig.INSTANCE.saveAdCounts(result.getResult().getAdsconf());
                            BaseApplication.getInstance().setAdResp(result.getResult());
                            CacheUtils.saveObject(BaseApplication.getInstance(), result.getResult());
                            BaseApplication.getInstance().adInitSuccess = true;
                        }
                    });
        }

        // showDialog is paired with hideDialog in onHttpEnd, which runs when the request finishes
        // whether it succeeded or failed.
        showDialog();
        EasyHttp.post(this)
                .api(new DetailApi().setParams(vodId))
                .request(new HttpCallbackProxy<HttpData<VideoEntity>>(this) {
                    @Override
                    public void onHttpEnd(Call call) {
                        super.onHttpEnd(call);
                        hideDialog();
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        rlLoading.setVisibility(View.GONE);
                        rlNoNet.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onHttpSuccess(HttpData<VideoEntity> result) {
                        // A reply not flagged as successful changes nothing, so the loading view
                        // stays up.
                        if (result.isRequestSuccess()) {
                            rlLoading.setVisibility(View.GONE);
                            rlNoNet.setVisibility(View.GONE);
                            Logger.info("==========>>>> DetailApi " + GsonUtils.toJson(result.getResult()));
                            videosEntity = result.getResult();
                            if (videosEntity != null) {
                                // If there is a promo URL, or the entity has no episodes at all,
                                // the detail fragment is replaced by a full-size image in rlVdeo
                                // that opens the promo target when tapped. Playback never starts
                                // in this branch.
                                if (!TextUtils.isEmpty(videosEntity.getPo_url()) || videosEntity.getMap_list() == null || videosEntity.getMap_list().size() == 0) {
                                    FragmentUtils.remove(detailFg);
                                    ImageView iv = new ImageView(DataActivity.this);
                                    iv.setLayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    ));
                                    rlVdeo.addView(iv);
                                    ImageLoader.INSTANCE.loadDefault(iv, videosEntity.getPo_url());
                                    iv.setOnClickListener(v -> openPromoTarget(v));
                                } else {
                                    detailFg.loadData(result.getResult());
                                    AppConfig config = AppConfig.INSTANCE;
                                    // The saved resume episode is used only when it is not -1 and
                                    // lies within the list. For example, a saved 4 with 3 episodes
                                    // keeps curPosition as it was.
                                    int lastPlayCollection = config.getResumePosition(videosEntity.getVod_id());
                                    if (lastPlayCollection != -1 && videosEntity.getMap_list().size() > lastPlayCollection) {
                                        curPosition = lastPlayCollection;
                                        detailFg.vodPositionChange(curPosition);
                                    }
                                    // With ad key "2" available, the reward overlay is shown, and
                                    // playback waits for tvReward or an AdPlayEvent. Otherwise
                                    // startPlay runs at once.
                                    if (config.hasAd("2")) {
                                        playAdView.bringToFront();
                                        playAdView.setVisibility(View.VISIBLE);
                                    } else {
                                        startPlay();
                                    }
                                    //检测时间是否相差超过10分钟
                                    long webTime = videosEntity.getSys_time() * 1000L;
                                    long localTime = System.currentTimeMillis();
                                    // Sys_time is in server seconds. A gap over 600,000 ms shows
                                    // TimeNoticeDialog. For example, a server value of 1,000 s
                                    // becomes 1,000,000 ms; against a local 1,700,000 ms the gap
                                    // is 700,000 ms, so the dialog opens.
                                    long timeDiff = Math.abs(webTime - localTime);
                                    if (timeDiff > 10 * 60 * 1000L) {
                                        new TimeNoticeDialog(DataActivity.this).show();
                                    }

                                }
                                // 处理升级信息
                                UpgradeDialog.showUpgradeIfNeeded(false, videosEntity.getUpgrade_info());
                            } else {
                                // A successful reply with no entity is shown as no network.
                                rlLoading.setVisibility(View.GONE);
                                rlNoNet.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Launches the package named in SysConf when it is set, differs from this
                    // app's own package and is installed. Otherwise it passes Po_jump to
                    // AppConfig.openAction with the arguments 5 and 0.
                    private void openPromoTarget(View v) {
                        String pkg;
                        if (BaseApplication.getInstance().getSysConf() != null) {
                            pkg = BaseApplication.getInstance().getSysConf().getPackage_name();
                        } else {
                            pkg = "";
                        }
                        if (!TextUtils.isEmpty(pkg) && !Objects.equals(getPackageName(), pkg) && com.blankj.utilcode.util.AppUtils.isAppInstalled(pkg)) {
                            Intent i = IntentUtils.getLaunchAppIntent(pkg);
                            ActivityUtils.startActivity(i);
                        } else {
                            AppConfig.INSTANCE.openAction(DataActivity.this, 5, 0, videosEntity.getPo_jump());
                        }
                    }


                });
    }

    public void apiDeviceSign() {
        if (BaseApplication.port > 0) {
            HttpClient.get("http://127.0.0.1:" + BaseApplication.port + "/control?msg=verify&device_id=" + DeviceUtils.getUniqueDeviceId() + "&ts=" + System.currentTimeMillis(),
                    new HttpClient.ResultCallback() {
                        @Override
                        public void onSuccess(Response response) {
                            // Stays null if reading the body fails; the body is only logged.
                            String body = null;
                            try {
                                body = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Logger.info("============>>>> sign " + body);
                            runOnUiThread(() -> {
                                Logger.info("apiDeviceSign：onSuccess");
                                if (VpnDetector.isVpnOrProxyInUse(DataActivity.this)) {
                                    ToastUtils.showShort("网络异常，请检查网络且不要开启VPN模式");
                                } else {
                                    runOnUiThread(() -> apiDetail());
                                }
                            });
                        }

                        @Override
                        public void onFailure(IOException exception) {
                            Logger.info("get失败：" + exception.getMessage());
                            runOnUiThread(() -> {
                                rlLoading.setVisibility(View.GONE);
                                rlNoNet.setVisibility(View.VISIBLE);
                            });
                        }
                    });
        } else {
            rlLoading.setVisibility(View.GONE);
            rlNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests a download URL for one episode with setXz(1). A non-empty check_url opens
     * SlideVerifyDialog, and a result of 100 repeats the whole request. Otherwise the reply's ck
     * and vod_url are copied onto the given VideoBean before startDownload. The position is
     * carried through to the stored download record.
     */
    public void apiVideoDownloadVod(VideoBean videoBean, int position){
        Logger.info("================>>> apiVideoVod 获取下载剧集 " + videoBean.getCollection());
        EasyHttp.post(this)
                .api(new VodUrlApi(vodId, videoBean.getId(), videoBean.getCollection()).setXz(1))
                .request(new HttpCallbackProxy<HttpData<VideoBean>>(this) {


                    @Override
                    public void onHttpSuccess(HttpData<VideoBean> result) {

                        if (result.isRequestSuccess()) {
                            //验证码 check_url 为地址不为空
                            if (!TextUtils.isEmpty(result.getResult().getCheck_url())){
                                new SlideVerifyDialog(DataActivity.this, result.getResult().getCheck_url(), new SlideVerifyDialog.VerifyCallback() {
                                    @Override
                                    public void callBack(int code) {
                                        if (code==100){
                                            apiVideoDownloadVod(videoBean, position);
                                        }
                                    }
                                }).show();
                            }else{
                                // When called from eventVideoDownload, this VideoBean is the
                                // element of videosEntity's Map_list, so the list entry itself
                                // gains the ck and vod_url.
                                videoBean.setCk(result.getResult().getCk());
                                videoBean.setVod_url(result.getResult().getVod_url());
                                startDownload(videoBean,position);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the play URL for an episode. If the reply carries check_url, it shows
     * SlideVerifyDialog, sets isShowingCheck and returns, and a result of 100 reruns this call
     * with the same arguments. Otherwise it records ckExpire, sek and currentVideoBean. When the
     * reply's isUpdateck is set, it pushes the new ck for the running stream. If not, it builds
     * the URI, starts playback and restarts mTicker one second later.
     */
    public void apiVodCk(int vodId, int vodMapId, int episode,boolean updateck) {
        showDialog();
        EasyHttp.post(this)
                .api(new VodUrlApi(vodId, vodMapId, episode))
                .request(new HttpCallbackProxy<HttpData<VideoBean>>(this) {

                    @Override
                    public void onHttpEnd(Call call) {
                        super.onHttpEnd(call);
                        hideDialog();
                    }

                    @Override
                    public void onHttpSuccess(HttpData<VideoBean> result) {

                        if (result.isRequestSuccess()) {
                            // Hides the loading dialog before any verification dialog appears.
                            hideDialog();
                            VideoBean videoBean = result.getResult();
                            //验证码 check_url 为地址不为空
                            if (!TextUtils.isEmpty(videoBean.getCheck_url())) {
                                isShowingCheck=true;
                                new SlideVerifyDialog(DataActivity.this, videoBean.getCheck_url(), new SlideVerifyDialog.VerifyCallback() {
                                    @Override
                                    public void callBack(int code) {
                                        if (code == 100) {
                                            // The retry is issued before the flag is cleared. Any
                                            // other result leaves isShowingCheck true, which keeps
                                            // mTicker from refreshing.
                                            apiVodCk(vodId, vodMapId, episode,updateck);
                                            isShowingCheck=false;
                                        }
                                    }

                                }).show();
                                return;
                            }
                            String videoUrl = videoBean.getVod_url();
                            // expire_time is in seconds, so 1,000 gives a ckExpire of 1,000,000
                            // ms.
                            ckExpire = videoBean.getExpire_time() * 1000L;
                            sek = videoBean.getSek();
                            currentVideoBean = videoBean;
                            Logger.info("============>>> videoUrl = " + videoUrl + "  uid= ");
                            // The refresh branch leaves the player source and the ticker
                            // untouched. It decrypts the ck and passes it, with videoUrl, to hls
                            // exec under "update_ck", then logs the returned string.
                            if (videoBean.isUpdateck()) {
                                try {
                                    byte[] bytes = CkDecryptor.decrypt(videoBean.getCk());
                                    String value = new String(bytes);
                                    String updateInfo= new hls().exec("update_ck", videoUrl, value);
                                    Logger.info("==========>>>> ck 更新 成功返回0，失败返回-1--->>>> "+updateInfo );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The built URI is kept in the videoUri field as well as given to
                                // the player.
                                videoUri = AppUtils.buildVideoUri(videoUrl,videoBean.getCk());
                                Logger.info("============>>> videoUri = " + videoUri);
                                setPlayerUrl(videoUri);
                                startPlayNow();
                                // Removing before posting leaves only one pending ticker, so
                                // repeated successful calls do not stack loops.
                                mTimeHandler.removeCallbacks(mTicker);
                                mTimeHandler.postDelayed(mTicker, 1000);
                            }

                        }

                    }
                });
    }

    // ===== 生命周期 =====

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request starts, so the ad and episode events are received from the
        // start.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_video_play_detail);
        // initViews must run before initPlayer, which attaches the controller to the videoView
        // found there. Both must run before initData, whose callbacks touch rlLoading and rlNoNet.
        initViews();
        initPlayer();
        initData();
    }

    /**
     * Builds the controller from the prepare, cast, complete, error, title, reward ad, vod
     * control, gesture and fast-speed components, and routes their buttons to onClick. Each
     * component is added in a set order.
     */
    private void initPlayer() {
        controller = new MineVideoController(this);
        controller.setEnableOrientation(true);
        PrepareView prepareView = new PrepareView(this);
        prepareView.setClickStart();
        ImageView thumb = prepareView.findViewById(R.id.thumb);
        thumb.setImageResource(R.mipmap.icon_video_load_first_bg);
        controller.addControlComponent(prepareView);
        linkTvView = new LinkTvView(this);
        controller.addControlComponent(linkTvView);
        controller.addControlComponent(new CompleteView(this));
        controller.addControlComponent(new PlayErrorView(this));
        //标题
        titleView = new PlayTitleView(this);
        titleView.findViewById(R.id.ivLinkTv).setOnClickListener(this);
        controller.addControlComponent(titleView);
        //广告
        playAdView = new PlayAdView(this);
        playAdView.findViewById(R.id.tvReward).setOnClickListener(this);
        // In debug mode the share button is hidden and gets no click listener.
        if (AppConfig.INSTANCE.debugEnabled) {
            playAdView.findViewById(R.id.tvShare).setVisibility(View.GONE);
        } else {
            playAdView.findViewById(R.id.tvShare).setOnClickListener(this);
        }
        controller.addControlComponent(playAdView);

        PlayVodControlView vodControlView = new PlayVodControlView(this);
        // The control view's own speed control is turned off; tvSpeed clicks go to onClick, which
        // opens SpeedPopup.
        vodControlView.setSpeedEnabled(false);
        vodControlView.findViewById(R.id.ivFastForward).setOnClickListener(this);
        vodControlView.findViewById(R.id.tvSpeed).setOnClickListener(this);
        vodControlView.findViewById(R.id.ivNextSet).setOnClickListener(this);
        vodControlView.findViewById(R.id.tvChoiceSet).setOnClickListener(this);
        flPauseAd = (FrameLayout) vodControlView.findViewById(R.id.flPauseAd);
        controller.addControlComponent(vodControlView);

        GestureView gestureView = new GestureView(this);
        controller.addControlComponent(gestureView);

        VideoFastView videoFastView = new VideoFastView(this);
        controller.addControlComponent(videoFastView);

        // Long press plays at 2.5x and shows the fast-speed badge. On release, the speed goes back
        // to curSpeed.
        controller.setOnSpeedListener(new MineVideoController.SpeedListener() {
            @Override
            public void onCancelSpeed() {
                videoView.setSpeed(curSpeed);
                videoFastView.hideFastSpeed();
            }

            @Override
            public void onSpeed() {
                videoView.setSpeed(2.5f);
                videoFastView.showFastSpeed();
            }
        });
        controller.setCanChangePosition(true);
        videoView.setVideoController(controller);
        // The state listener drives resume seeking, pause ads and auto-advance.
        videoView.addOnStateChangeListener(mOnStateChangeListener);
    }

    private void initViews() {
        rlVdeo = (RelativeLayout) findViewById(R.id.rlVdeo);

        rlNoNet = (RelativeLayout) findViewById(R.id.rlNoNet);
        rlLoading = findViewById(R.id.rlLoading);
        findViewById(R.id.btnRetry).setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        ivLoading = findViewById(R.id.ivLoading);
        Glide.with(this).load(R.mipmap.zz_gif_loading_1).into(ivLoading);
        videoView = (VideoView) findViewById(R.id.videoView);
        // Read here, before any request, since apiDetail and apiVodCk both use it.
        vodId = getIntent().getIntExtra("id", 0);
        Logger.info("=========>>>> 详情视频id =  " + vodId);
        detailFg = new DetailFg();
        // DetailFg is placed in rlFragment. apiDetail may remove it later in the promo case.
        FragmentUtils.add(getSupportFragmentManager(), detailFg, R.id.rlFragment);
        // Runs early so userNeedRestart can be set before playback is first attempted.
        apiCheckRestart();
    }

    // ===== EventBus =====

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventAdPlay(AdPlayEvent event) {
        Logger.info("============>>> 广告播放完成 开始加载视频");
        // Only a rewarded completion starts playback; other results leave the reward overlay on
        // screen.
        if (event.isReward()) {
            startPlay();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventAdDownload(AdDownloadEvent event) {
        // Tells DetailFg that the download reward was earned. Events without a reward are ignored.
        if (event.isReward()) {
            detailFg.downRewardCallBack(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventVideoDownload(VideoDownloadPosition event) {
        // The event position indexes Map_list directly, so videosEntity must already be loaded.
        VideoBean item = videosEntity.getMap_list().get(event.getPosition());
        Logger.info("========>>>> 准备下载 " + videosEntity.getTitle() + "  -->>> " + item.getTitle() + " -->> " + item.getCollection());
        apiVideoDownloadVod(item,event.getPosition());
    }
    /**
     * The speed for normal play. It is applied again on each STATE_PLAYING and when long-press
     * fast mode ends.
     */
    public float curSpeed = 1.0f;

    /**
     * Set when a pause feed ad is shown. While true, onResume does not resume the player.
     * eventOnResumePlay clears it one second after an OnResumePlay event.
     */
    public boolean isHuiJingAdInsert = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventVideoPosition(VideoSeekToPosition event) {
        Logger.info("==============>>> 跳转集数 位置 " + event.getPosition());
        // Choosing the episode already playing is ignored.
        if (curPosition == event.getPosition()) {
            return;
        }
        AppConfig config = AppConfig.INSTANCE;
        // Saves the progress of the outgoing episode under its collection before switching.
        config.saveTimestamp(videosEntity.getVod_id(), videosEntity.getMap_list().get(curPosition).getCollection(), videoView.getCurrentPosition());
        if (curPosition != -1) {
            videoView.release();
        }
        // DetailFg is told the new index. Playback then follows the same ad-or-play choice as
        // apiDetail.
        curPosition = event.getPosition();
        detailFg.vodPositionChange(curPosition);
        if (config.hasAd("2")) {
            playAdView.bringToFront();
            playAdView.setVisibility(View.VISIBLE);
        } else {
            startPlay();
        }

    }
    /**
     * Runs only when playback has progressed past 0. It saves the resume timestamp and writes a
     * WatchHistoryRecord. It also caches a LastWatchVideo, saves the resume episode index, flags
     * HomeFg to refresh its history, and sends play stats.
     */
    public void insertHistory() {
        if (videoView.getCurrentPosition() > 0) {
            VideoBean videoBean = videosEntity.getMap_list().get(curPosition);
            AppConfig config = AppConfig.INSTANCE;
            config.saveTimestamp(videosEntity.getVod_id(), videosEntity.getMap_list().get(curPosition).getCollection(), videoView.getCurrentPosition());

            WatchHistoryRecord history = new WatchHistoryRecord();
            history.setVodId(videosEntity.getVod_id());
            history.setTitle(videosEntity.getTitle() + " " + videoBean.getTitle());
            history.setPic(videosEntity.getPic());
            history.setIntro(videosEntity.getIntro());
            history.setTypeId(videosEntity.getType_pid());
            history.setVodUrl(videoBean.getVod_url());
            history.setWatchTime(System.currentTimeMillis());
            // Stores the list index curPosition, the same value saveResumePosition receives,
            // rather than the episode's collection.
            history.setCollection(curPosition);
            // With a duration that is not positive, both position and duration are stored as 0.
            if (videoView.getDuration() <= 0) {
                history.setPosition(0);
                history.setDuration(0);
            } else {
                history.setPosition(videoView.getCurrentPosition());
                history.setDuration(videoView.getDuration());
            }
            history.setTotal(videosEntity.getTotal());
            HistoryDbHelper.getInstance().insert(history);
            CacheUtils.saveObject(this, new LastWatchVideo(videosEntity.getVod_id(), history.getTitle(), history.getPic(), history.getPosition()));
            config.saveResumePosition(videosEntity.getVod_id(), curPosition);
            HomeFg.updateHomeHistory = true;
            statsPlay();

        }
    }
    public String videoUri = "";
    /**
     * STATE_PLAYING hides back, applies curSpeed again and seeks to saved progress. STATE_PAUSED
     * saves progress and shows a pause feed ad. Completion moves to the next episode.
     */
    public BaseVideoView.SimpleOnStateChangeListener mOnStateChangeListener = new BaseVideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {
            switch (playerState) {
                case BaseVideoView.PLAYER_NORMAL:
                    Logger.info("============>>>  小屏");
                    break;
                case BaseVideoView.PLAYER_FULL_SCREEN:
                    Logger.info("============>>>  全屏");
                    break;
            }
        }

        @Override
        public void onPlayStateChanged(int playState) {
            switch (playState) {
                case BaseVideoView.STATE_PLAYING:
                    ivBack.setVisibility(View.GONE);
                    int[] size = videoView.getVideoSize();
                    Logger.info("======>>> 视频宽：" + size[0]);
                    Logger.info("======>>> 视频高：" + size[1]);
                    videoView.setSpeed(curSpeed);
                    //判断上次是否播放到一半关闭  如果是从上次关闭的点开始播放
                    AppConfig config = AppConfig.INSTANCE;
                    long pos = config.getStatsTime(videosEntity.getVod_id(), videosEntity.getMap_list().get(curPosition).getCollection());
                    // A value of -1 skips the seek; any other value is seeked to each time playing
                    // starts.
                    if (pos != -1) {
                        videoView.seekTo(pos);
                    }
                    break;
                case BaseVideoView.STATE_PAUSED:
                    // 记录进度，前台横竖屏分别展示暂停广告
                    AppConfig pauseConfig = AppConfig.INSTANCE;
                    pauseConfig.saveTimestamp(videosEntity.getVod_id(), videosEntity.getMap_list().get(curPosition).getCollection(), videoView.getCurrentPosition());
                    // Ads are shown only when this screen is on top and the app is in the
                    // foreground. Key "11" is used in landscape when it is available, and key "9"
                    // otherwise.
                    if (ActivityUtils.getTopActivity() instanceof DataActivity && !BaseApplication.getInstance().isBackground) {
                        if (pauseConfig.hasAd("11") && isLand(DataActivity.this)) {
                            isHuiJingAdInsert = true;
                            AdManager.INSTANCE.showFeedAd(DataActivity.this, flPauseAd, "11");
                        } else {
                            isHuiJingAdInsert = true;
                            AdManager.INSTANCE.showFeedAd(DataActivity.this, flPauseAd, "9");
                        }
                    }
                    break;
                case BaseVideoView.STATE_ERROR:
                    ivBack.setVisibility(View.VISIBLE);
                    break;
                case BaseVideoView.STATE_IDLE:
                    ivBack.setVisibility(View.GONE);
                    break;
                case BaseVideoView.STATE_PLAYBACK_COMPLETED:
                    // Auto-advance stops at the last episode. For example, with 5 episodes,
                    // finishing index 4 does nothing.
                    if (curPosition + 1 < videosEntity.getMap_list().size()) {
                        eventVideoPosition(new VideoSeekToPosition(curPosition + 1));
                    }
                    break;
            }
        }

    };

    /**
     * True once casting was started from the title bar; onDestroy stops casting only then.
     */
    public boolean isOpenCling = false;
    public LinkTvView linkTvView;
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ivBack) {
            finish();
        } else if (viewId == R.id.ivLinkTv) {
            // The cast service starts only once per screen, but the device list opens on every
            // tap.
            if (!isOpenCling) {
                isOpenCling = true;
                LinkTvHelper.LinkTvManager.start(this);
            }
            linkTvView.showDevices(DataActivity.this);
        } else if (viewId == R.id.btnRetry) {
            //判断网络状态
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("网络不可用，请检查网络");
                return;
            }
            // Retry checks connectivity first, then reruns initData unless AppUtils reports busy.
            if (!AppUtils.isBusy()) {
                rlNoNet.setVisibility(View.GONE);
                rlLoading.setVisibility(View.VISIBLE);
                initData();
            }

        } else if (viewId == R.id.tvReward) {
            if (ActionThrottle.isThrottled()) {
                return;
            }
            final AppConfig config = AppConfig.INSTANCE;
            // Without a next ad for key "2", playback starts directly.
            final AdResp.AdBean ad = config.nextAd("2");
            if (ad != null) {
                AdManager.INSTANCE.showRewardAd(this, ad, "2", new AdManager.AdResultCallback() {
                    @Override
                    public void callBack(int type) {
                        // Type 1 records the watched ad for this episode and then plays. Type 0
                        // plays without recording. Other types leave playback stopped.
                        if (type == 1) {
                            int collection = videosEntity.getMap_list().get(curPosition).getCollection();
                            CacheUtils.saveWatchedAdRecord(videosEntity.getVod_id(), collection);
                            Logger.info("==========>>> 记录看过视频的广告" + videosEntity.getTitle() + " id= " + videosEntity.getVod_id() + "  collection = " + collection);
                            startPlay();
                        } else if (type == 0) {
                            startPlay();
                        }
                    }
                });
            } else {
                startPlay();
            }
        } else if (viewId == R.id.tvShare) {
            if (!AppConfig.INSTANCE.debugEnabled) {
                startContainerActivity(HomePushFg.class.getCanonicalName(), null);
            }

        } else if (viewId == R.id.ivFastForward) {
            // Skips 15 s ahead only when the target is before the end. For example, at 50,000 ms
            // of 60,000 ms, the target of 65,000 ms is ignored.
            long position = videoView.getCurrentPosition() + 15 * 1000;
            if (position < videoView.getDuration()) {
                videoView.seekTo(position);
            }
        } else if (viewId == R.id.ivNextSet) {
            if (videosEntity != null) {
                if (curPosition + 1 < videosEntity.getMap_list().size()) {
                    eventVideoPosition(new VideoSeekToPosition(curPosition + 1));
                }
            }
        } else if (viewId == R.id.tvSpeed) {
            SpeedPopup speedPopup = new SpeedPopup(this, videoView, (TextView) v);
            speedPopup.showAtLocation(v, Gravity.RIGHT, 0, 0);

        } else if (viewId == R.id.tvChoiceSet) {
            if (videosEntity != null) {
                // The popup receives the current index so it can mark the playing episode.
                EpisodeSortPopup setListPopup = new EpisodeSortPopup(this, videosEntity.getType_pid(), videosEntity.getMap_list(), curPosition);
                setListPopup.showAsDropDown(v, 5, 0, 0);
            }
        }
    }

    //视频下载记录
    public void insertDownloadInfo(String local_url, VideoBean videosBean, DownloadAddSuccessEntry downloadAddSuccessEntry, int position) {
        Logger.info("=============>>> 下载播放地址：" + local_url);
        Logger.info("=============>>> 下载视频: " + videosBean.getTitle() + " --->>> " + videosBean.getCollection());
        Logger.info("=============>>> 下载视频ID ：" + videosEntity.getVod_id());
        // The record starts with size 0 and complete set to 0. The streamid and status come from
        // the download reply. down_url holds the built URL, while url and orginal_url both hold
        // vod_url.
        XgloVideoDownloadEntity downloadEntity = new XgloVideoDownloadEntity();
        downloadEntity.setComplete_name(videosEntity.getTitle() + " " + videosBean.getTitle());
        downloadEntity.setId(videosEntity.getVod_id());
        downloadEntity.setCoverUrl(videosEntity.getPic());
        downloadEntity.setName(videosEntity.getTitle());
        downloadEntity.setLastName(videosBean.getTitle());
        downloadEntity.setVideoType(videosEntity.getType_pid());
        downloadEntity.setCollection(videosBean.getCollection());
        downloadEntity.setUrl(videosBean.getVod_url());
        downloadEntity.setDown_url(local_url);
        downloadEntity.setVideo_position(position);
        downloadEntity.setComplete(0);
        downloadEntity.setSize(0);
        downloadEntity.setStreamid(downloadAddSuccessEntry.getResource());
        downloadEntity.setStatus(downloadAddSuccessEntry.getStatus());
        downloadEntity.setOrginal_url(videosBean.getVod_url());
        downloadEntity.setTotal(videosEntity.getTotal());
        DownloadDbHelper.getInstance().insert(downloadEntity);

        //统计查询
        Logger.info("================>>> 下载统计播放");
        // Reports the download to stats; the reply is ignored.
        EasyHttp.post(DataActivity.this)
                .api(new DownloadStatsApi(vodId, videosEntity.getTitle(), videosBean.getCollection(), 1))
                .request(new HttpCallbackProxy<HttpData>(DataActivity.this) {
                    @Override
                    public void onHttpSuccess(HttpData result) {

                    }
                });

    }

    @Override
    public void onBackPressed() {
        // The player handles back first, for example to leave full screen; the screen closes only
        // when the player does not handle it.
        if (!videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // History needs both a loaded entity and an accepted play URL, and insertHistory also
        // needs some progress.
        if (videosEntity != null && currentVideoBean != null) {
            insertHistory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is skipped while a pause ad has just been shown.
        if (!isHuiJingAdInsert) {
            videoView.resume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventOnResumePlay(OnResumePlay onResumePlay) {
        // Cleared after a one-second delay on the video view's queue, so an onResume within that
        // second still skips resume.
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                isHuiJingAdInsert = false;
            }
        }, 1000);
    }

    public static boolean isLand(@NonNull Context context) {
        Resources resources = context.getResources();
        // Assertions.checkState throws IllegalStateException when the configuration is null.
        Assertions.checkState(resources.getConfiguration() != null);
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    //视频播放记录
    public void statsPlay() {
        // Sends the duration, the wall time since recordPlayTime and the current position, all in
        // seconds. It sends only when the duration is positive and time has passed. Durations over
        // 28,800 s are dropped. For example, 2,700,000 ms gives 2,700 s, and a start 90,000 ms ago
        // gives 90 s watched.
        final long lastStatsTimeBetween = System.currentTimeMillis() - recordPlayTime;
        if (videoView.getDuration() > 0 && lastStatsTimeBetween > 0) {
            long playTime = videoView.getDuration() / 1000;
            if (playTime > 60 * 60 * 8) {
                return;
            }
            EasyHttp.post(this)
                    .api(new PlayStatsApi(videosEntity.getType_pid(), videosEntity.getVod_id(), videosEntity.getTitle(), String.valueOf(videosEntity.getMap_list().get(curPosition).getCollection()),
                            playTime,
                            (System.currentTimeMillis() - recordPlayTime) / 1000,
                            videoView.getCurrentPosition() / 1000))
                    .request(new HttpCallbackProxy<HttpData>(this) {
                        @Override
                        public void onHttpSuccess(HttpData result) {
                            Logger.info("==========>>>> appinit " + GsonUtils.toJson(result.getResult()));
                        }
                    });
        }
    }
}
