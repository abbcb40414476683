package app.tianyi.medicine.xy;

import static app.tianyi.medicine.xy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.DataActivity;
import androidx.activity.PackActivity;
import androidx.activity.ViewhistoryActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseApplication;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.http.EasyConfig;
import com.http.apibean.AdResp;
import com.http.apibean.LastWatchVideo;
import com.quarevex.HomePushFg;
import com.widget.VideoFastView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import app.AdKeys;
import app.ads.ActionThrottle;
import app.ads.AdManager;
import app.ads.AdManager2;
import app.ads.CacheUtils;
import app.dialog.ConfirmDownloadDialog;
import app.dialog.FeedbackPop;
import app.dialog.RestartDialog;
import app.dialog.SlideVerifyDialog;
import app.dialog.TimeNoticeDialog;
import app.dialog.UpgradeDialog;
import app.dialog.UrgeUpdateDialog;
import app.entity.WatchHistoryRecord;
import app.player.db.DownloadDbHelper;
import app.player.db.HistoryDbHelper;
import app.player.db.VideoDbHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.Backend;
import xyz.doikki.videoplayer.player.VideoView;

/** Issue 7: the detail + player screen (DataActivity, DetailFg, its popups, the local play service). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Issue7DetailTest.PlayerShadow.class)
public class Issue7DetailTest {

    /** Robolectric's player lacks playback params (DKPlayer's setSpeed): kept here so the speed can be read back. */
    @Implements(MediaPlayer.class)
    public static class PlayerShadow extends ShadowMediaPlayer {
        private float speed = 1f;

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return new PlaybackParams().setSpeed(speed);
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }
    }

    private final List<DataSource> sources = new ArrayList<>();
    private Backend backend;
    private JsonObject saved;
    private int statsFrom;
    private ActivityController<DataActivity> controller;

    @Before
    public void setUp() throws Exception {
        Field cache = SPUtils.class.getDeclaredField("SP_UTILS_MAP"); // blankj keeps the previous test's prefs
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        backend = TestSupport.backend();
        saved = backend.data().deepCopy();
        statsFrom = backend.stats().size();
        if (VideoDbHelper.instance != null) VideoDbHelper.instance.close();
        VideoDbHelper.instance = null;
        AdManager2.INSTANCE.block_time = 0L;
        AdManager2.INSTANCE.debugEnabled = false;
        AdManager.INSTANCE.initialized = true;
        AdManager.INSTANCE.lastClickTime = 0L;
        ActionThrottle.lastCheckTime = 0L;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sources.add(ds);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    @After
    public void restoreData() {
        for (String k : new ArrayList<>(backend.data().keySet())) backend.data().remove(k);
        saved.entrySet().forEach(e -> backend.data().add(e.getKey(), e.getValue()));
    }

    @Test
    public void detailShowsAndTheSavedEpisodePlaysFromTheLocalService() throws Exception {
        ads("2");
        AdManager2.INSTANCE.saveResumePosition(4, 2);
        DataActivity a = open(4);
        assertEquals("山海情深", a.detailFg.tvTitle.getText().toString());
        assertEquals("9.1分", a.detailFg.tvScore.getText().toString());
        assertEquals("12集全", a.detailFg.tvSetNum.getText().toString());
        assertTrue(a.detailFg.tvNotice.getText().toString().startsWith("本站片源仅供测试播放"));
        assertEquals(12, a.detailFg.comicAdapter.getData().size());
        assertTrue(a.detailFg.comicAdapter.getData().get(2).isCheck());
        awaitPlaying(a, 3);
        assertEquals("山海情深 第3集", ((TextView) a.titleView.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, a.playAdView.getVisibility());
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(a.videoUri).build()).execute()) {
            assertTrue(r.body().string().contains("http://127.0.0.1:" + backend.port() + "/media/4/3/0.ts"));
        }
        assertFalse(shown(RestartDialog.class) || shown(TimeNoticeDialog.class) || shown(UpgradeDialog.class));
        Object bean = a.currentVideoBean;
        idle(11000); // the key is not yet expired: no new URL
        assertTrue(bean == a.currentVideoBean);
    }

    @Test
    public void posterModeShowsTheImageInsteadOfThePlayer() {
        backend.data().getAsJsonArray("videos").add(JsonParser.parseString(
                "{'vod_id':77,'type_pid':1,'title':'海报','episodes':0,'po_url':'{host}pic/po77.png','po_jump':'http://127.0.0.1/po'}"));
        DataActivity a = open(77);
        assertFalse(a.detailFg.isAdded());
        View poster = a.rlVdeo.getChildAt(a.rlVdeo.getChildCount() - 1);
        assertTrue(poster instanceof ImageView);
        poster.performClick();
        assertEquals("http://127.0.0.1/po", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(sources.isEmpty());
    }

    @Test
    public void rewardGateComesFirstAndACompletedRewardStartsPlay() {
        ads();
        DataActivity a = open(4);
        assertEquals(View.VISIBLE, a.playAdView.getVisibility());
        idle(1000);
        assertTrue(sources.isEmpty());
        a.playAdView.findViewById(R.id.tvReward).performClick();
        awaitPlaying(a, 1);
        assertEquals(View.GONE, a.playAdView.getVisibility());
        assertTrue(CacheUtils.getCachedList("watched_ad", String.class).contains("4_1"));
    }

    @Test
    public void slideCheckRetriesOnPassAndAnExpiredKeyIsRefreshed() {
        ads("2");
        backend.data().addProperty("check_url", "{host}check/slide");
        backend.data().addProperty("ck_ttl", 0);
        DataActivity a = open(4);
        waitFor("the slide check", () -> shown(SlideVerifyDialog.class));
        SlideVerifyDialog check = (SlideVerifyDialog) ShadowDialog.getLatestDialog();
        assertEquals("http://127.0.0.1:" + backend.port() + "/check/slide", check.url);
        assertTrue(sources.isEmpty());
        SlideVerifyDialog.VerifyJsInterface js = (SlideVerifyDialog.VerifyJsInterface) shadowOf(check.webView).getJavascriptInterface("SlideVerifyJsInterface");
        js.getSlideVerifyData("{\"result\":false}");
        assertTrue(check.isShowing());
        js.getSlideVerifyData("{\"result\":true}");
        assertFalse(check.isShowing());
        awaitPlaying(a, 1);
        Object bean = a.currentVideoBean;
        idle(1100); // first tick: expire_time has passed
        waitFor("a fresh URL", () -> a.currentVideoBean != bean);
    }

    @Test
    public void episodesSwitchFromStripPopupNextAndCompletionAndResumeWhereLeft() {
        ads("2");
        DataActivity a = open(4);
        awaitPlaying(a, 1);
        idle(5000);
        long left = a.videoView.getCurrentPosition();
        click(a.detailFg.rvComic, 1);
        awaitPlaying(a, 2);
        long saved = AdManager2.INSTANCE.getStatsTime(4, 1);
        assertTrue(saved >= left && saved < left + 1000);
        assertTrue(a.detailFg.comicAdapter.getData().get(1).isCheck());
        assertFalse(a.detailFg.comicAdapter.getData().get(0).isCheck());

        a.findViewById(R.id.tvChoiceSet).performClick();
        click(popup().getContentView().findViewById(R.id.xglorv_list), 0);
        awaitPlaying(a, 1);
        assertTrue(a.videoView.getCurrentPosition() >= saved);
        a.findViewById(R.id.ivNextSet).performClick();
        awaitPlaying(a, 2);
        a.videoView.seekTo(59000);
        idle(2000);
        awaitPlaying(a, 3);
        assertEquals(2, a.detailFg.currentPosition);
    }

    @Test
    public void playerControls() {
        ads("2");
        DataActivity a = open(4);
        awaitPlaying(a, 1);
        long p = a.videoView.getCurrentPosition();
        a.findViewById(R.id.ivFastForward).performClick();
        idle(0);
        assertEquals(p + 15000, a.videoView.getCurrentPosition());
        a.videoView.seekTo(50000);
        idle(0);
        a.findViewById(R.id.ivFastForward).performClick();
        idle(0);
        assertEquals(50000, a.videoView.getCurrentPosition());

        TextView speed = a.findViewById(R.id.tvSpeed);
        for (int[] row : new int[][]{{0, 5}, {6, 40}, {1, 10}}) { // rows 0.5x .. 4.0x, then 正常 (a fast player spins Robolectric's frozen clock)
            speed.performClick();
            click(popup().getContentView().findViewById(R.id.recyclerView), row[0]);
            assertEquals(row[1] / 10f, a.videoView.getSpeed(), 0);
            assertEquals(row[1] / 10f, a.curSpeed, 0);
            if (row[0] == 6) assertEquals("倍速(4.0x)", speed.getText().toString());
        }
        assertEquals("倍速", speed.getText().toString());
        View fast = find(a.controller, VideoFastView.class);
        a.controller.onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(2.5f, a.videoView.getSpeed(), 0);
        assertEquals(View.VISIBLE, fast.getVisibility());
        a.controller.onTouch(a.controller, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1f, a.videoView.getSpeed(), 0);
        assertEquals(View.GONE, fast.getVisibility());

        assertEquals(View.GONE, speed.getVisibility());
        a.controller.findViewById(R.id.fullscreen).performClick();
        assertTrue(a.videoView.isFullScreen());
        assertEquals(View.VISIBLE, speed.getVisibility());

        pauseAd(a, 901); // portrait: slot "9"
        a.findViewById(R.id.iv_play).performClick();
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        pauseAd(a, 1101);
    }

    @Test
    public void leavingStoresHistoryLastWatchedAndPlayStats() {
        ads("2");
        DataActivity a = open(4);
        awaitPlaying(a, 1);
        click(a.detailFg.rvComic, 1);
        awaitPlaying(a, 2);
        idle(5000);
        controller.pause();
        List<WatchHistoryRecord> rows = HistoryDbHelper.getInstance().queryAll();
        assertEquals(1, rows.size());
        assertEquals("山海情深 第2集", rows.get(0).getTitle());
        assertEquals(60000, rows.get(0).getDuration());
        assertEquals("山海情深 第2集", CacheUtils.getCachedObject(a, LastWatchVideo.class).getName());
        assertEquals(1, AdManager2.INSTANCE.getResumePosition(4));
        waitFor("the play stats", () -> stats("play").stream().anyMatch(s -> s.get("vod_id").getAsInt() == 4
                && s.get("collection").getAsString().equals("2") && s.get("duration").getAsInt() == 60));
        ViewhistoryActivity h = Robolectric.buildActivity(ViewhistoryActivity.class).setup().get();
        click(h.rvHistory, 0);
        assertEquals("山海情深 第2集", ((TextView) h.rvHistory.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void collectToggleAndFeedback() throws Exception {
        String token = token();
        ads("2");
        DataActivity a = open(4);
        for (boolean on : new boolean[]{true, false}) {
            ActionThrottle.lastCheckTime = 0L;
            a.detailFg.tvCollection.performClick();
            waitFor("the collect list", () -> backend.collects(token).contains(4) == on && AdManager2.INSTANCE.isTagEnabled(4) == on);
            int icon = on ? R.mipmap.icon_video_collection_select : R.mipmap.icon_video_collection;
            assertEquals(icon, shadowOf(a.detailFg.tvCollection.getCompoundDrawables()[1]).getCreatedFromResId());
        }
        a.detailFg.getView().findViewById(R.id.tvFeedback).performClick();
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop instanceof FeedbackPop);
        int before = backend.feedbacks().size();
        pop.findViewById(R.id.tvSure).performClick();
        toast("请输入反馈内容");
        assertTrue(pop.isShowing());
        ((EditText) pop.findViewById(R.id.etContent)).setText("卡顿 " + token);
        pop.findViewById(R.id.tvSure).performClick();
        toast("反馈成功");
        List<JsonObject> fb = backend.feedbacks();
        assertEquals(before + 1, fb.size());
        JsonObject f = fb.get(fb.size() - 1);
        assertEquals("卡顿 " + token, f.get("msg").getAsString());
        assertEquals(Arrays.asList(1, 4, 1), Arrays.asList(f.get("type").getAsInt(), f.get("vod_id").getAsInt(), f.get("collection").getAsInt()));
    }

    @Test
    public void introUrgeShareAndAdFreeRow() {
        ads("2");
        DataActivity a = open(4);
        View panel = a.detailFg.getView();
        panel.findViewById(R.id.llIntro).performClick();
        String intro = ((TextView) popup().getContentView().findViewById(R.id.tvIntro)).getText().toString();
        assertTrue(intro, intro.contains("导演：孔笙") && intro.contains("主演：黄轩,张嘉益") && intro.contains("简介：西海固"));
        panel.findViewById(R.id.tvUrge).performClick();
        Dialog urge = ShadowDialog.getLatestDialog();
        assertTrue(urge instanceof UrgeUpdateDialog);
        urge.findViewById(R.id.saitv_sure).performClick();
        toast("已发送催更消息，作者会尽快更新");
        panel.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(PackActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(HomePushFg.class.getCanonicalName(), share.getStringExtra("fragment"));
        assertEquals(View.VISIBLE, a.detailFg.llRemainTime.getVisibility());
        assertEquals("点我看视频全天免广告", a.detailFg.tvRemainTip.getText().toString());
        a.detailFg.llRemainTime.performClick();
        assertTrue(a.detailFg.preloadAdPop.isShowing());
    }

    @Test
    public void downloadQueuesAnEpisodeOnTheLocalServiceButNotOffline() throws Exception {
        ads("2", "3");
        DataActivity a = open(4);
        a.detailFg.getView().findViewById(R.id.tvDownload).performClick();
        click(a.detailFg.downloadPop.recyclerView, 1);
        toast("已添加到下载队列");
        waitFor("the download row", () -> DownloadDbHelper.getInstance().getAll().size() == 1);
        String stream = DownloadDbHelper.getInstance().getAll().get(0).getStreamid();
        assertEquals(2, DownloadDbHelper.getInstance().getAll().get(0).getCollection());
        waitFor("the download stats", () -> stats("download").stream().anyMatch(s -> s.get("vod_id").getAsInt() == 4 && s.get("collection").getAsInt() == 2));
        String status = "http://127.0.0.1:" + BaseApplication.port + "/download_status?resource=" + stream;
        waitFor("the local service to fetch it", () -> get(status).contains("\"download_status\":4"));
        a.detailFg.getView().findViewById(R.id.tvDownload).performClick();
        RecyclerView rv = a.detailFg.downloadPop.recyclerView;
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.ivPlaying).getVisibility());
        assertEquals(View.INVISIBLE, row(rv, 0).findViewById(R.id.ivPlaying).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.detailFg.getView().findViewById(R.id.tvDownload).performClick();
        click(a.detailFg.downloadPop.recyclerView, 5);
        toast("网络不可用，请检查网络");
        idle(1000);
        assertEquals(1, DownloadDbHelper.getInstance().getAll().size());
    }

    @Test
    public void aRewardUnlocksTheDownloadInListMode() {
        ads("2");
        DataActivity a = open(7);
        a.detailFg.getView().findViewById(R.id.tvDownload).performClick();
        click(a.detailFg.downloadPop.recyclerView, 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDownloadDialog);
        assertTrue(DownloadDbHelper.getInstance().getAll().isEmpty());
        confirm.findViewById(R.id.tvSure).performClick();
        waitFor("the unlocked download", () -> DownloadDbHelper.getInstance().getAll().size() == 1);
        assertEquals(7, DownloadDbHelper.getInstance().getAll().get(0).getId());
        assertEquals(3, DownloadDbHelper.getInstance().getAll().get(0).getCollection());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void restartFlagBlocksPlayAndClockDriftAndUpgradeShowTheirDialogs() {
        ads("2");
        SPUtils.getInstance().put(AdKeys.USER_ID, 70707);
        backend.data().add("restart_users", JsonParser.parseString("[70707]"));
        backend.data().addProperty("clock_skew", 900);
        backend.data().getAsJsonObject("upgrade").addProperty("version_code", 999);
        DataActivity a = open(4);
        waitFor("the URL", () -> a.currentVideoBean != null);
        assertTrue(shown(RestartDialog.class));
        assertTrue(shown(TimeNoticeDialog.class));
        assertTrue(shown(UpgradeDialog.class));
        idle(1000);
        assertTrue(sources.isEmpty());
        assertEquals(VideoView.STATE_IDLE, a.videoView.getCurrentPlayState());
        Dialog restart = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RestartDialog).findFirst().get();
        restart.findViewById(R.id.tvRestartSure).performClick();
        assertTrue(a.isFinishing());
    }

    private DataActivity open(int id) {
        controller = Robolectric.buildActivity(DataActivity.class, new Intent().putExtra("id", id)).setup();
        DataActivity a = controller.get();
        waitFor("the detail", () -> a.videosEntity != null);
        return a;
    }

    /** Waits until episode ep plays: the player holds the local service's URL for that episode's stream. */
    private void awaitPlaying(DataActivity a, int ep) {
        waitFor("episode " + ep, () -> a.currentVideoBean != null && a.currentVideoBean.getCollection() == ep
                && a.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        String src = Base64.getEncoder().encodeToString(a.currentVideoBean.getVod_url().getBytes());
        assertTrue(a.currentVideoBean.getVod_url().endsWith("/media/4/" + ep + ".m3u8") || a.vodId != 4);
        assertTrue(a.videoUri.startsWith("http://127.0.0.1:" + BaseApplication.port + "/resource.m3u8?src=" + src));
        assertEquals(DataSource.toDataSource(a.videoUri), sources.get(sources.size() - 1));
    }

    private void pauseAd(DataActivity a, int tag) {
        a.findViewById(R.id.iv_play).performClick();
        assertEquals(VideoView.STATE_PAUSED, a.videoView.getCurrentPlayState());
        assertTrue(a.isHuiJingAdInsert);
        waitFor("pause ad " + tag, () -> stats("ad").stream().anyMatch(s -> s.get("tag_id").getAsInt() == tag && s.get("type").getAsInt() == 4));
        idle(1100);
        assertFalse(a.isHuiJingAdInsert);
    }

    /** The backend's ad config without the given slots, as the app holds it after AppAdApi. */
    private void ads(String... without) {
        JsonObject conf = JsonParser.parseString(post("ad/index", null)).getAsJsonObject().getAsJsonObject("result");
        AdResp resp = new Gson().fromJson(conf, AdResp.class);
        resp.getAdsconf().keySet().removeAll(Arrays.asList(without));
        BaseApplication.getInstance().setAdResp(resp);
        BaseApplication.getInstance().adInitSuccess = true;
    }

    /** A fresh backend user whose token the app's requests now carry. */
    private String token() {
        String device = "t7-" + System.nanoTime();
        String token = JsonParser.parseString(post("app/init", device)).getAsJsonObject().getAsJsonObject("result")
                .getAsJsonObject("user_info").get("token").getAsString();
        EasyConfig.getInstance().addHeader("token", token);
        return token;
    }

    private String post(String api, String device) {
        Request.Builder req = new Request.Builder().url("http://127.0.0.1:" + backend.port() + "/api/" + api).post(RequestBody.create(null, new byte[0]));
        if (device != null) req.header("Device-Id", device);
        try (Response r = new OkHttpClient().newCall(req.build()).execute()) {
            return r.body().string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String get(String url) {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<JsonObject> stats(String api) {
        List<JsonObject> all = backend.stats();
        all = all.subList(statsFrom, all.size());
        all.removeIf(s -> !s.get("api").getAsString().equals(api));
        return all;
    }

    private static boolean shown(Class<? extends Dialog> type) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing());
    }

    /** Waits for a toast (blankj ToastUtils puts the text in its own view). */
    private static void toast(String text) {
        waitFor("toast " + text, () -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t ->
                t.getView() != null && text.contentEquals(((TextView) t.getView().findViewById(android.R.id.message)).getText())));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(RecyclerView rv, int pos) {
        row(rv, pos).performClick();
    }

    private static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }
}
