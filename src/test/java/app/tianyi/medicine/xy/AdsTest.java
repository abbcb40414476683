/*
 * Robolectric tests of the ad flow, run against a local Backend. setUp resets the shared
 * SharedPreferences and the AppConfig and AdManager singletons, so each test starts from the same
 * state. The helpers ads, slot and ad build AdResp configs from single-quoted JSON text. start,
 * splash and detail launch the screens under test, and waitStats polls the backend's recorded
 * stats until exactly the expected stat types for one tag have arrived since the test began.
 */
package app.tianyi.medicine.xy;

import static app.tianyi.medicine.xy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.DataActivity;
import androidx.activity.HomeActivity;
import androidx.activity.ParentActivity;
import androidx.activity.StartActivity;
import androidx.activity.WebsiteActivity;

import com.BaseApplication;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.http.apibean.AdResp;
import com.http.apibean.OpenStatus;
import com.http.apibean.SysConf;
import com.hzhj.openads.HJAdsSdk;
import com.moqi.sdk.MQSDK;
import com.moqi.sdk.manager.splash.MQSplashAdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import app.AdKeys;
import app.AppDirs;
import app.ads.ActionThrottle;
import app.ads.AdManager;
import app.ads.AppConfig;
import app.ads.CacheUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.Backend;

