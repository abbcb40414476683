package app.tianyi.medicine.xy;

import static app.tianyi.medicine.xy.StartExample.texts;
import static app.tianyi.medicine.xy.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseApplication;
import com.blankj.utilcode.util.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hjq.http.EasyConfig;
import com.http.apibean.*;
import com.quarevex.*;
import com.widget.TabView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import app.AdKeys;
import app.ads.*;
import app.dialog.InviteCodeDialog;
import app.dialog.UpgradeDialog;
import core.dialog.AgreementDialog;
import okhttp3.*;
import server.Backend;
import xyz.doikki.videoplayer.player.VideoView;

/** Issue 6: first launch, the home screen's layouts and each of its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Issue6HomeTest.ExitShadow.class)
public class Issue6HomeTest {

    Backend backend;
    JsonObject saved;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        saved = backend.data().deepCopy();
        sp().clear(true); // its cached SharedPreferences outlive each test's fresh app
        AdManager2.INSTANCE.switchList = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void restore() {
        for (String k : asList("sys_conf", "switch_closed", "upgrade")) backend.data().add(k, saved.get(k));
        TestSupport.backend();
    }

    static SPUtils sp() {
        return SPUtils.getInstance();
    }

    /** Launch -> consent -> home, as a person starts the app (once the ad config has come too). */
    static HomeActivity home() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent instanceof AgreementDialog && consent.isShowing()) consent.findViewById(R.id.tvAgree).performClick();
        Intent[] next = new Intent[1];
        waitFor("home", () -> (next[0] = shadowOf(start).getNextStartedActivity()) != null
                && BaseApplication.getInstance().adInitSuccess);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    /** The child fragment of parent at the pager position, once the pager has made it. */
    static <T extends Fragment> T page(Fragment parent, Class<T> cls, int position) {
        Fragment[] found = new Fragment[1];
        waitFor(cls.getSimpleName() + position, () -> (found[0] = parent.getChildFragmentManager().getFragments().stream()
                .filter(f -> cls.isInstance(f) && f.getArguments().getInt("position") == position).findFirst().orElse(null)) != null);
        return cls.cast(found[0]);
    }

    static <T extends Fragment> T fragment(HomeActivity a, Class<T> cls) {
        return a.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).map(cls::cast).findFirst().orElse(null);
    }

    static List<String> tabs(HomeActivity a) {
        return asList(a.xglotab1, a.xglotab2, a.xglotab3, a.xglotab4, a.xglotab5).stream()
                .filter(t -> t.getVisibility() == View.VISIBLE).flatMap(t -> texts(t).stream()).collect(Collectors.toList());
    }

    static List<View> rows(RecyclerView rv) {
        rv.measure(1080, 5000);
        rv.layout(0, 0, 1080, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    static List<String> column(Fragment f, int id) {
        return rows(f.getView().findViewById(R.id.xglorecyclerView)).stream().map(r -> (TextView) r.findViewById(id))
                .filter(Objects::nonNull).map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    /** blankj's ToastUtils shows its text in its own view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    static Intent opens(Activity from, View click, Class<?> screen) {
        ActionThrottle.lastCheckTime = -ActionThrottle.intervalMillis;
        click.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static JsonObject user(String key, String value) {
        return TestSupport.backend().users().stream().filter(u -> u.get(key).getAsString().equals(value)).findFirst().get();
    }

    static List<VideoEntity> videos(RankNewItemFg page) {
        return page.adapter.getData().stream().map(HomeResultEntity::getVideo).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Test
    public void firstLaunchAgreeInitsUserHostsAndSwitchesThenGoesHome() {
        JsonObject conf = backend.data().getAsJsonObject("sys_conf");
        conf.addProperty("host_main", "{host}");
        conf.addProperty("host_main_backup", "{host},http://127.0.0.1:9/");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof AgreementDialog && consent.isShowing());
        consent.findViewById(R.id.tvAgree).performClick();
        assertFalse(consent.isShowing());
        waitFor("home", () -> shadowOf(start).getNextStartedActivity() != null);
        String token = sp().getString(AdKeys.TOKEN), host = "http://127.0.0.1:" + backend.port() + "/";
        String uid = user("token", token).get("user_id").getAsString();
        assertEquals(uid, "" + sp().getInt(AdKeys.USER_ID));
        assertEquals(token, EasyConfig.getInstance().getHeaders().get("token"));
        assertEquals(DesCipher.encrypt(host, uid), sp().getString(AdKeys.HOST_MAIN));
        assertEquals(DesCipher.encrypt(host + ",http://127.0.0.1:9/", uid), sp().getString(AdKeys.HOST_BACKUP));
        assertEquals(host, EasyConfig.getInstance().getServer());
        assertTrue(sp().getBoolean(AdKeys.AGREED_PROTOCOL));
        assertEquals(10, AdManager2.INSTANCE.switchList.size());
        assertEquals(10, CacheUtils.getCachedList(start, com.http.api.SwitchApi.Bean.class).size());
    }

    @Test
    public void refusingConsentClosesEveryActivityWithoutInit() {
        int users = backend.users().size();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRefuse).performClick();
        assertTrue(start.isFinishing() && other.isFinishing());
        assertFalse(sp().getBoolean(AdKeys.AGREED_PROTOCOL));
        assertEquals(users, backend.users().size());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void fiveTabsByDefaultAndTappingATabShowsItsFragment() {
        HomeActivity a = home();
        assertEquals(asList("首页", "排行", "分类", "分享", "我的"), tabs(a));
        assertFalse(AdManager2.INSTANCE.debugEnabled);
        List<Class<? extends Fragment>> order = asList(HomeFg.class, RankFg.class, FilmlibFg.class, HomePushFg.class, MineFg.class);
        List<TabView> tabs = asList(a.xglotab1, a.xglotab2, a.xglotab3, a.xglotab4, a.xglotab5);
        for (int i : new int[]{3, 1, 4, 2, 0}) {
            tabs.get(i).performClick();
            for (int j = 0; j < 5; j++) assertEquals(i == j, fragment(a, order.get(j)).isVisible() && tabs.get(j).isSelected());
        }
    }

    @Test
    public void hideShareGivesFourTabsAndAuditModeThreeWithTheShortVideos() {
        backend.data().getAsJsonObject("sys_conf").addProperty("hide_share", "1");
        HomeActivity a = home();
        assertEquals(asList("首页", "排行", "分类", "我的"), tabs(a));
        assertTrue(AdManager2.INSTANCE.debugEnabled);
        assertNull(fragment(a, HomePushFg.class));
        a.xglotab4.performClick();
        assertTrue(fragment(a, MineFg.class).isVisible());
        assertFalse(fragment(a, MineFg.class).getView().findViewById(R.id.rl_invite).isShown());

        backend.data().getAsJsonObject("sys_conf").addProperty("hide_share", "0");
        backend.data().add("switch_closed", new JsonArray());
        AdManager2.INSTANCE.switchList = null;
        a = home();
        assertEquals(asList("快看", "推广", "我的"), tabs(a));
        assertTrue(fragment(a, TikTokFg.class).isVisible());
        assertNull(fragment(a, HomeFg.class));
        a.xglotab3.performClick();
        assertTrue(fragment(a, MineFg.class).isVisible());
    }

    @Test
    public void lastWatchedBannerOpensThatVideoAndHidesItself() {
        CacheUtils.saveObject(BaseApplication.getInstance(), new LastWatchVideo(4, "山海情深", ""));
        HomeActivity a = home();
        assertTrue(texts(a.rlLastWatch).get(1).startsWith("上次观看 山海情深"));
        assertEquals(4, opens(a, a.findViewById(R.id.tvContinue), DataActivity.class).getIntExtra("id", 0));
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, a.rlLastWatch.getVisibility());
    }

    @Test
    public void backOnceHintsAndTwiceWithinTwoSecondsExits() {
        ExitShadow.exited = false;
        HomeActivity a = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", toast());
        assertFalse(ExitShadow.exited || a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ExitShadow.exited && a.isFinishing());
    }

    @Test
    public void upgradeIsOfferedOnlyWhenTheServerVersionIsNewer() {
        HomeActivity a = home();
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("upgrade reply", () -> AdManager2.INSTANCE.getUpgradeBean() != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        backend.data().getAsJsonObject("upgrade").addProperty("version_code", AppUtils.getAppVersionCode() + 1);
        shadowOf(home().getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeTabPagesChannelsAndOpensVideosHotWordsAndShortcuts() {
        HomeActivity a = home();
        HomeFg home = fragment(a, HomeFg.class);
        View root = home.getView();
        assertEquals(asList("推荐", "电影", "电视剧", "综艺动漫"), texts(root.findViewById(R.id.magicIndicator)));
        HomeItemFg first = page(home, HomeItemFg.class, 0);
        waitFor("first page", () -> first.adapter.getData().size() == 10);
        assertTrue(first.refreshLayout.autoLoadMore());
        waitFor("second page", () -> first.adapter.getData().size() == 12);
        assertFalse(first.refreshLayout.autoLoadMore());
        home.xgloviewPager.setCurrentItem(2);
        HomeItemFg tv = page(home, HomeItemFg.class, 2);
        waitFor("the TV channel", () -> tv.adapter.getData().size() == 3);
        assertEquals(5, opens(a, rows(tv.getView().findViewById(R.id.xglorecyclerView)).get(1), DataActivity.class).getIntExtra("id", 0));

        assertEquals(6, home.xgloupView.getChildCount());
        a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // Robolectric never tells views the window shows
        int next = (home.xgloupView.getDisplayedChild() + 1) % 6;
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(next, home.xgloupView.getDisplayedChild());
        assertEquals(new int[]{1, 5, 0, 11, 0, 4}[next], opens(a, root.findViewById(R.id.xgloivHomeSearch), DataActivity.class).getIntExtra("id", -1));
        opens(a, home.xgloupView, SearchvodActivity.class);
        opens(a, root.findViewById(R.id.xgloivHomeHistory), ViewhistoryActivity.class);
        opens(a, root.findViewById(R.id.xgloivDownload), DownloadStatusActivity.class);
    }

    @Test
    public void withoutTheServerTheRetryViewShowsAndRetryLoadsTheChannels() {
        home();
        EasyConfig.getInstance().setServer("http://127.0.0.1:9/");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View noNet = fragment(a, HomeFg.class).getView().findViewById(R.id.xglonoNetLayout);
        waitFor("the retry view", noNet::isShown);
        TestSupport.backend();
        noNet.findViewById(R.id.xglotvbutton).performClick();
        waitFor("channels", () -> !noNet.isShown());
        assertEquals(4, fragment(a, HomeFg.class).xgloviewPager.getAdapter().getCount());
    }

    @Test
    public void rankBlocksBecomeTabsWhoseListsShowRanksAndOpenTheDetail() {
        HomeActivity a = home();
        a.xglotab2.performClick();
        RankFg rank = fragment(a, RankFg.class);
        assertEquals(asList("热播榜", "高分榜"), texts(rank.xglomagicIndicator));
        RankNewItemFg hot = page(rank, RankNewItemFg.class, 0);
        waitFor("the hot list", () -> videos(hot).size() == 10);
        assertEquals(asList("1.", "2."), column(hot, R.id.tvSort).subList(0, 2));
        assertEquals(asList("山海情深", "繁花似锦"), column(hot, R.id.tvName).subList(0, 2));
        assertEquals("导演：孔笙", column(hot, R.id.tvDirector).get(0));
        assertEquals(5, opens(a, rows(hot.getView().findViewById(R.id.xglorecyclerView)).get(1), DataActivity.class).getIntExtra("id", 0));
        rank.xgloviewPager.setCurrentItem(1);
        RankNewItemFg best = page(rank, RankNewItemFg.class, 1);
        waitFor("the score list", () -> videos(best).size() == 9);
        assertEquals(asList("山海情深", "星际少年"), column(best, R.id.tvName).subList(0, 2));
    }

    @Test
    public void cachedBlocksShowFirstAndLoadMoreAfterACachedListGivesPageTwo() {
        CacheUtils.saveRankBlocks(RuntimeEnvironment.getApplication(), GsonUtils.fromJson("[{'block_id':101,'block_name':'缓存榜'}]", GsonUtils.getListType(BlockBean.class)));
        HomeResultEntity cached = new HomeResultEntity(HomeResultEntity.Companion.getItem_video_one());
        cached.setVideo(GsonUtils.fromJson("{'vod_id':99,'title':'缓存片'}", VideoEntity.class));
        CacheUtils.saveChannelList(RuntimeEnvironment.getApplication(), 101, asList(cached));
        HomeActivity a = home();
        a.xglotab2.performClick();
        RankFg rank = fragment(a, RankFg.class);
        assertEquals(asList("缓存榜"), texts(rank.xglomagicIndicator));
        RankNewItemFg page = page(rank, RankNewItemFg.class, 0);
        waitFor("page 1 replacing the cached row", () -> videos(page).size() == 10);
        assertTrue(page.refreshLayout.autoLoadMore());
        waitFor("page 2", () -> videos(page).size() == 12);
        assertEquals(12, videos(page).stream().map(VideoEntity::getVod_id).distinct().filter(id -> id != 99).count());
        waitFor("the refreshed block cache", () -> CacheUtils.getRankBlocks(a, BlockBean.class).size() == 2);
        assertEquals(asList("缓存榜"), texts(rank.xglomagicIndicator));
    }

    @Test
    public void filmLibraryListsACategoryOpensItsVideosAndSearch() {
        HomeActivity a = home();
        a.xglotab3.performClick();
        FilmlibFg lib = fragment(a, FilmlibFg.class);
        FilmlibItemFg list = (FilmlibItemFg) lib.catefragments.get(0);
        waitFor("the list", () -> list.adapter.getData().size() == 10);
        assertEquals(asList("推荐", "电影", "电视剧", "综艺动漫"), texts(list.llCate));
        list.llCate.getChildAt(1).performClick();
        waitFor("the films", () -> list.adapter.getData().size() == 3);
        assertEquals(asList("流浪星河", "长安夜行", "深海营救"), column(list, R.id.tvTitle));
        assertEquals(3, opens(a, rows(list.getView().findViewById(R.id.xglorecyclerView)).get(2), DataActivity.class).getIntExtra("id", 0));
        opens(a, lib.xgloupView, SearchvodActivity.class);
    }

    @Test
    public void shareTabShowsTheLinkAndCodeAndCopiesThemAndPackActivityHostsIt() {
        HomeActivity a = home();
        a.xglotab4.performClick();
        HomePushFg push = fragment(a, HomePushFg.class);
        String link = sp().getString(AdKeys.CLOUD_SHARE);
        String code = user("token", sp().getString(AdKeys.TOKEN)).get("invite_code").getAsString();
        assertTrue(link.endsWith("127.0.0.1:" + backend.port() + "/share"));
        assertEquals(link, push.tvShareUrl.getText().toString());
        waitFor("the code", () -> code.equals(push.tvInviteCode.getText().toString()));
        push.getView().findViewById(R.id.tvCopy).performClick();
        assertEquals("天翼视频#" + code + "#hotvod#" + link + "#复制整段文字打开APP", ClipboardUtils.getText().toString());
        assertEquals("已复制到剪切板", toast());

        a.xglotab5.performClick();
        Intent pack = opens(a, fragment(a, MineFg.class).getView().findViewById(R.id.tvInvite), PackActivity.class);
        HomePushFg hosted = (HomePushFg) Robolectric.buildActivity(PackActivity.class, pack).setup().get().getSupportFragmentManager().getFragments().get(0);
        waitFor("the hosted code", () -> code.equals(hosted.tvInviteCode.getText().toString()));
    }

    @Test
    public void auditShortVideoPlaysTheCurrentVideoAndPausesOnOtherTabs() {
        backend.data().add("switch_closed", new JsonArray());
        HomeActivity a = home();
        TikTokFg tik = fragment(a, TikTokFg.class);
        waitFor("playing", () -> tik.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        View page = rows((RecyclerView) tik.vpTikTok.getChildAt(0)).get(0);
        assertEquals(tik.videoView.getParent(), page.findViewById(R.id.flVideo));
        assertEquals("流浪星河", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        a.xglotab2.performClick();
        assertEquals(VideoView.STATE_PAUSED, tik.videoView.getCurrentPlayState());
        a.xglotab1.performClick();
        assertEquals(VideoView.STATE_PLAYING, tik.videoView.getCurrentPlayState());
        tik.vpTikTok.setCurrentItem(1, false);
        waitFor("the next video", () -> tik.current == 1 && tik.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
    }

    @Test
    public void mineShowsTheUserBindsACodeAndEachRowOpensItsScreen() throws Exception {
        HomeActivity a = home();
        JsonObject me = user("token", sp().getString(AdKeys.TOKEN));
        long end = System.currentTimeMillis() / 1000 + 5 * 86400;
        me.addProperty("login_type", 2);
        me.addProperty("nickname", "六号用户");
        me.addProperty("invite_num", 3);
        me.addProperty("free_time", end);
        me.remove("invited_by");
        a.xglotab5.performClick();
        MineFg mine = fragment(a, MineFg.class);
        waitFor("the user", () -> "六号用户".equals(mine.tvUserName.getText().toString()));
        assertFalse(mine.tvLogin.isShown());
        assertEquals(asList("用户ID:" + me.get("user_id"), "3人", "20天 ", DateUtils.formatDateTime(end * 1000)), asList(mine.tvId.getText().toString(),
                mine.tvInviteCount.getText().toString(), mine.tvDays.getText().toString(), mine.tvRemainDays.getText().toString()));
        assertEquals(end * 1000, BaseApplication.getInstance().getFreeTime());
        waitFor("my code", () -> ("我的邀请码：" + me.get("invite_code").getAsString()).equals(mine.tvMineCode.getText().toString()));

        String device = "t6-" + System.nanoTime();
        new OkHttpClient().newCall(new Request.Builder().url(EasyConfig.getInstance().getServer() + "api/app/init")
                .header("Device-Id", device).post(RequestBody.create(null, "{}")).build()).execute().close();
        JsonObject inviter = user("device_id", device);
        mine.getView().findViewById(R.id.llCode).performClick();
        InviteCodeDialog dialog = (InviteCodeDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.xglotv_sure).performClick();
        assertTrue(dialog.isShowing());
        dialog.codeInput.setText(inviter.get("invite_code").getAsString());
        dialog.findViewById(R.id.xglotv_sure).performClick();
        assertFalse(dialog.isShowing());
        waitFor("the bind", () -> "邀请码绑定成功".equals(toast()));
        assertEquals(1, inviter.get("invite_num").getAsInt());

        Class<?>[] screens = {PromotionRecordActivity.class, ViewhistoryActivity.class, CollectActivity.class, DownloadStatusActivity.class,
                FeedbackActivity.class, SettingActivity.class, PackActivity.class};
        int[] ids = {R.id.tvRecord, R.id.llHistory, R.id.llCollect, R.id.llDownload, R.id.llfeed, R.id.llSet, R.id.tvInvite};
        for (int i = 0; i < ids.length; i++) opens(a, mine.getView().findViewById(ids[i]), screens[i]);
    }

    @Test
    public void aStaleTokenIsReplacedByTheFreshLoginTheMineReplyCarries() {
        HomeActivity a = home();
        String token = sp().getString(AdKeys.TOKEN);
        sp().put(AdKeys.TOKEN, "stale");
        EasyConfig.getInstance().addHeader("token", "stale");
        a.xglotab5.performClick();
        waitFor("the fresh token", () -> token.equals(sp().getString(AdKeys.TOKEN)));
        assertEquals(token, EasyConfig.getInstance().getHeaders().get("token"));
    }

    /** AppUtils.exitApp would end the test JVM (System.exit): note the call and close the activities only. */
    @Implements(AppUtils.class)
    public static class ExitShadow {
        static boolean exited;

        @Implementation
        protected static void exitApp() {
            exited = true;
            ActivityUtils.finishAllActivities();
        }
    }
}
