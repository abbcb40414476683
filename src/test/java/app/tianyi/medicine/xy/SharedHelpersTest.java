/*
 * Robolectric tests that follow values across screens to check that shared pieces agree: events on
 * the default EventBus, SPUtils keys written by one class and read by another, CacheUtils round
 * trips, DES-stored hosts, URLs served by the local service, and the VPN warning. home() goes
 * through StartActivity's agree dialog to HomeActivity and is the usual starting point. detail()
 * opens DataActivity and waits for its data. clickUntil() repeats clicks spaced past the reward
 * ad's debounce. fresh() runs both before and after every test, so the fake media duration and a
 * cleared block_time never leak between tests.
 */
package app.tianyi.medicine.xy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.activity.AllFreeActivity;
import androidx.activity.DataActivity;
import androidx.activity.DownloadStatusActivity;
import androidx.activity.HomeActivity;
import androidx.activity.StartActivity;
import androidx.fragment.app.Fragment;

import com.BaseApplication;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.event.HomeTabEvent;
import com.event.MineRedDot;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.http.api.WordsRecommendApi;
import com.http.apibean.LastWatchVideo;
import com.other.AppUtils;
import com.quarevex.DetailFg;
import com.quarevex.MineFg;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.AdKeys;
import app.ads.AppConfig;
import app.ads.CacheUtils;
import app.dialog.PreloadAdPopup;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.Backend;

