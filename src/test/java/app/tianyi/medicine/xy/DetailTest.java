/*
 * Robolectric tests for the detail-and-player screen, driven against the backend that TestSupport
 * starts and the app's local play service. Each test rewrites the app's ad config with ads(),
 * changes backend data where needed, and opens DataActivity through open(), which keeps the
 * ActivityController. awaitPlaying then proves that the player got a local resource.m3u8 URL
 * wrapping the backend's playlist. Tests mutate shared singletons and backend JSON. setUp resets
 * the singletons and snapshots the backend data, and tearDown restores that snapshot. The stats
 * helper reads only backend stats recorded after setUp.
 */
package app.tianyi.medicine.xy;

import static app.tianyi.medicine.xy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.activity.*;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseApplication;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.*;
import com.hjq.http.EasyConfig;
import com.http.apibean.AdResp;
import com.http.apibean.LastWatchVideo;
import com.quarevex.HomePushFg;
import com.other.xgltable.XgloVideoDownloadEntity;
import com.widget.VideoFastView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;
import java.util.stream.Stream;

import app.AdKeys;
import app.ads.*;
import app.dialog.*;
import app.player.db.*;
import okhttp3.*;
import server.Backend;
import xyz.doikki.videoplayer.player.VideoView;

/** The detail + player screen (DataActivity, DetailFg, their popups, the local play service). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.SpeedShadow.class)
public class DetailTest {

    @Rule
    public final TestSupport.Isolation isolation = new TestSupport.Isolation();

    /**
     * Every DataSource the shadow media player is asked about, in order. An empty list means no
     * media ever reached the player, and awaitPlaying compares the last entry with the player's
     * URI.
     */
    private final List<DataSource> sources = new ArrayList<>();
    private Backend backend;
    /**
     * Deep copy of the backend's data taken before the test, so tearDown can undo keys the test
     * adds, such as check_url, restart_users or clock_skew.
     */
    private JsonObject saved;
    /**
     * Count of backend stats when the test started; stats() skips that many, so earlier tests'
     * entries never match.
     */
    private int statsFrom;
    /**
     * Set by open() and kept so a test can pause the activity or push a configuration change after
     * the helper returns.
     */
    private ActivityController<DataActivity> controller;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        saved = backend.data().deepCopy();
        statsFrom = backend.stats().size();
        // Closes the helper an earlier test left open and clears the static reference, so no
        // database handle is shared between tests.
        if (VideoDbHelper.instance != null) VideoDbHelper.instance.close();
        VideoDbHelper.instance = null;
        // Zeroes the app-wide timestamps, so clicks are not dropped by a throttle window left over
        // from an earlier test. AdManager is also marked initialised.
        AppConfig.INSTANCE.block_time = 0L;
        AppConfig.INSTANCE.debugEnabled = false;
        AdManager.INSTANCE.initialized = true;
        AdManager.INSTANCE.lastClickTime = 0L;
        ActionThrottle.lastCheckTime = 0L;
        // Records each source and reports 60000 ms of media that prepares at once. The 60 s length
        // is why play stats expect duration 60 and why seekTo(59000) reaches the end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sources.add(ds);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    @After
    public void tearDown() {
        // Copies the key set first, so removing keys does not change the set being iterated. The
        // saved copy is then re-added key by key.
        for (String k : new ArrayList<>(backend.data().keySet())) backend.data().remove(k);
        saved.entrySet().forEach(e -> backend.data().add(e.getKey(), e.getValue()));
    }

    @Test
    public void detailAndSavedEpisodePlayViaTheLocalService() {
        // Drops ad slot "2". With every slot present (rewardGateThenPlay) a reward view gates
        // play; here playback starts without it.
        ads("2");
        // The saved value is an episode index: index 2 leaves adapter row 2 checked and episode 3
        // playing.
        AppConfig.INSTANCE.saveResumePosition(4, 2);
        DataActivity a = open(4);
        assertEquals(Arrays.asList("山海情深", "9.1分", "12集全"), Arrays.asList(text(a.detailFg.tvTitle),
                text(a.detailFg.tvScore), text(a.detailFg.tvSetNum)));
        assertTrue(text(a.detailFg.tvNotice).startsWith("本站片源仅供测试播放"));
        assertTrue(a.detailFg.comicAdapter.getData().get(2).isCheck());
        awaitPlaying(a, 3);
        // The local service's playlist for the current URL names the backend's segment, so the
        // service serves the source playlist.
        assertTrue(http(a.videoUri, null).contains("http://127.0.0.1:" + backend.port() + "/media/4/3/0.ts"));
        assertFalse(shown(RestartDialog.class) || shown(TimeNoticeDialog.class) || shown(UpgradeDialog.class));
        Object bean = a.currentVideoBean;
        idle(11000); // ticks, but the key has not expired
        // Same object after the ticks: the URL was not fetched again.
        assertTrue(bean == a.currentVideoBean);
    }

    @Test
    public void posterModeShowsAnImageNotThePlayer() {
        // A video with no episodes and a po_url is shown as a poster; the detail fragment is never
        // added.
        backend.data().getAsJsonArray("videos").add(JsonParser.parseString(
                "{'vod_id':77,'type_pid':1,'title':'海报','episodes':0,'po_url':'{host}pic/po77.png','po_jump':'http://127.0.0.1/po'}"));
        DataActivity a = open(77);
        assertFalse(a.detailFg.isAdded());
        // The poster is the last child added to rlVdeo; clicking it opens po_jump.
        View poster = a.rlVdeo.getChildAt(a.rlVdeo.getChildCount() - 1);
        assertTrue(poster instanceof ImageView);
        poster.performClick();
        assertEquals("http://127.0.0.1/po", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(sources.isEmpty());
    }

    @Test
    public void rewardGateThenPlay() {
        ads();
        DataActivity a = open(4);
        assertEquals(View.VISIBLE, a.playAdView.getVisibility());
        // A second passes without the reward tap and nothing is handed to the player.
        idle(1000);
        assertTrue(sources.isEmpty());
        a.playAdView.findViewById(R.id.tvReward).performClick();
        awaitPlaying(a, 1);
        assertEquals(View.GONE, a.playAdView.getVisibility());
        // The reward is recorded as "<vod_id>_<episode>" in the cached watched_ad list.
        assertTrue(CacheUtils.getCachedList("watched_ad", String.class).contains("4_1"));
    }

    @Test
    public void slideCheckRetriesOnPassAndExpiredKeyIsRefreshed() {
        ads("2");
        backend.data().addProperty("check_url", "{host}check/slide");
        // With a zero TTL the served URL is already expired, so the first tick after expire_time
        // requests a new one.
        backend.data().addProperty("ck_ttl", 0);
        DataActivity a = open(4);
        waitFor("the slide check", () -> shown(SlideVerifyDialog.class));
        SlideVerifyDialog check = (SlideVerifyDialog) ShadowDialog.getLatestDialog();
        assertTrue(check.url.endsWith(backend.port() + "/check/slide"));
        assertTrue(sources.isEmpty());
        // The dialog's WebView exposes this object under that name; calling it stands in for the
        // page's callback.
        var page = (SlideVerifyDialog.VerifyJsInterface) shadowOf(check.webView).getJavascriptInterface("SlideVerifyJsInterface");
        // A failed result keeps the check open for another try, a passing one closes it, and only
        // then does play begin.
        page.getSlideVerifyData("{\"result\":false}");
        assertTrue(check.isShowing());
        page.getSlideVerifyData("{\"result\":true}");
        assertFalse(check.isShowing());
        awaitPlaying(a, 1);
        Object bean = a.currentVideoBean;
        idle(1100); // first tick after expire_time
        waitFor("a fresh URL", () -> a.currentVideoBean != bean);
    }

    @Test
    public void episodeSwitchesSaveAndResumeProgress() {
        ads("2");
        DataActivity a = open(4);
        awaitPlaying(a, 1);
        idle(5000);
        // Position in episode 1 after about 5 s of play; switching to row 1 must store it for (4,
        // 1).
        long left = a.videoView.getCurrentPosition();
        row(a.detailFg.rvComic, 1).performClick();
        awaitPlaying(a, 2);
        long saved = AppConfig.INSTANCE.getStatsTime(4, 1);
        // Allows up to a second of drift between reading the position and the save during the
        // switch.
        assertTrue(saved >= left && saved < left + 1000);
        assertTrue(a.detailFg.comicAdapter.getData().get(1).isCheck());
        assertFalse(a.detailFg.comicAdapter.getData().get(0).isCheck());
        a.findViewById(R.id.tvChoiceSet).performClick();
        // Row 0 of the episode popup returns to episode 1, which must resume at or after the
        // stored position.
        row(popup().getContentView().findViewById(R.id.xglorv_list), 0).performClick();
        awaitPlaying(a, 1);
        assertTrue(a.videoView.getCurrentPosition() >= saved);
        a.findViewById(R.id.ivNextSet).performClick();
        awaitPlaying(a, 2);
        // Seeking to 59000 of the 60000 ms media and idling 2 s plays to the end, which advances
        // to episode 3 (index 2).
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
        // At 0 the button moves to 15000. At 50000 the target would be 65000, past the 60000 end,
        // so the position stays.
        for (int at : new int[]{0, 50000}) { // +15 s, unless that passes the end
            if (at > 0) a.videoView.seekTo(at);
            idle(0);
            long p = a.videoView.getCurrentPosition();
            a.findViewById(R.id.ivFastForward).performClick();
            idle(0);
            assertEquals(at > 0 ? p : p + 15000, a.videoView.getCurrentPosition());
        }
        TextView speed = a.findViewById(R.id.tvSpeed);
        // Each pair is {popup row, speed in tenths}: row 0 gives 0.5x, row 6 gives 4.0x, row 1
        // gives 1.0x, whose label is plain "倍速".
        for (int[] row : new int[][]{{0, 5}, {6, 40}, {1, 10}}) { // ends at 正常: fast play spins the frozen clock
            speed.performClick();
            row(popup().getContentView().findViewById(R.id.recyclerView), row[0]).performClick();
            assertEquals(row[1] / 10f, a.videoView.getSpeed(), 0);
            assertEquals(row[1] / 10f, a.curSpeed, 0);
            assertEquals(row[0] == 6 ? "倍速(4.0x)" : row[0] == 1 ? "倍速" : "倍速(0.5x)", text(speed));
        }
        View fast = find(a.controller, VideoFastView.class);
        // A long press sets 2.5x and shows the VideoFastView; the following ACTION_UP restores 1x
        // and hides it.
        a.controller.onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(2.5f, a.videoView.getSpeed(), 0);
        assertEquals(View.VISIBLE, fast.getVisibility());
        a.controller.onTouch(a.controller, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1f, a.videoView.getSpeed(), 0);
        assertEquals(View.GONE, fast.getVisibility());

        // The speed button stays hidden until the player goes fullscreen.
        assertEquals(View.GONE, speed.getVisibility());
        a.controller.findViewById(R.id.fullscreen).performClick();
        assertTrue(a.videoView.isFullScreen());
        assertEquals(View.VISIBLE, speed.getVisibility());
        pauseAd(a, 901); // portrait: slot "9"
        // Resumes after the portrait pause ad; the rotation then makes the next pause use tag
        // 1101.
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
        row(a.detailFg.rvComic, 1).performClick();
        awaitPlaying(a, 2);
        idle(5000);
        // Pausing the activity is what writes history, the last-watched cache, the resume index (1
        // for episode 2) and the play stat.
        controller.pause();
        assertEquals(1, HistoryDbHelper.getInstance().queryAll().size());
        LastWatchVideo last = CacheUtils.getCachedObject(a, LastWatchVideo.class);
        assertEquals("山海情深 第2集", last.getName());
        long left = HistoryDbHelper.getInstance().queryAll().get(0).getPosition();
        assertTrue(left > 0);
        assertEquals(left, last.getWatchTime());
        assertEquals(1, AppConfig.INSTANCE.getResumePosition(4));
        // Duration 60 is the provider's 60000 ms in seconds; collection is the episode number as a
        // string.
        waitFor("the play stats", () -> stats("play").anyMatch(s -> s.get("vod_id").getAsInt() == 4
                && s.get("collection").getAsString().equals("2") && s.get("duration").getAsInt() == 60));
        ViewhistoryActivity h = Robolectric.buildActivity(ViewhistoryActivity.class).setup().get();
        assertEquals("山海情深 第2集", text(row(h.rvHistory, 0).findViewById(R.id.tvTitle)));
    }

    @Test
    public void panelActions() {
        // A POST to init with a fresh device id returns a user token. nanoTime keeps the id
        // distinct from other tests' devices.
        String token = JsonParser.parseString(http("api/app/init", "t7-" + System.nanoTime())).getAsJsonObject().getAsJsonObject("result")
                .getAsJsonObject("user_info").get("token").getAsString();
        // Sent on later app requests, so collects and feedback are stored under this token.
        EasyConfig.getInstance().addHeader("token", token);
        ads("2");
        DataActivity a = open(4);
        View panel = a.detailFg.getView();
        for (boolean on : new boolean[]{true, false}) {
            // Reset before each click, so the throttle does not drop the second toggle.
            ActionThrottle.lastCheckTime = 0L;
            a.detailFg.tvCollection.performClick();
            waitFor("collect " + on, () -> backend.collects(token).contains(4) == on && AppConfig.INSTANCE.isTagEnabled(4) == on);
            int icon = on ? R.mipmap.icon_video_collection_select : R.mipmap.icon_video_collection;
            // The top compound drawable (index 1) must come from the icon that matches the collect
            // state.
            assertEquals(icon, shadowOf(a.detailFg.tvCollection.getCompoundDrawables()[1]).getCreatedFromResId());
        }
        panel.findViewById(R.id.tvFeedback).performClick();
        Dialog pop = ShadowDialog.getLatestDialog(); // FeedbackPop
        int before = backend.feedbacks().size();
        // Empty content is refused with a toast and the popup stays open.
        pop.findViewById(R.id.tvSure).performClick();
        toast("请输入反馈内容");
        assertTrue(pop.isShowing());
        ((EditText) pop.findViewById(R.id.etContent)).setText("卡顿 " + token);
        pop.findViewById(R.id.tvSure).performClick();
        toast("反馈成功");
        JsonObject f = backend.feedbacks().get(before);
        // Feedback carries the text, type 1, the video id and episode 1, which is playing.
        assertEquals(Arrays.asList("卡顿 " + token, 1, 4, 1), Arrays.asList(f.get("msg").getAsString(), f.get("type").getAsInt(),
                f.get("vod_id").getAsInt(), f.get("collection").getAsInt()));

        panel.findViewById(R.id.llIntro).performClick();
        String intro = text(popup().getContentView().findViewById(R.id.tvIntro));
        assertTrue(intro, intro.contains("导演：孔笙") && intro.contains("简介：西海固"));
        panel.findViewById(R.id.tvUrge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saitv_sure).performClick(); // UrgeUpdateDialog
        toast("已发送催更消息，作者会尽快更新");
        panel.findViewById(R.id.ivShare).performClick();
        // Share starts an activity whose "fragment" extra names HomePushFg.
        assertEquals(HomePushFg.class.getCanonicalName(), shadowOf(a).getNextStartedActivity().getStringExtra("fragment"));
        assertEquals(View.VISIBLE, a.detailFg.llRemainTime.getVisibility());
        assertEquals("点我看视频全天免广告", text(a.detailFg.tvRemainTip));
        // Tapping the remaining-time row shows the preload ad popup.
        a.detailFg.llRemainTime.performClick();
        assertTrue(a.detailFg.preloadAdPop.isShowing());
    }

    @Test
    public void downloadQueuesOnTheLocalServiceButNotOffline() {
        // Slot "3" is also removed here; rewardUnlocksDownloadInListMode keeps it and gets a
        // confirm dialog first.
        ads("2", "3");
        DataActivity a = open(4);
        View tvDownload = a.detailFg.getView().findViewById(R.id.tvDownload);
        tvDownload.performClick();
        // Row 1 is episode 2, matching the download stat's collection.
        row(a.detailFg.downloadPop.recyclerView, 1).performClick();
        toast("已添加到下载队列");
        waitFor("the download row", () -> downloads().size() == 1);
        waitFor("the download stats", () -> stats("download").anyMatch(s -> s.get("vod_id").getAsInt() == 4 && s.get("collection").getAsInt() == 2));
        // The local service reports progress per stream id; download_status 4 is what the wait
        // treats as fetched.
        String status = "http://127.0.0.1:" + BaseApplication.port + "/download_status?resource=" + downloads().get(0).getStreamid();
        waitFor("the local service to fetch it", () -> http(status, null).contains("\"download_status\":4"));
        tvDownload.performClick();
        RecyclerView rv = a.detailFg.downloadPop.recyclerView;
        // On reopening the popup, row 1, the one just queued, shows ivPlaying and row 0 does not.
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.ivPlaying).getVisibility());
        assertEquals(View.INVISIBLE, row(rv, 0).findViewById(R.id.ivPlaying).getVisibility());

        // No active network: a new download is refused with a toast, and after a second the store
        // still holds one row.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row(rv, 5).performClick();
        toast("网络不可用，请检查网络");
        idle(1000);
        assertEquals(1, downloads().size());
    }

    @Test
    public void rewardUnlocksDownloadInListMode() {
        ads("2");
        DataActivity a = open(7);
        a.detailFg.getView().findViewById(R.id.tvDownload).performClick();
        // Row 2 of video 7 is episode 3; it waits on the confirm dialog, and nothing is stored
        // before confirming.
        row(a.detailFg.downloadPop.recyclerView, 2).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDownloadDialog);
        assertTrue(downloads().isEmpty());
        confirm.findViewById(R.id.tvSure).performClick();
        waitFor("the unlocked download", () -> downloads().size() == 1);
        assertEquals(Arrays.asList(7, 3), Arrays.asList(downloads().get(0).getId(), downloads().get(0).getCollection()));
        assertFalse(confirm.isShowing());
    }

    @Test
    public void restartBlocksPlayClockDriftAndUpgradeShowDialogs() {
        ads("2");
        // This user id is listed in restart_users, and the clock skew and upgrade version are set.
        // Together they raise the three dialogs asserted below.
        SPUtils.getInstance().put(AdKeys.USER_ID, 70707);
        backend.data().add("restart_users", JsonParser.parseString("[70707]"));
        backend.data().addProperty("clock_skew", 900);
        backend.data().getAsJsonObject("upgrade").addProperty("version_code", 999);
        DataActivity a = open(4);
        // Waits until the play URL arrives; even then, and a second later, no media is given to
        // the player.
        waitFor("the URL", () -> a.currentVideoBean != null);
        assertTrue(shown(RestartDialog.class) && shown(TimeNoticeDialog.class) && shown(UpgradeDialog.class));
        idle(1000);
        assertTrue(sources.isEmpty());
    }

    @Test
    public void aFailedLocalServiceCheckShowsNoNetwork() throws Exception {
        // Saved so the finally block restores the real service port for later tests.
        int port = BaseApplication.port;
        try {
            // The socket is closed at once, so nothing listens on the port it leaves behind.
            try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
                BaseApplication.port = closed.getLocalPort(); // above 7000: no new service, and the check fails
            }
            DataActivity a = Robolectric.buildActivity(DataActivity.class, new Intent().putExtra("id", 4)).setup().get();
            waitFor("the no-network view", () -> a.rlNoNet.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, a.rlLoading.getVisibility());
        } finally {
            BaseApplication.port = port;
        }
    }

    private DataActivity open(int id) {
        // Builds and sets up the activity with the video id and keeps the controller for pause and
        // rotation. It returns once the detail has loaded.
        controller = Robolectric.buildActivity(DataActivity.class, new Intent().putExtra("id", id)).setup();
        DataActivity a = controller.get();
        waitFor("the detail", () -> a.videosEntity != null);
        return a;
    }

    /** Video 4's episode ep plays: the player took the local service's URL for its stream. */
    private void awaitPlaying(DataActivity a, int ep) {
        // Matches both the episode number and the player state, so a URL for another episode does
        // not count.
        waitFor("episode " + ep, () -> a.currentVideoBean != null && a.currentVideoBean.getCollection() == ep
                && a.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        String url = "http://127.0.0.1:" + backend.port() + "/media/4/" + ep + ".m3u8";
        // For episode 1 the expected prefix is the local resource.m3u8 with src set to the Base64
        // of the backend's /media/4/1.m3u8.
        assertTrue(a.videoUri.startsWith("http://127.0.0.1:" + BaseApplication.port + "/resource.m3u8?src=" + Base64.getEncoder().encodeToString(url.getBytes())));
        // The last source the shadow player saw must be this URI, so the player opened the local
        // URL.
        assertEquals(DataSource.toDataSource(a.videoUri), sources.get(sources.size() - 1));
    }

    private void pauseAd(DataActivity a, int tag) {
        // Pausing inserts a pause ad; the flag stays set until the ad stat of type 4 with this tag
        // is sent and 1100 ms pass.
        a.findViewById(R.id.iv_play).performClick();
        assertTrue(a.isHuiJingAdInsert); // resume waits for the ad
        waitFor("pause ad " + tag, () -> stats("ad").anyMatch(s -> s.get("tag_id").getAsInt() == tag && s.get("type").getAsInt() == 4));
        idle(1100);
        assertFalse(a.isHuiJingAdInsert);
    }

    /** The app holds the backend's ad config (AppAdApi) without these slots. */
    private void ads(String... without) {
        // POSTs with an empty device id to fetch the ad config, then removes the listed slot keys
        // from its adsconf map before handing it to the app.
        AdResp resp = new Gson().fromJson(JsonParser.parseString(http("api/ad/index", "")).getAsJsonObject().get("result"), AdResp.class);
        resp.getAdsconf().keySet().removeAll(Arrays.asList(without));
        BaseApplication.getInstance().setAdResp(resp);
        BaseApplication.getInstance().adInitSuccess = true;
    }

    /** GET url, or with a device id POST to the backend's path url. */
    private String http(String url, String device) {
        // With a null device the argument is a full URL for a GET; otherwise it is a backend path,
        // POSTed with an empty body and a Device-Id header.
        Request.Builder req = new Request.Builder().url(device == null ? url : "http://127.0.0.1:" + backend.port() + "/" + url);
        if (device != null) req.header("Device-Id", device).post(RequestBody.create(null, new byte[0]));
        try (Response r = new OkHttpClient().newCall(req.build()).execute()) {
            return r.body().string();
        } catch (Exception e) {
            // Any failure, including a null body, becomes an AssertionError that carries the
            // cause.
            throw new AssertionError(e);
        }
    }

    private Stream<JsonObject> stats(String api) {
        // Skips stats recorded before setUp, then keeps those whose "api" matches.
        return backend.stats().stream().skip(statsFrom).filter(s -> s.get("api").getAsString().equals(api));
    }

    private static boolean shown(Class<? extends Dialog> type) {
        // Only dialogs still showing count, not ones shown earlier and dismissed.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing());
    }

    /** Waits for a toast (blankj ToastUtils puts the text in its own view). */
    private static void toast(String text) {
        // Toasts without a custom view are skipped, since the text is read from its
        // android.R.id.message child.
        waitFor("toast " + text, () -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t ->
                t.getView() != null && text.equals(text(t.getView().findViewById(android.R.id.message)))));
    }

    private static List<XgloVideoDownloadEntity> downloads() {
        return DownloadDbHelper.getInstance().getAll();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs what falls due; idle(0) runs only tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View row(RecyclerView rv, int pos) {
        // Lays the list out at 4000 px square, so enough rows are bound for
        // findViewHolderForAdapterPosition to find them.
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 4000, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View find(ViewGroup parent, Class<?> type) {
        // Returns the first direct child of the given type.
        for (int i = 0; ; i++) if (type.isInstance(parent.getChildAt(i))) return parent.getChildAt(i);
    }
}