/** SDK start, splash/feed/reward slots, ad rotation and limits, module switches, ad targets. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Per-test isolation supplied by TestSupport.
     */
    @Rule
    public final TestSupport.Isolation isolation = new TestSupport.Isolation();

    private Backend backend;
    private String host;
    /**
     * Number of stats the backend held before this test, so waitStats ignores those from earlier
     * tests.
     */
    private int statsFrom;
    private BaseApplication app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        host = "http://127.0.0.1:" + backend.port() + "/";
        statsFrom = backend.stats().size();
        app = BaseApplication.getInstance();
        // blankj caches SPUtils (with their SharedPreferences) in a static map, so prefs outlive the test's app
        SPUtils.getInstance().clear();
        // Clears the per-slot ad counters as well as the default prefs.
        SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).clear();
        // Resets the AppConfig state that other tests change: no block time, and a null switch
        // list so that it is read again.
        AppConfig.INSTANCE.block_time = 0L;
        AppConfig.INSTANCE.switchList = null;
        // Marks the SDKs as started; only the SDK test resets this to exercise initSdks.
        AdManager.INSTANCE.initialized = true;
        // Records consent as AgreementDialog does on agree.
        SPUtils.getInstance().put(AdKeys.AGREED_PROTOCOL, true);
    }

    @Test
    public void sdkStartUsesTheConfigAppIds() {
        MQSDK.getInstance().appId = null;
        HJAdsSdk.sharedAds().appId = null;
        // Caches a config whose MQ ids are mq_t5 and mqk_t5 and whose HJ id is hj_t5, then
        // launches a non-first start.
        start(ads("hj_t5", ""), 2);
        assertEquals("mq_t5", MQSDK.getInstance().appId);
        assertEquals("mqk_t5", MQSDK.getInstance().appKey);
        assertEquals("hj_t5", HJAdsSdk.sharedAds().appId);
        // app_id "1" switches an SDK off
        HJAdsSdk.sharedAds().appId = null;
        app.setAdResp(ads("1", ""));
        AdManager.INSTANCE.initSdks();
        assertNull(HJAdsSdk.sharedAds().appId);
        assertFalse(AdManager.INSTANCE.isSdkEnabled(AppDirs.INSTANCE.hjSdkId));
        // without a network nothing starts, and the next call tries again
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline; the saved info is put back below.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Cleared so that initSdks runs its start path again.
        AdManager.INSTANCE.initialized = false;
        AdManager.INSTANCE.initSdks();
        assertFalse(AdManager.INSTANCE.initialized);
        shadowOf(cm).setActiveNetworkInfo(network);
        AdManager.INSTANCE.initSdks();
        assertTrue(AdManager.INSTANCE.initialized);
    }

    @Test
    public void splashOwnImageAdThenHome() throws Exception {
        // sdk_id 1 is served as the app's own image, so the container holds an ImageView.
        StartActivity start = splash(9101, 1);
        assertTrue(start.flAdContainer.getChildAt(0) instanceof ImageView);
        // Waits for exactly stat types 0 and 1 for this tag, no more and no fewer.
        waitStats(9101, 0, 1);
        // StartActivity stored the AppAdApi reply over the cached config
        waitFor("the ad config reply", () -> app.adInitSuccess);
        // The slot 1 md5 from the server must appear both in memory and in the cache, which proves
        // the cached t51 value was replaced.
        String md5 = serverConf().getAsJsonObject("adsconf").getAsJsonObject("1").get("md5").getAsString();
        assertEquals(md5, app.getAdResp().getAdsconf().get("1").getMd5());
        assertEquals(md5, CacheUtils.getCachedObject(app, AdResp.class).getAdsconf().get("1").getMd5());
    }

    @Test
    public void splashMqAdThenHome() {
        // sdk_id 2 is shown through the MQ SDK's splash view.
        StartActivity start = splash(9102, 2);
        assertTrue(start.flAdContainer.getChildAt(0) instanceof MQSplashAdView);
        waitStats(9102, 0, 1, 4);
    }

    @Test
    public void splashHjAdThenHome() {
        // sdk_id 3 is only checked as a single child view.
        StartActivity start = splash(9103, 3);
        assertEquals(1, start.flAdContainer.getChildCount());
        waitStats(9103, 0, 1);
    }

    @Test
    public void detailFeedAdFillsItsContainer() throws Exception {
        JsonObject conf = serverConf();
        // Gives slot 8 a stale md5 in the cached copy, so the detail screen's reply differs from
        // it for that slot only.
        conf.getAsJsonObject("adsconf").getAsJsonObject("8").addProperty("md5", "old");
        CacheUtils.saveObject(app, new Gson().fromJson(conf, AdResp.class));
        // Tag of the first ad in slot 7, whose stats are awaited below.
        int tag = conf.getAsJsonObject("adsconf").getAsJsonObject("7").getAsJsonArray("sdk_list").get(0).getAsJsonObject().get("tag_id").getAsInt();
        DataActivity act = detail();
        ViewGroup fl = act.detailFg.flAdContainer;
        waitFor("the feed ad", () -> fl.getChildCount() > 0);
        assertEquals(View.VISIBLE, fl.getVisibility());
        waitStats(tag, 0, 1);
        // The long click on the ad view hides the whole container.
        fl.getChildAt(0).performLongClick(); // dislike
        assertEquals(View.GONE, fl.getVisibility());
        waitStats(tag, 0, 1, 4);
        // DataActivity stored the reply; only the changed slot 8 (one HJ ad) had its counts seeded again
        waitFor("the ad config reply", () -> app.adInitSuccess);
        // Exactly these three counter keys exist afterwards.
        assertEquals(new TreeSet<>(Arrays.asList("7-index", "8-index", "83-num")), new TreeSet<>(SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).getAll().keySet()));
    }

    @Test
    public void rewardBeforePlaybackForEachSdk() {
        // Every media source reports a 60000 ms duration, so the player can prepare under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Marks the ad config as already loaded before the detail screen opens.
        app.adInitSuccess = true;
        // Slot 2 holds ads with sdk_id 3, 2, 3, served in list order on successive clicks.
        app.setAdResp(ads("hj_t5", slot("2", ad(9201, 3, -1), ad(9202, 2, -1), ad(9203, 3, -1))));
        DataActivity act = detail();
        assertEquals(View.VISIBLE, act.playAdView.getVisibility());
        // Key that a completed reward adds to the watched_ad list.
        String record = "4_" + act.videosEntity.getMap_list().get(0).getCollection();
        for (int tag : new int[]{9201, 9202, 9203}) {
            if (tag == 9203) { // HJ without a placement id for slot 2: the load fails, callback 0
                // Blanks the HJ placement id hj_r2 of slot 2 by rewriting the serialized config
                // text.
                app.setAdResp(new Gson().fromJson(new Gson().toJson(app.getAdResp()).replace("hj_r2", ""), AdResp.class));
            }
            // Clears the watched list and both click timestamps, so each round starts unrecorded
            // and no click is throttled.
            CacheUtils.saveList("watched_ad", new ArrayList<>());
            AdManager.INSTANCE.lastClickTime = 0L;
            ActionThrottle.lastCheckTime = 0L;
            act.findViewById(R.id.tvReward).performClick();
            if (tag != 9203) waitFor("callback 1 of ad " + tag, () -> CacheUtils.getCachedList("watched_ad", String.class).contains(record));
            // A failed load gives stat types 0 and 3; a completed reward gives 0, 1 and 4.
            waitStats(tag, tag == 9203 ? new int[]{0, 3} : new int[]{0, 1, 4});
            waitFor("the loading dialog closed", () -> !act.isShowDialog());
            assertEquals(View.GONE, act.playAdView.getVisibility());
        }
        // The last toast is the no-ad message shown for the failed HJ load.
        assertEquals("暂无广告，稍后再试", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        // The final, failed round recorded nothing after the list was cleared.
        assertTrue(CacheUtils.getCachedList("watched_ad", String.class).isEmpty());
    }

    @Test
    public void rewardLoadingDialogClosesForMqAndOtherSdks() {
        // The backend's sys_conf is installed so that the download-count check below has a value
        // to compare.
        SysConf conf = new Gson().fromJson(backend.data().get("sys_conf"), SysConf.class);
        app.setSysConf(conf);
        // Slot 3 holds an sdk_id 2 ad and then an sdk_id 4 ad, taken in turn by nextAd.
        app.setAdResp(ads("hj_t5", slot("3", ad(9302, 2, -1), ad(9304, 4, -1))));
        ParentActivity act = Robolectric.buildActivity(ParentActivity.class).setup().get();
        List<Integer> codes = new ArrayList<>();
        for (int tag : new int[]{9302, 9304}) {
            AdManager.INSTANCE.lastClickTime = 0L;
            AdManager.INSTANCE.showRewardAd(act, AppConfig.INSTANCE.nextAd("3"), "3", codes::add);
            // Each round adds one callback code, so 1 after the first ad and 2 after the second.
            waitFor("the callback of ad " + tag, () -> codes.size() == (tag == 9302 ? 1 : 2));
            assertFalse(act.isShowDialog());
        }
        assertEquals(Arrays.asList(1, 1), codes);
        // After the rewards the stored VIDEO_DOWNLOAD_COUNT equals the sys_conf value.
        assertEquals(conf.getVideo_download_count(), SPUtils.getInstance().getInt(AdKeys.VIDEO_DOWNLOAD_COUNT));
        waitStats(9302, 0, 1, 4);
    }

    @Test
    public void pickAdTurnsThroughTheListAndCountsNum() {
        // Ad 51 has num -1, 52 has num 1 and 53 has num 2.
        app.setAdResp(ads("hj_t5", slot("5", ad(51, 1, -1), ad(52, 2, 1), ad(53, 3, 2))));
        // Seeds the counters from num.
        AppConfig.INSTANCE.saveAdCounts(app.getAdResp().getAdsconf());
        List<Integer> picked = new ArrayList<>();
        for (int i = 0; i < 7; i++) picked.add(AppConfig.INSTANCE.nextAd("5").getTag_id());
        // Trace of the rotation: 51, 52, 53 on the first pass; then 52 is spent, giving 51, 53;
        // then 53 is spent too, leaving only 51. So 52 appears once, 53 twice and 51 without
        // limit.
        assertEquals(Arrays.asList(51, 52, 53, 51, 53, 51, 51), picked);
        // Both limited counters end at 0.
        assertEquals(0, SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).getInt("552-num")); // MQ counts by tag id
        assertEquals(0, SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).getInt("53-num"));
        // The counters are not seeded again, so both remaining ads stay spent and nextAd has
        // nothing to give; slot 6 is not configured at all.
        app.setAdResp(ads("hj_t5", slot("5", ad(52, 2, 1), ad(53, 3, 2))));
        assertNull(AppConfig.INSTANCE.nextAd("5"));
        assertNull(AppConfig.INSTANCE.nextAd("6"));
        // a wanted SDK found after three others
        app.setAdResp(ads("hj_t5", slot("5", ad(61, 3, -1), ad(62, 3, -1), ad(63, 3, -1), ad(64, 2, -1))));
        AppConfig.INSTANCE.saveAdCounts(app.getAdResp().getAdsconf());
        // pickAd skips the three sdk_id 3 ads to reach the requested sdk_id 2 ad.
        assertEquals(64, AppConfig.INSTANCE.pickAd("5", "2", false).getTag_id());
    }

    @Test
    public void adsBlockedWhileBlockTimeFreeTimeOrDailyLimit() {
        app.setAdResp(ads("hj_t5", slot("2", ad(21, 2, -1))));
        assertTrue(AppConfig.INSTANCE.hasAd("2"));
        // Any block_time still in the future blocks both hasAd and nextAd.
        AppConfig.INSTANCE.block_time = System.currentTimeMillis() + 60000;
        assertFalse(AppConfig.INSTANCE.hasAd("2"));
        assertNull(AppConfig.INSTANCE.nextAd("2"));
        AppConfig.INSTANCE.block_time = 0L;
        // the blanked keys ("") of the free-time, pause and daily-limit rules
        assertTrue(AppConfig.INSTANCE.canShowAd(""));
        app.setFreeTime(System.currentTimeMillis() + 60000);
        assertFalse(AppConfig.INSTANCE.canShowAd(""));
        app.setFreeTime(0);
        SPUtils.getInstance().put(AdKeys.AD_PAUSE_UNTIL, System.currentTimeMillis() + 60000);
        assertFalse(AppConfig.INSTANCE.canShowAd(""));
        SPUtils.getInstance().remove(AdKeys.AD_PAUSE_UNTIL);
        SPUtils.getInstance().put(AdKeys.limitCountKey(), 2);
        // Under this test's config a stored daily count of 2 still allows ads, and 3 blocks them.
        assertTrue(AppConfig.INSTANCE.canShowAd(""));
        SPUtils.getInstance().put(AdKeys.limitCountKey(), 3);
        assertFalse(AppConfig.INSTANCE.canShowAd(""));
    }

    @Test
    public void moduleSwitchesFromTheSwitchList() {
        // First launch (no count stored) with no cached config; waits until home starts.
        toHome(start(null, 1));
        List<Boolean> expected = new ArrayList<>();
        // Module ids 1 to 10 count as open unless the backend lists them in switch_closed. The
        // comparison with modules() relies on OpenStatus listing those ten ids in order.
        for (int id = 1; id <= 10; id++) expected.add(!backend.data().getAsJsonArray("switch_closed").contains(new JsonPrimitive(id)));
        assertEquals(expected, modules());
        AppConfig.INSTANCE.switchList = null; // read back from the cache StartActivity wrote
        assertEquals(expected, modules());
        // An empty switch list closes the modules, search among them.
        AppConfig.INSTANCE.setSwitchList(new ArrayList<>());
        assertFalse(AppConfig.INSTANCE.isModuleOpen(OpenStatus.SEARCH));
    }

    @Test
    public void openActionStartsDetailWebAndBrowser() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Action 1 opens the detail screen with the trimmed number as its id.
        AppConfig.INSTANCE.openAction(act, 1, 0, " 4 ");
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(4, i.getIntExtra("id", 0));
        // Action 3 opens the URL inside WebsiteActivity; action 5 hands it to an external
        // ACTION_VIEW.
        AppConfig.INSTANCE.openAction(act, 3, 0, host + "web");
        i = shadowOf(act).getNextStartedActivity();
        assertEquals(WebsiteActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(host + "web", i.getStringExtra("url"));
        AppConfig.INSTANCE.openAction(act, 5, 0, host + "web");
        i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(host + "web", i.getDataString());
        // Action 2, and action 1 with a non-numeric target, start nothing.
        AppConfig.INSTANCE.openAction(act, 2, 0, host + "web");
        AppConfig.INSTANCE.openAction(act, 1, 0, "web");
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    private List<Boolean> modules() {
        // isModuleOpen for each OpenStatus value, in declaration order.
        return Arrays.stream(OpenStatus.values()).map(AppConfig.INSTANCE::isModuleOpen).collect(Collectors.toList());
    }

    /** A non-first launch whose cached config has one splash ad (tag, sdk); returns once it starts the home screen. */
    private StartActivity splash(int tag, int sdk) {
        // Launch count 2 makes this a non-first launch.
        return toHome(start(ads("hj_t5", slot("1", ad(tag, sdk, -1))), 2));
    }

    private static StartActivity toHome(StartActivity start) {
        // Polls the started intents until one targets HomeActivity.
        waitFor("the home screen", () -> {
            Intent next = shadowOf(start).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
        });
        return start;
    }

    private StartActivity start(AdResp cached, int launchCount) {
        if (cached != null) CacheUtils.saveObject(app, cached);
        // Counts of 1 or less write nothing, leaving the first-launch state.
        if (launchCount > 1) SPUtils.getInstance().put(AdKeys.LAUNCH_COUNT, launchCount);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** The detail screen of video 4. */
    private DataActivity detail() {
        DataActivity act = Robolectric.buildActivity(DataActivity.class, new Intent().putExtra("id", 4)).setup().get();
        // The detail data loads asynchronously, so this waits until videosEntity is set.
        waitFor("the detail", () -> act.videosEntity != null);
        return act;
    }

    private void waitStats(int tag, int... types) {
        List<Integer> want = Arrays.stream(types).boxed().collect(Collectors.toList());
        // Takes only the stats added since setUp for the "ad" api and this tag, sorts their types
        // and requires an exact match, so an extra or missing type keeps it waiting.
        waitFor("ad stats " + want + " of " + tag, () -> backend.stats().subList(statsFrom, backend.stats().size()).stream()
                .filter(s -> s.get("api").getAsString().equals("ad") && s.get("tag_id").getAsInt() == tag)
                .map(s -> s.get("type").getAsInt()).sorted().collect(Collectors.toList()).equals(want));
    }

    /** The backend's ad config (AppAdApi result). */
    private JsonObject serverConf() throws Exception {
        // Posts an empty body straight to the backend, as the app's ad-config call does, and
        // returns the result object.
        Request req = new Request.Builder().url(host + "api/ad/index").post(RequestBody.create(null, new byte[0])).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("result");
        }
    }

    private AdResp ads(String hjAppId, String adsconf) {
        // Single quotes keep the JSON readable in Java and are swapped for double quotes before
        // parsing. adspos gives the MQ ids and per-slot placements, and the HJ id and placements,
        // which hjAppId can set to "1" or blank.
        return new Gson().fromJson(("{'adsconf':{" + adsconf + "},'adspos':{'taodou':{'app_id':'mq_t5','key':'mqk_t5','value':"
                + "{'1':'mq_s1','2':'mq_r2','3':'mq_r3'}},'huijing':{'app_id':'" + hjAppId + "','value':{'1':'hj_s1','2':'hj_r2','5':'hj_f5'}}}}")
                .replace('\'', '"'), AdResp.class);
    }

    private String slot(String slot, String... ads) {
        // Each slot's md5 is t5 followed by the slot number.
        return "'" + slot + "':{'md5':'t5" + slot + "','sdk_list':[" + String.join(",", ads) + "]}";
    }

    private String ad(int tag, int sdk, int num) {
        // Each ad points at a backend image named after its tag and jumps with action 1 to target
        // 4.
        return "{'tag_id':" + tag + ",'sdk_id':" + sdk + ",'num':" + num + ",'img_url':'" + host + "pic/ad" + tag + ".png','jump_id':1,'jump_url':'4'}";
    }
}