/** The shared helpers, the one event bus and the names that must hold one value, through their callers. */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    @Rule
    public final TestSupport.Isolation isolation = new TestSupport.Isolation();

    /**
     * Matched by exact text against the message view of each shown toast.
     */
    private static final String VPN_TOAST = "网络异常，请检查网络且不要开启VPN模式";

    @Before
    @After
    public void fresh() {
        // Every media source reports a 60 000 ms duration with no preparation delay, so players
        // prepare immediately.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppConfig.INSTANCE.block_time = 0L;
    }

    private static HomeActivity home() {
        // The backend must be running before StartActivity starts loading.
        TestSupport.backend();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Clicking tvAgree in StartActivity's latest dialog lets startup go on to the next screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the captured intent. Each started activity
        // that is not HomeActivity is taken off the queue and skipped until HomeActivity's intent
        // appears.
        TestSupport.waitFor("home", () -> (next[0] = shadowOf(start).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(HomeActivity.class.getName()));
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    private static DataActivity detail(int id) {
        DataActivity data = Robolectric.buildActivity(DataActivity.class, new Intent().putExtra("id", id)).setup().get();
        // Detail data loads asynchronously; videosEntity becomes non-null once it has arrived.
        TestSupport.waitFor("detail " + id, () -> data.videosEntity != null);
        return data;
    }

    /** Clicks at most every 2.1 s (the reward ad's debounce; on a first launch the first click only starts the SDKs) until done. */
    private static void clickUntil(String what, View v, BooleanSupplier done) {
        // The last click time starts at 0, so the first poll clicks at once; later clicks wait
        // more than 2 100 ms.
        long[] last = {0};
        TestSupport.waitFor(what, () -> {
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() - last[0] > 2100) {
                last[0] = System.currentTimeMillis();
                v.performClick();
            }
            return false;
        });
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTabAndRedDotEventsReachHomeAndMine() {
        HomeActivity home = home();
        MineFg mine = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof MineFg) mine = (MineFg) f;
        View tab5 = home.findViewById(R.id.xglotab5);
        assertTrue(mine.isHidden());
        // Posting TAB_MINE must show MineFg and select tab 5; TAB_RANK later hides it again and
        // selects tab 2.
        EventBus.getDefault().post(new HomeTabEvent(HomeTabEvent.TAB_MINE));
        assertFalse(mine.isHidden());
        assertTrue(tab5.isSelected());
        // One red-dot event must reach both the MineFg dot and the dot inside tab 5.
        EventBus.getDefault().post(new MineRedDot(true));
        assertEquals(View.VISIBLE, mine.viewDot.getVisibility());
        assertEquals(View.VISIBLE, tab5.findViewById(R.id.ivTabDot).getVisibility());
        EventBus.getDefault().post(new MineRedDot(false));
        assertEquals(View.GONE, mine.viewDot.getVisibility());
        EventBus.getDefault().post(new HomeTabEvent(HomeTabEvent.TAB_RANK));
        assertTrue(mine.isHidden());
        assertTrue(home.findViewById(R.id.xglotab2).isSelected());
        // A freshly set-up DownloadStatusActivity must already be registered on the same default
        // bus.
        assertTrue(EventBus.getDefault().isRegistered(Robolectric.buildActivity(DownloadStatusActivity.class).setup().get()));
    }

    /** Count 2 written earlier today; the popup's third reward reaches 3, which DetailFg and AppConfig's limit read, and (after 23:30) tomorrow's key too. */
    @Test
    public void rewardCountFromPopupIsReadByCountdownAndLimit() {
        TimeZone zone = TimeZone.getDefault();
        long day = 86400000L, now = System.currentTimeMillis();
        // Example: if now % day is 10:00 UTC (36 000 000 ms), late = (85 500 000 − 36 000 000 + 86
        // 400 000) % 86 400 000 = 49 500 000.
        long late = ((23 * 60 + 45) * 60000L - now % day + day) % day; // the offset that makes it 23:45 here
        // Offsets over half a day become negative: in the example 49 500 000 − 86 400 000 = −36
        // 900 000 (−10 h 15 m), and 10:00 UTC minus that is 23:45 local. This keeps the offset
        // within ±12 h.
        int offset = (int) (late > day / 2 ? late - day : late);
        try {
            TimeZone.setDefault(new SimpleTimeZone(offset, "late"));
            home();
            // Count 2 is written under today's key after home() has run, so the detail screen
            // reads it on open.
            SPUtils.getInstance().put(AdKeys.getTodayAdCountKey(), 2);
            DataActivity data = detail(4);
            DetailFg fg = data.detailFg;
            assertEquals(2, fg.rewardAdCount);
            // At count 2 the tip says one more video earns the full day.
            assertEquals("再看1个视频全天免广告", fg.tvRemainTip.getText().toString());
            assertEquals(View.VISIBLE, data.playAdView.getVisibility());
            // Tapping the remaining-time area opens the preload popup, whose first slot offers one
            // hour.
            fg.llRemainTime.performClick();
            PreloadAdPopup pop = fg.preloadAdPop;
            assertTrue(pop.isShowing());
            assertEquals("1小时", pop.tvAddTime01.getText().toString());
            // The third slot is clicked until the stored reward count reaches 3.
            clickUntil("the third reward", pop.llAd03, () -> SPUtils.getInstance().getInt(AdKeys.rewardCountKey(), 0) == 3);
            assertEquals(3, fg.rewardAdCount);
            assertEquals("已观看", pop.tvLook03.getText().toString());
            // AdPlayEvent reached DataActivity: playback starts, the ad cover goes
            TestSupport.waitFor("playback", () -> data.playAdView.getVisibility() == View.GONE);
            TestSupport.waitFor("the day's tip", () -> "今日全天免广告中".equals(fg.tvRemainTip.getText().toString()));
            // the reward pushed the ad-free deadline (VIDEO_SELECTED_TIME) an hour on; TimeUtil reads it as VIP_EXPIRE_TIME
            assertTrue(SPUtils.getInstance().getLong(AdKeys.VIP_EXPIRE_TIME) > System.currentTimeMillis() + 3500000L);
            // Once the deadline is cleared, canShowAd changes only when limitCountKey is set to 2,
            // which shows that it reads that key.
            SPUtils.getInstance().put(AdKeys.VIDEO_SELECTED_TIME, 0L);
            assertFalse(AppConfig.INSTANCE.canShowAd(""));
            SPUtils.getInstance().put(AdKeys.limitCountKey(), 2);
            assertTrue(AppConfig.INSTANCE.canShowAd(""));
            // past midnight: tomorrow's count, written at 23:45, is today's
            TimeZone.setDefault(new SimpleTimeZone(offset + 3600000, "tomorrow"));
            assertEquals(3, SPUtils.getInstance().getInt(AdKeys.getTodayAdCountKey()));
            assertFalse(AppConfig.INSTANCE.canShowAd(""));
            DataActivity next = detail(4);
            assertEquals(3, next.detailFg.rewardAdCount);
            // At count 3 on the new day the detail screen hides its remaining-time text.
            assertEquals(View.GONE, next.detailFg.tvRemainTime.getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** AllFreeActivity writes the 24 h block under KEY_BLOCK_UNTIL from KEY_BASE_TIME; a restarted AppConfig reads BLOCK_TIME, AdManager wrote SYS_TIME. */
    @Test
    public void blockWrittenUnderOneNameIsReadUnderTheOther() throws Exception {
        home();
        CacheUtils.saveList(AdKeys.KEY_WATCH_LIST, Arrays.asList(1, 1, 1, 1, 0)); // four watched earlier (a key-named list)
        AllFreeActivity free = Robolectric.buildActivity(AllFreeActivity.class).setup().get();
        assertEquals("已观看", text(free.getWindow().getDecorView(), R.id.tvFour));
        TextView five = free.findViewById(R.id.tvFive);
        // The fifth slot is clicked until it reads "已观看", which ends the five-video run.
        clickUntil("the fifth reward", five, () -> "已观看".equals(five.getText().toString()));
        long sys = SPUtils.getInstance().getLong(AdKeys.SYS_TIME);
        // SYS_TIME must be the click time, within a minute; BLOCK_TIME is exactly 24 h later.
        assertTrue(Math.abs(sys - System.currentTimeMillis()) < 60000);
        assertEquals(sys + 86400000L, SPUtils.getInstance().getLong(AdKeys.BLOCK_TIME));
        // A second AppConfig built by reflection reads block_time from storage, so the value can
        // be checked as a restarted app would see it.
        AppConfig restarted = AppConfig.class.getDeclaredConstructor().newInstance();
        assertEquals(sys + 86400000L, (long) restarted.block_time);
        assertFalse(restarted.canShowAd("7"));
        // Right after the block starts, the remaining time shows 23 or 24 hours, depending on
        // rounding.
        assertTrue(text(free.getWindow().getDecorView(), R.id.tvremainTime).matches("剩余免广告时长：2[34]时\\d\\d分\\d\\d秒"));
    }

    /** Hot words: RankFg's writer is read by HomeFg; HomeFg's fresh list is what RankFg and search read next. LastWatchVideo keyed by class. */
    @Test
    public void cachesRoundTripBetweenScreens() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        List<WordsRecommendApi.Bean> seeded = GsonUtils.fromJson("[{\"vod_id\":4,\"title\":\"缓存热词\",\"word\":\"缓存热词\"}]",
                new TypeToken<List<WordsRecommendApi.Bean>>() {}.getType());
        // Both caches are seeded before home() so the first screen reads them.
        CacheUtils.saveHotWords(app, seeded);
        CacheUtils.saveObject(app, new LastWatchVideo(4, "山海情深 第1集", "pic", 125_000));
        HomeActivity home = home();
        View root = home.getWindow().getDecorView();
        assertTrue(StartExample.texts(root).contains("缓存热词"));
        // 125 000 ms is 2 min 5 s, which appears as "02:05" after the episode title.
        assertEquals("上次观看 山海情深 第1集  02:05", text(root.findViewById(R.id.rlLastWatch), R.id.tvTitle));
        // More than one word means the API list has replaced the single seeded one.
        TestSupport.waitFor("fresh hot words", () -> CacheUtils.loadWordsList(app, WordsRecommendApi.Bean.class).size() > 1);
        List<WordsRecommendApi.Bean> words = CacheUtils.getHotWords(app, WordsRecommendApi.Bean.class);
        assertEquals("流浪星河", words.get(0).getTitle());
        // The cached list must hold exactly as many words as the backend's hot_words array.
        assertEquals(TestSupport.backend().data().getAsJsonArray("hot_words").size(), words.size());
    }

    /** StartActivity stores the hosts DES-encrypted with the user id as key. */
    @Test
    public void hostsAreStoredDesEncryptedByUserId() throws Exception {
        // The backend's config object is changed in place, so the change reaches StartActivity
        // when home() loads it. The finally block sets both fields back to empty strings for later
        // tests.
        JsonObject conf = TestSupport.backend().data().getAsJsonObject("sys_conf");
        try {
            conf.addProperty("host_main", "{host}");
            conf.addProperty("host_main_backup", "{host}");
            home();
            // The key is the stored user id as a decimal string. Arrays.copyOf cuts or pads it to
            // the 8 bytes a DES key needs.
            String key = String.valueOf(SPUtils.getInstance().getInt(AdKeys.USER_ID));
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            String host = "http://127.0.0.1:" + TestSupport.backend().port() + "/";
            for (String k : new String[]{AdKeys.HOST_MAIN, AdKeys.HOST_BACKUP}) {
                // Each stored value is Base64 text of the ciphertext; after decryption it must
                // equal the backend's own local address.
                byte[] stored = Base64.decode(SPUtils.getInstance().getString(k), Base64.DEFAULT);
                assertEquals(host, new String(des.doFinal(stored), StandardCharsets.UTF_8));
            }
        } finally {
            conf.addProperty("host_main", "");
            conf.addProperty("host_main_backup", "");
        }
    }

    /** The local service reads buildVideoUri/buildDownloadUrl (raw Base64 with + and /, ck passed on). */
    @Test
    public void localServiceReadsBuiltUrls() throws Exception {
        Backend backend = TestSupport.backend();
        AppConfig.INSTANCE.startP2pService();
        // nanoTime makes the URL differ from run to run. The regex on the next line requires the
        // src parameter to carry a + and a / and ends with ck passed on unchanged.
        String src = "http://127.0.0.1:" + backend.port() + "/media/4/1/0.ts?k=~~~???" + System.nanoTime();
        assertTrue(AppUtils.buildVideoUri(src, "Y2s=").matches(".*src=[^&]*\\+[^&]*/.*&ck=Y2s="));
        OkHttpClient http = new OkHttpClient();
        byte[] direct = http.newCall(new Request.Builder().url(src).build()).execute().body().bytes();
        assertTrue(direct.length > 0);
        // Bytes fetched through the local service must equal those fetched directly.
        assertArrayEquals(direct, http.newCall(new Request.Builder().url(AppUtils.buildVideoUri(src, "Y2s=")).build()).execute().body().bytes());
        // The download reply is JSON whose resource field names the job. download_status on
        // BaseApplication.port is polled until it reports status 4 at 100 percent.
        String reply = http.newCall(new Request.Builder().url(AppUtils.buildDownloadUrl(src, "")).build()).execute().body().string();
        String resource = GsonUtils.fromJson(reply, JsonObject.class).get("resource").getAsString();
        String status = "http://127.0.0.1:" + BaseApplication.port + "/download_status?resource=" + resource;
        TestSupport.waitFor("download", () -> {
            try {
                return http.newCall(new Request.Builder().url(status).build()).execute().body().string()
                        .contains("\"download_status\":4,\"download_percent\":100");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** How many of the toasts shown so far (blankj puts the text in its own view) say VPN_TOAST. */
    private static long vpnToasts() {
        // Toasts with no custom view are skipped before their message view is read.
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().filter(t -> t.getView() != null
                && VPN_TOAST.contentEquals(((TextView) t.getView().findViewById(android.R.id.message)).getText())).count();
    }

    /** VpnDetector is true only with a VPN (or proxy): a plain network warns nobody; with a VPN the receiver warns and the detail does not load. */
    @Test
    public void vpnWarningOnlyWithVpn() {
        HomeActivity home = home();
        detail(1);
        // On a plain network, opening a detail page must show no warning.
        assertEquals(0, vpnToasts());
        android.net.ConnectivityManager cm = home.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_VPN);
        // A VPN transport is added to the active network's capabilities. A PROXY_CHANGE broadcast
        // then makes the receiver check again and show one warning.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        home.sendBroadcast(new Intent("android.intent.action.PROXY_CHANGE"));
        TestSupport.waitFor("VPN toast", () -> vpnToasts() == 1);
        // The activity is built directly rather than through detail(), which would wait for data
        // that never loads. Its own warning brings the count to two.
        DataActivity blocked = Robolectric.buildActivity(DataActivity.class, new Intent().putExtra("id", 1)).setup().get();
        TestSupport.waitFor("VPN toast on detail", () -> vpnToasts() == 2);
        assertNull(blocked.videosEntity);
    }
}
