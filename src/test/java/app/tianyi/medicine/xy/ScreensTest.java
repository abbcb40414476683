/*
 * Drives the screens reached from Mine and Settings under Robolectric, against the local Backend
 * and, where a download is needed, small HttpServers on free ports. setUp repeats the app's start:
 * it drops the shared VideoDbHelper, calls app/init directly, stores sys_conf on BaseApplication,
 * and puts the new user's Device-Id and token on EasyConfig, so the screens' requests act as that
 * user. Direct OkHttp calls through api() prepare or read backend state outside the screens under
 * test. Helpers lay out RecyclerViews to read their rows, read the latest toast and the next
 * started intent, and advance the main looper's clock. tearDown resets the AppConfig fields these
 * tests change.
 */
package app.tianyi.medicine.xy;

import static app.tianyi.medicine.xy.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.activity.*;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseApplication;
import com.blankj.utilcode.util.*;
import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import com.hjq.http.EasyConfig;
import com.http.api.*;
import com.http.apibean.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Semaphore;

import app.*;
import app.ads.*;
import app.dialog.*;
import app.entity.WatchHistoryRecord;
import app.player.db.*;
import okhttp3.*;
import server.Backend;

/** The screens reached from Mine and Settings. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public final TestSupport.Isolation isolation = new TestSupport.Isolation();

    /**
     * Static because the static api() builds its URLs from it; it is set again in every setUp.
     */
    private static String host;
    private Backend backend;
    /**
     * The init reply's user_info, passed to api() to make requests as this user.
     */
    private JsonObject user;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        host = "http://127.0.0.1:" + backend.port() + "/";
        // Closed and nulled so the class holds no helper from an earlier test's application.
        if (VideoDbHelper.instance != null) VideoDbHelper.instance.close();
        VideoDbHelper.instance = null;
        // as StartActivity's init: sys_conf, the device and token headers
        JsonObject r = api("app/init", null, null);
        BaseApplication.getInstance().setSysConf(new Gson().fromJson(r.get("sys_conf"), SysConf.class));
        user = r.getAsJsonObject("user_info");
        EasyConfig.getInstance().addHeader("Device-Id", user.get("device_id").getAsString());
        EasyConfig.getInstance().addHeader("token", user.get("token").getAsString());
    }

    @After
    public void tearDown() { // the singletons this class sets, for the classes after it
        AppConfig.INSTANCE.setUpgradeBean(null);
        AppConfig.INSTANCE.switchList = null;
        AppConfig.INSTANCE.block_time = 0L;
    }

    @Test
    public void favouritesOpenEditDeleteAndBottomSheetDelete() {
        // Added in the order 4, 7, 2, so the newest-first list shows 2, 7, 4, and row 0 opens id
        // 2.
        for (int id : new int[]{4, 7, 2}) api("collect/add", "{vod_id:" + id + "}", user);
        CollectActivity a = launch(CollectActivity.class, null);
        waitFor("the favourites", () -> a.adapter.getData().size() == 3);
        assertEquals(Arrays.asList("长安夜行", "欢乐大本营", "山海情深"), texts(a.rvCollect, R.id.tvTitle));
        assertEquals(Arrays.asList("7.9", "6", "12"), texts(a.rvCollect, R.id.tvSet));
        row(a.rvCollect, 0).performClick();
        assertEquals(2, next(a, DataActivity.class).getIntExtra("id", 0));
        // The right title toggles edit mode, which shows each row's checkbox.
        a.rightTitle.performClick();
        assertTrue(row(a.rvCollect, 0).findViewById(R.id.cbCollect).isShown());
        // In edit mode, clicking rows 0 and 2 selects ids 2 and 4, and the next right-title click
        // deletes them, leaving [7].
        row(a.rvCollect, 0).performClick();
        row(a.rvCollect, 2).performClick();
        a.rightTitle.performClick();
        waitFor("the delete", () -> backend.collects(token()).equals(Arrays.asList(7)));
        assertEquals(Arrays.asList("欢乐大本营"), texts(a.rvCollect, R.id.tvTitle));
        assertEquals("编辑", txt(a.rightTitle));
        // The row's more button opens a bottom sheet whose single delete names the title.
        click(row(a.rvCollect, 0), R.id.ivMore);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("取消收藏：欢乐大本营", txt(sheet.findViewById(R.id.tvDelete)));
        click(sheet, R.id.tvDelete);
        waitFor("the single delete", () -> backend.collects(token()).isEmpty());
        assertTrue(!sheet.isShowing() && a.tvEmpty.isShown());
    }

    @Test
    public void historyRowsShowTheTimeLeftOpenTheVideoAndDelete() {
        // Worked values for the time column: id 4 has 600000 − 90000 = 510000 ms left, shown as
        // 08:30; id 7 has 50 ms left, shown as watched; id 2 has zero duration, shown as watched
        // to 00:00.
        history(4, 600_000, 90_000);
        history(7, 300_000, 299_950);
        // Each insert gets a later watchTime, so the rows come out newest first: v2, v7, v4.
        history(2, 0, 0);
        ViewhistoryActivity a = launch(ViewhistoryActivity.class, null);
        assertEquals(Arrays.asList("v2", "v7", "v4"), texts(a.rvHistory, R.id.tvTitle));
        assertEquals(Arrays.asList("已观看至00:00", "已看完", "剩余08:30未看"), texts(a.rvHistory, R.id.tvSeeTime));
        row(a.rvHistory, 2).performClick();
        assertEquals(4, next(a, DataActivity.class).getIntExtra("id", 0));
        // Deleting row 1 (v7) updates both the list and the database.
        click(row(a.rvHistory, 1), R.id.ivDelete);
        assertEquals(Arrays.asList("v2", "v4"), texts(a.rvHistory, R.id.tvTitle));
        assertEquals(2, HistoryDbHelper.getInstance().queryAll().size());
    }

    @Test
    public void checkUpdateThenTheUpdateDownloadsTheApkWithProgressAndInstallsIt() throws Exception {
        // The server writes each 1 KB half only after a permit, so the test decides when the
        // progress may move.
        Semaphore half = new Semaphore(0);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/t10.apk", ex -> {
            // A fixed length of 2048 lets the client compute percentages: one 1024-byte half is
            // 50%.
            ex.sendResponseHeaders(200, 2048);
            for (int i = 0; i < 2; i++) {
                half.acquireUninterruptibly();
                ex.getResponseBody().write(new byte[1024]);
                ex.getResponseBody().flush();
            }
            ex.close();
        });
        server.start();
        SettingActivity a = launch(SettingActivity.class, null);
        // A version code equal to the app's gives the up-to-date toast and no dialog; plus 1 below
        // makes the upgrade newer.
        upgrade(0, "");
        click(a, R.id.rlCheck);
        assertEquals("已经是最新版本", toast());
        assertNull(ShadowDialog.getLatestDialog());
        upgrade(1, "http://127.0.0.1:" + server.getAddress().getPort() + "/t10.apk");
        click(a, R.id.rlCheck);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UpgradeDialog && d.isShowing());
        api("collect/add", "{vod_id:5}", user);
        // The dialog's favourites button opens CollectActivity. With a newer version pending,
        // opening a favourite only toasts and starts nothing.
        click(d, R.id.tvcollect);
        CollectActivity c = launch(CollectActivity.class, shadowOf(a).getNextStartedActivity());
        waitFor("the favourites", () -> c.adapter.getData().size() == 1);
        row(c.rvCollect, 0).performClick();
        assertEquals("当前APP已停止使用，请下载新版APP观看本片", toast());
        assertNull(shadowOf(c).getNextStartedActivity());
        // The update button closes the upgrade dialog and opens the progress dialog.
        click(d, R.id.xglotv_update);
        DownloadProgressDialog p = (DownloadProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(d.isShowing());
        // No permit has been released yet, so a second of main-looper time still shows 0%.
        idle(1000);
        assertEquals("0%", txt(p.tvProgress));
        half.release();
        waitFor("half the file", () -> txt(p.tvProgress).equals("50%"));
        half.release();
        waitFor("the download", () -> !p.isShowing());
        server.stop(0);
        assertEquals("100%", txt(p.tvProgress));
        assertEquals(2048, new File(AppDirs.INSTANCE.downloadDir, "t10.apk").length());
        // The install intent is started from the application with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }

    @Test
    public void settingsRowsChannelTapsClearCacheAndTheirSwitches() throws Exception {
        // Filing flag "1" and privacy module 6 open, so the protocol, privacy and filing rows are
        // shown.
        SettingActivity a = settings("1", 1);
        assertEquals(AppUtils.getAppVersionName(), txt(a.tvVersionName));
        a.rlProtocol.performClick();
        assertEquals(AppConfig.INSTANCE.getAgreementUrl(), next(a, WebsiteActivity.class).getStringExtra("url"));
        a.rlPrivate.performClick();
        assertEquals("隐私协议", next(a, WebsiteActivity.class).getStringExtra("tpl_name"));
        a.rlBeian.performClick();
        next(a, ArchivingActivity.class);
        // four taps over more than 3 s: nothing; within 3 s: the channel
        for (int wait : new int[]{4000, 1100, 1100, 1100, 4000, 50, 50, 50}) {
            assertNull(toast());
            idle(wait);
            click(a, R.id.rlLook);
        }
        assertEquals("测试环境：false\n渠道号为：" + BaseApplication.getInstance().getChannelName(), toast());
        // the cache is cleared only after confirming
        File cached = new File(a.getCacheDir(), "img/1.png"), hc = new File(a.getExternalFilesDir(""), "_hc/1.ts");
        for (File f : new File[]{cached, hc}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[4096]);
        }
        click(a, R.id.rlClear);
        click(ShadowDialog.getLatestDialog(), R.id.tvCancel);
        assertTrue(cached.exists() && hc.exists());
        click(a, R.id.rlClear);
        click(ShadowDialog.getLatestDialog(), R.id.tvSure);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After confirming, both directories are empty.
        assertEquals(0, a.getCacheDir().list().length + hc.getParentFile().list().length);
        assertEquals("缓存清理成功", toast());
        // With filing "0" and the privacy module closed, all three rows are hidden.
        SettingActivity b = settings("0", 0);
        assertFalse(b.rlProtocol.isShown() || b.rlPrivate.isShown() || b.rlBeian.isShown());
    }

    @Test
    public void inviteRecordsListTheInviteesOrShowTheEmptyView() {
        // A newly made user has no invitees, so the empty view shows once the loading dialog is
        // gone.
        PromotionRecordActivity a = launch(PromotionRecordActivity.class, null);
        waitFor("the reply", () -> !a.isShowDialog());
        assertTrue(a.tvEmpty.isShown());
        // A second device is made through api() with no user, and it submits the first user's
        // invite code.
        JsonObject friend = api("app/init", null, null).getAsJsonObject("user_info");
        api("invite/check", "{code:'" + user.get("invite_code").getAsString() + "'}", friend);
        PromotionRecordActivity b = launch(PromotionRecordActivity.class, null);
        waitFor("the invitee", () -> b.adapter.getData().size() == 1);
        assertFalse(b.tvEmpty.isShown());
        assertEquals("游客" + friend.get("user_id").getAsInt(), texts(b.recyclerView, R.id.tvId).get(0));
        // Paths under none/ get 404, so the next screen's request fails with the network-bad
        // toast.
        EasyConfig.getInstance().setServer(host + "none/");
        PromotionRecordActivity c = launch(PromotionRecordActivity.class, null);
        waitFor("the failure", () -> !c.isShowDialog());
        assertEquals(c.getString(R.string.str_network_bad), toast());
    }

    @Test
    public void anUpdateAlreadyOnDiskIsInstalledOnlyWhenItIsAWholeApk() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves a whole 2048-byte body at once.
        server.createContext("/t11.apk", ex -> {
            ex.sendResponseHeaders(200, 2048);
            ex.getResponseBody().write(new byte[2048]);
            ex.close();
        });
        server.start();
        File apk = new File(AppDirs.INSTANCE.downloadDir, "t11.apk");
        apk.getParentFile().mkdirs();
        ParentActivity a = launch(ParentActivity.class, null);
        // Without package info the 16 MB file is downloaded again and ends at 2048 bytes. With
        // package info registered for its path, the file is kept at 16 MB. Either way an install
        // intent follows.
        for (boolean whole : new boolean[]{false, true}) {
            try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(apk, "rw")) {
                f.setLength(16 << 20); // over 15 MB: cut off, or a package that parses
            }
            if (whole) {
                android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
                info.packageName = "t11";
                info.applicationInfo = new android.content.pm.ApplicationInfo();
                info.applicationInfo.nonLocalizedLabel = "t11";
                shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
            }
            DownloadProgressDialog d = new DownloadProgressDialog(a, "http://127.0.0.1:" + server.getAddress().getPort() + "/t11.apk", 1);
            d.show();
            waitFor("the dialog closed", () -> !d.isShowing());
            assertEquals(whole ? 16 << 20 : 2048, apk.length());
            assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        }
        server.stop(0);
    }

    @Test
    public void fiveRewardsGiveADayWithoutAdsThatCountsDown() {
        // A small ad reply for positions 14 and 1, enough for the reward slots to run.
        String hj = "{sdk_list:[{sdk_id:3}]}";
        BaseApplication.getInstance().setAdResp(new Gson().fromJson("{adsconf:{'14':" + hj + ",'1':" + hj + "},adspos:{huijing:{value:{'14':h}}}}", AdResp.class));
        AdManager.INSTANCE.initialized = true;
        AppConfig.INSTANCE.block_time = 0L;
        AllFreeActivity a = launch(AllFreeActivity.class, null);
        int[] ids = {R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour, R.id.tvFive};
        TextView remain = a.findViewById(R.id.tvremainTime);
        assertEquals("未完成", txt(remain));
        for (int i = 0; i < 5; i++) {
            TextView slot = a.findViewById(ids[i]);
            // Cleared before each slot's click.
            AdManager.INSTANCE.lastClickTime = 0L;
            slot.performClick();
            waitFor("reward " + i, () -> txt(slot).equals("已观看") && !slot.isClickable());
            // block_time stays 0 through the first four rewards and is set only by the fifth.
            assertEquals(i < 4, AppConfig.INSTANCE.block_time == 0L);
        }
        long left = AppConfig.INSTANCE.block_time - System.currentTimeMillis();
        // A day is 86400000 ms; the lower bound 86340000 is 23 h 59 min and allows for the time
        // the test takes.
        assertTrue(left > 86_340_000L && left <= 86_400_000L);
        assertEquals(AppConfig.INSTANCE.block_time.longValue(), SPUtils.getInstance().getLong(AdKeys.KEY_BLOCK_UNTIL));
        waitFor("the countdown", () -> txt(remain).startsWith("剩余免广告时长：23时59分"));
        // While block_time is in the future, neither ad position has an ad.
        assertFalse(AppConfig.INSTANCE.hasAd("14") || AppConfig.INSTANCE.hasAd("1"));
        // once it has passed, a new round
        AppConfig.INSTANCE.block_time = System.currentTimeMillis() - 1;
        AllFreeActivity b = launch(AllFreeActivity.class, null);
        assertEquals("观看 未完成", txt(b.findViewById(R.id.tvFive)) + " " + txt(b.findViewById(R.id.tvremainTime)));
        assertTrue(AppConfig.INSTANCE.hasAd("14"));
    }

    @Test
    public void webPageLoadsWithItsTitleGoesBackAndCloses() {
        String url = host + "web/a", link = host + "web/b";
        WebsiteActivity a = launch(WebsiteActivity.class, new Intent().putExtra("url", url).putExtra("tpl_name", "用户协议"));
        assertEquals(url, shadowOf(a.xglomWebsite).getLastLoadedUrl());
        assertEquals("用户协议", txt(a.findViewById(R.id.tvTitleText)));
        shadowOf(a.xglomWebsite).performSuccessfulPageLoadClientCallbacks();
        // Simulates following a link inside the page.
        shadowOf(a.xglomWebsite).getWebViewClient().shouldOverrideUrlLoading(a.xglomWebsite, link);
        idle(600); // the page's title (the shadow WebView gives its url)
        assertEquals(link, txt(a.findViewById(R.id.tvTitleText)));
        // The history holds url, link, link, so the WebView can go back.
        for (String u : new String[]{url, link, link}) shadowOf(a.xglomWebsite).pushEntryToHistory(u);
        // The left button goes back once and does not finish the activity while history remains.
        click(a, R.id.ivTitleLeft);
        assertEquals(1, shadowOf(a.xglomWebsite).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // The right button finishes the activity even though the WebView can still go back.
        click(a, R.id.ivTitleRight);
        assertTrue(a.isFinishing() && a.xglomWebsite.canGoBack());
    }

    @Test
    public void imageAndFilingScreensShowTheirContent() {
        com.bumptech.glide.Glide.tearDown(); // its singleton belongs to an earlier test's app
        ImageActivity img = launch(ImageActivity.class, new Intent().putExtra("imgUrl", host + "pic/t10.png"));
        waitFor("the image", () -> ((ImageView) img.findViewById(R.id.xglo_photo_view)).getDrawable() != null);
        ArchivingActivity a = launch(ArchivingActivity.class, null); // filing texts: blanked for this app id
        assertEquals("备案信息", txt(a.tvTitle));
        click(a, R.id.tvBeian);
        assertEquals("https://beian.miit.gov.cn/", next(a, WebsiteActivity.class).getStringExtra("url"));
    }

    @Test
    public void feedbackIsSentButEmptyTextIsRefused() {
        FeedbackActivity a = launch(FeedbackActivity.class, null);
        // Counted first, so the check below does not depend on feedback already stored.
        int before = backend.feedbacks().size();
        EditText text = a.findViewById(R.id.etContent);
        // Whitespace-only text is refused with a prompt and nothing is sent.
        text.setText("   ");
        click(a, R.id.tvSubmit);
        assertEquals("请输入反馈内容", toast());
        // The token is used as text that is unique to this test, so the stored message can be
        // matched exactly.
        text.setText(token());
        click(a, R.id.tvSubmit);
        waitFor("the reply", a::isFinishing);
        assertEquals("反馈成功", toast());
        assertEquals(before + 1, backend.feedbacks().size());
        assertEquals(token(), backend.feedbacks().get(before).get("msg").getAsString());
    }

    /**
     * Creates, starts and resumes the activity; i may be null for activities that take no extras.
     */
    private static <T extends Activity> T launch(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Pops the next intent the activity started and checks that it targets class c.
     */
    private static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** As HomeActivity stores it: the backend's upgrade reply, here newer by plus. */
    private static void upgrade(int plus, String url) {
        // The reply's other fields come from the backend; only the version code and URL are
        // overridden.
        JsonObject up = api("app/upgrade", null, null);
        up.addProperty("version_code", AppUtils.getAppVersionCode() + plus);
        up.addProperty("url", url);
        AppConfig.INSTANCE.setUpgradeBean(new Gson().fromJson(up, UpgradeApi.Bean.class));
    }

    private static void history(int id, long duration, long position) {
        // Gson parses this unquoted JSON leniently. nanoTime grows with each call, so later
        // inserts have later watch times.
        HistoryDbHelper.getInstance().insert(new Gson().fromJson("{vodId:" + id + ",title:v" + id + ",duration:" + duration
                + ",position:" + position + ",watchTime:" + System.nanoTime() + "}", WatchHistoryRecord.class));
    }

    private String token() {
        return user.get("token").getAsString();
    }

    /** With the filing flag and the privacy module switch as the server sends them. */
    private SettingActivity settings(String beian, int privacy) {
        // The backend's config reply, with the filing flag overridden.
        JsonObject conf = api("config/index", null, null);
        conf.addProperty("show_beian", beian);
        BaseApplication.getInstance().setSysConf(new Gson().fromJson(conf, SysConf.class));
        AppConfig.INSTANCE.setSwitchList(new Gson().fromJson("[{module_id:6,is_open:" + privacy + "}]", new TypeToken<List<SwitchApi.Bean>>() {}.getType()));
        return launch(SettingActivity.class, null);
    }

    /** A direct call to the backend as the user (null: a new device); its result. */
    private static JsonObject api(String path, String body, JsonObject as) {
        // A body of {} is sent when none is given. Without a user, a random Device-Id makes a new
        // device, as app/init needs.
        Request.Builder req = new Request.Builder().url(host + "api/" + path).post(RequestBody.create(null, body == null ? "{}" : body))
                .header("Device-Id", as == null ? "t10-" + UUID.randomUUID() : as.get("device_id").getAsString());
        if (as != null) req.header("token", as.get("token").getAsString());
        try (Response r = new OkHttpClient().newCall(req.build()).execute()) {
            JsonObject o = JsonParser.parseString(r.body().string()).getAsJsonObject();
            // Any code other than 10000 fails the test, with the whole reply as the message.
            assertEquals(o.toString(), 10000, o.get("code").getAsInt());
            // Returns result when it is an object, otherwise the whole reply.
            return o.has("result") && o.get("result").isJsonObject() ? o.getAsJsonObject("result") : o;
        } catch (java.io.IOException e) {
            // Network errors also fail the test, as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** The latest toast's text (blankj ToastUtils shows it in its own view). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown.
        return t == null ? null : txt(t.getView().findViewById(android.R.id.message));
    }

    private static String txt(View v) {
        return ((TextView) v).getText().toString();
    }

    private static View row(RecyclerView rv, int i) {
        // Removes the animator and lays out at 1080×4000, so rows are real children right away;
        // getChildAt returns null past the last laid-out row.
        rv.setItemAnimator(null);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv.getChildAt(i);
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // Stops at the first missing row, so only rows that fit in the 4000-pixel layout are read.
        for (int i = 0; row(rv, i) != null; i++) out.add(txt(row(rv, i).findViewById(id)));
        return out;
    }
}
