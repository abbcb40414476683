/*
 * Robolectric tests that drive the app from its start screen through the consent dialog into
 * HomeActivity against a local test backend, then check the home screen's tabs, lists, caches and
 * the screens each click opens. setUp snapshots the backend's JSON data and clears shared prefs
 * and the switch list; restore writes the edited keys back. Tests edit that data in place before
 * launching, so the app's next requests see the change. home() performs the launch sequence, and
 * the other helpers find fragments, force RecyclerView layout so rows exist, and assert which
 * activity a click starts. ExitShadow replaces AppUtils.exitApp so the back-twice test can observe
 * the exit.
 */
package app.tianyi.medicine.xy;

import static app.tianyi.medicine.xy.StartExample.texts;
import static app.tianyi.medicine.xy.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.activity.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseApplication;
import com.blankj.utilcode.util.*;
import com.google.gson.*;
import com.hjq.http.EasyConfig;
import com.http.apibean.*;
import com.quarevex.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.stream.*;

import app.AdKeys;
import app.ads.*;
import app.dialog.*;
import core.dialog.AgreementDialog;
import okhttp3.*;
import server.Backend;
import xyz.doikki.videoplayer.player.VideoView;

/** Launch, the home screen's layouts and its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.ExitShadow.class)
public class HomeTest {

    @Rule
    public final TestSupport.Isolation isolation = new TestSupport.Isolation();

    Backend backend;
    /**
     * Deep copy taken before each test, because tests mutate backend.data() objects in place;
     * restore() copies back only the five keys it lists.
     */
    JsonObject saved;

    @Before
    public void setUp() {
        backend = backend();
        saved = backend.data().deepCopy();
        // Nulled so the switch count asserted after consent comes from this test's own fetch and
        // not from one left by an earlier test.
        sp().clear(true); // SPUtils' cached prefs outlive the test's app
        AppConfig.INSTANCE.switchList = null;
        // Robolectric's ShadowMediaPlayer needs media info for a data source before it can prepare
        // it; here every source reports a 60000 ms duration, which lets the short-video player
        // reach the playing state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void restore() {
        // Puts back each top-level key that some test replaces or edits, then calls backend()
        // again before the next test.
        for (String k : asList("sys_conf", "switch_closed", "upgrade", "rank_blocks", "videos")) backend.data().add(k, saved.get(k));
        backend();
    }

    SPUtils sp() {
        return SPUtils.getInstance();
    }

    JsonObject data(String key) {
        return backend.data().getAsJsonObject(key);
    }

    /** Launch -> consent -> home (once the ad config has come too). */
    HomeActivity home() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // home() can run twice in one test; the agree button is clicked only when the latest
        // dialog is a showing AgreementDialog.
        if (consent instanceof AgreementDialog && consent.isShowing()) consent.findViewById(R.id.tvAgree).performClick();
        Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so the first one
        // found is kept in next[0] while polling continues until the ad config has also arrived.
        waitFor("home", () -> (next[0] != null || (next[0] = shadowOf(start).getNextStartedActivity()) != null) && BaseApplication.getInstance().adInitSuccess);
        // Built from the captured intent so HomeActivity receives whatever extras StartActivity
        // passed.
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    <T extends Fragment> T page(Fragment parent, Class<T> cls, int position) {
        Fragment[] found = new Fragment[1];
        // Pager child fragments are added after layout, so this polls and matches the fragment by
        // its "position" argument.
        waitFor("page " + position, () -> (found[0] = parent.getChildFragmentManager().getFragments().stream()
                .filter(f -> cls.isInstance(f) && f.getArguments().getInt("position") == position).findFirst().orElse(null)) != null);
        return cls.cast(found[0]);
    }

    <T extends Fragment> T fragment(HomeActivity a, Class<T> cls) {
        // Returns null when no fragment of that class was added, which the hidden-share case
        // asserts.
        return a.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).map(cls::cast).findFirst().orElse(null);
    }

    List<String> tabs(HomeActivity a) {
        return texts(a.findViewById(R.id.llTabs));
    }

    List<View> rows(View list) {
        // Accepts either the RecyclerView itself or a view containing one with that id.
        RecyclerView rv = list instanceof RecyclerView ? (RecyclerView) list : list.findViewById(R.id.xglorecyclerView);
        // A fixed 1080 by 5000 measure and layout makes the adapter bind rows; only laid-out
        // children are returned.
        rv.measure(1080, 5000);
        rv.layout(0, 0, 1080, 5000);
        return IntStream.range(0, rv.getChildCount()).mapToObj(rv::getChildAt).collect(Collectors.toList());
    }

    List<String> column(Fragment f, int id) {
        // Rows lacking the given view id are dropped by the null filter.
        return rows(f.getView()).stream().map(r -> r.<View>findViewById(id)).filter(Objects::nonNull).map(this::str).collect(Collectors.toList());
    }

    String str(View v) {
        return ((TextView) v).getText().toString();
    }

    /** blankj's ToastUtils shows its text in its own view. */
    String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet.
        return t == null ? null : str(t.getView().findViewById(android.R.id.message));
    }

    Intent opens(Activity from, View click, Class<?> screen) {
        // Puts the last check one full interval before time zero, so this click falls outside the
        // throttle window even right after another click in the same test.
        ActionThrottle.lastCheckTime = -ActionThrottle.intervalMillis;
        click.performClick();
        // Consumes the started intent, so each call sees only the activity its own click started;
        // if nothing started, the next line fails with a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    int opensDetail(Activity from, View click) {
        return opens(from, click, DataActivity.class).getIntExtra("id", -1);
    }

    JsonObject user(String key, String value) {
        // get() throws when no backend user has that value, failing the test.
        return backend().users().stream().filter(u -> u.get(key).getAsString().equals(value)).findFirst().get();
    }

    JsonObject me() {
        // The current user is the one whose token the app stored after init.
        return user("token", sp().getString(AdKeys.TOKEN));
    }

    List<VideoEntity> videos(RankNewItemFg page) {
        // Entries without a video are skipped.
        return page.adapter.getData().stream().map(HomeResultEntity::getVideo).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Test
    public void agreeInitsUserHostsAndSwitchesThenGoesHome() {
        data("sys_conf").addProperty("host_main", "{host}");
        // The backup list has a second entry on port 9.
        data("sys_conf").addProperty("host_main_backup", "{host},http://127.0.0.1:9/");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof AgreementDialog && consent.isShowing());
        consent.findViewById(R.id.tvAgree).performClick();
        waitFor("home", () -> shadowOf(start).getNextStartedActivity() != null);
        // The expected host is the backend's own address with its port.
        String host = "http://127.0.0.1:" + backend.port() + "/", uid = me().get("user_id").getAsString();
        assertEquals(uid, "" + sp().getInt(AdKeys.USER_ID));
        assertEquals(sp().getString(AdKeys.TOKEN), EasyConfig.getInstance().getHeaders().get("token"));
        // Host values are stored encrypted with the user id as key, so the expectation is built by
        // encrypting the plain value the same way.
        assertEquals(DesCipher.encrypt(host, uid), sp().getString(AdKeys.HOST_MAIN));
        assertEquals(DesCipher.encrypt(host + ",http://127.0.0.1:9/", uid), sp().getString(AdKeys.HOST_BACKUP));
        assertEquals(10, AppConfig.INSTANCE.switchList.size());
    }

    @Test
    public void refusingClosesEveryActivity() {
        // The user count is taken before launch to show that refusing registers no user.
        int users = backend.users().size();
        // A plain Activity started first shows that refusing finishes other activities too, not
        // just StartActivity.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRefuse).performClick();
        assertTrue(start.isFinishing() && other.isFinishing());
        assertEquals(users, backend.users().size());
    }

    @Test
    public void fiveTabsOrFourWhenShareIsHidden() {
        HomeActivity a = home();
        assertEquals(asList("首页", "排行", "分类", "分享", "我的"), tabs(a));
        List<Class<? extends Fragment>> order = asList(HomeFg.class, RankFg.class, FilmlibFg.class, HomePushFg.class, MineFg.class);
        List<View> tabs = asList(a.xglotab1, a.xglotab2, a.xglotab3, a.xglotab4, a.xglotab5);
        // Tabs are clicked in a mixed order; after each click exactly one fragment is visible, the
        // one at the clicked index, and only its tab is selected.
        for (int i : new int[]{3, 1, 4, 2, 0}) {
            tabs.get(i).performClick();
            for (int j = 0; j < 5; j++) assertEquals(i == j, fragment(a, order.get(j)).isVisible() && tabs.get(j).isSelected());
        }
        // With hide_share set to "1", a fresh home drops the share tab, so the fourth tab view
        // then belongs to MineFg.
        data("sys_conf").addProperty("hide_share", "1");
        a = home();
        assertEquals(asList("首页", "排行", "分类", "我的"), tabs(a));
        assertNull(fragment(a, HomePushFg.class));
        a.xglotab4.performClick();
        MineFg m = fragment(a, MineFg.class);
        // With share hidden, the invite row in MineFg is not shown either.
        assertTrue(m.isVisible() && !m.getView().findViewById(R.id.rl_invite).isShown());
    }

    @Test
    public void auditModeHasThreeTabsAndPlaysShortVideosOnTheFirst() {
        // An empty switch_closed array yields the three-tab layout whose first tab is a
        // short-video pager.
        backend.data().add("switch_closed", new JsonArray());
        HomeActivity a = home();
        assertEquals(asList("快看", "推广", "我的"), tabs(a));
        TikTokFg tik = fragment(a, TikTokFg.class);
        waitFor("playing", () -> tik.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING);
        // The pager's first child is its internal RecyclerView; row 0 is the first video page,
        // which must host the shared VideoView.
        View page = rows(tik.vpTikTok.getChildAt(0)).get(0);
        assertEquals(tik.videoView.getParent(), page.findViewById(R.id.flVideo));
        assertEquals("流浪星河", str(page.findViewById(R.id.tvTitle)));
        // Leaving the first tab pauses playback and returning resumes it.
        a.xglotab3.performClick();
        assertEquals(VideoView.STATE_PAUSED, tik.videoView.getCurrentPlayState());
        a.xglotab1.performClick();
        assertEquals(VideoView.STATE_PLAYING, tik.videoView.getCurrentPlayState());
    }

    @Test
    public void lastWatchedBannerOpensItsVideoAndBackTwiceExits() {
        // A saved last-watched record with id 4 makes the banner appear; the static exit flag is
        // reset because it outlives earlier tests.
        CacheUtils.saveObject(BaseApplication.getInstance(), new LastWatchVideo(4, "山海情深", "", 0));
        ExitShadow.exited = false;
        HomeActivity a = home();
        assertTrue(texts(a.rlLastWatch).get(1).startsWith("上次观看 山海情深"));
        assertEquals(4, opensDetail(a, a.findViewById(R.id.tvContinue)));
        // Six seconds of main-looper time is enough for the banner to hide itself.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(a.rlLastWatch.isShown());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a toast; the second one calls exitApp,
        // which ExitShadow records.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", toast());
        assertFalse(ExitShadow.exited || a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ExitShadow.exited && a.isFinishing());
    }

    @Test
    public void upgradeOfferedOnlyWhenNewer() {
        // The upgrade check is posted with a delay, so the looper is advanced one second and the
        // reply awaited; the backend's default version is not newer, so no dialog appears.
        shadowOf(home().getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("reply", () -> AppConfig.INSTANCE.getUpgradeBean() != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        // One above the installed version code makes the next launch show the dialog.
        data("upgrade").addProperty("version_code", AppUtils.getAppVersionCode() + 1);
        shadowOf(home().getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeTabChannelsPagingHotWordsAndShortcuts() {
        HomeActivity a = home();
        HomeFg home = fragment(a, HomeFg.class);
        View root = home.getView();
        assertEquals(asList("推荐", "电影", "电视剧", "综艺动漫"), texts(root.findViewById(R.id.magicIndicator)));
        HomeItemFg first = page(home, HomeItemFg.class, 0);
        // The first page returns 10 items; autoLoadMore requests page two, which adds 2 for 12.
        waitFor("page 1", () -> first.adapter.getData().size() == 10);
        assertTrue(first.refreshLayout.autoLoadMore());
        waitFor("page 2", () -> first.adapter.getData().size() == 12);
        home.xgloviewPager.setCurrentItem(2);
        HomeItemFg tv = page(home, HomeItemFg.class, 2);
        waitFor("TV", () -> tv.adapter.getData().size() == 3);
        // The second row of the third channel opens the detail screen for video id 5.
        assertEquals(5, opensDetail(a, rows(tv.getView()).get(1)));

        a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // Robolectric never tells views the window shows
        // The rolling hint cycles over 6 entries, so after three seconds the displayed index moves
        // one step, wrapping from 5 back to 0.
        int next = (home.xgloupView.getDisplayedChild() + 1) % 6;
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(next, home.xgloupView.getDisplayedChild());
        // Expected video id for each of the six hint indexes; the search icon opens the detail of
        // the hint on display.
        assertEquals(new int[]{1, 5, 0, 11, 0, 4}[next], opensDetail(a, root.findViewById(R.id.xgloivHomeSearch)));
        opens(a, home.xgloupView, SearchvodActivity.class);
        opens(a, root.findViewById(R.id.xgloivHomeHistory), ViewhistoryActivity.class);
        opens(a, root.findViewById(R.id.xgloivDownload), DownloadStatusActivity.class);
    }

    @Test
    public void noServerShowsRetryWhichLoadsChannels() {
        HomeActivity first = home();
        // Waits until rank blocks are cached, then empties that cache so the next HomeActivity has
        // no cached blocks to fall back on.
        waitFor("rank cache", () -> CacheUtils.getRankBlocks(first, BlockBean.class).size() > 0);
        CacheUtils.saveRankBlocks(first, new ArrayList<>());
        // Port 9 on localhost refuses connections, so every request of the new activity fails.
        EasyConfig.getInstance().setServer("http://127.0.0.1:9/");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View noNet = fragment(a, HomeFg.class).getView().findViewById(R.id.xglonoNetLayout);
        waitFor("retry", noNet::isShown);
        RankFg rank = fragment(a, RankFg.class);
        // Rank shows its empty view and hides the loading view once its request fails.
        waitFor("rank's empty view", () -> rank.rlEmpty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rank.rlLoading.getVisibility());
        // backend() is called before retrying; the retry then loads all 4 channels and hides the
        // no-network layout.
        backend();
        noNet.findViewById(R.id.xglotvbutton).performClick();
        waitFor("channels", () -> !noNet.isShown());
        assertEquals(4, fragment(a, HomeFg.class).channelList.size());
    }

    @Test
    public void rankTabsListsAndCachedBlocksFirstThenPageTwo() {
        HomeActivity a = home();
        a.xglotab2.performClick();
        RankFg rank = fragment(a, RankFg.class);
        assertEquals(asList("热播榜", "高分榜"), texts(rank.xglomagicIndicator));
        RankNewItemFg hot = page(rank, RankNewItemFg.class, 0);
        waitFor("hot", () -> videos(hot).size() == 10);
        assertEquals(asList("1.", "2."), column(hot, R.id.tvSort).subList(0, 2));
        assertEquals(asList("山海情深", "繁花似锦"), column(hot, R.id.tvName).subList(0, 2));
        assertEquals(asList("12集全", "更新至8集"), column(hot, R.id.tvNum).subList(0, 2));
        assertEquals(5, opensDetail(a, rows(hot.getView()).get(1)));

        // The backend's first block name and fourth video title change between two launches, to
        // tell cached data from fresh data.
        backend.data().getAsJsonArray("rank_blocks").get(0).getAsJsonObject().addProperty("block_name", "新榜");
        backend.data().getAsJsonArray("videos").get(3).getAsJsonObject().addProperty("title", "山海情深2");
        (a = home()).xglotab2.performClick();
        RankFg again = fragment(a, RankFg.class);
        // Tabs are first built from the cached blocks, so they still show the old names.
        assertEquals(asList("热播榜", "高分榜"), texts(again.xglomagicIndicator));
        waitFor("block cache", () -> CacheUtils.getRankBlocks(again.getContext(), BlockBean.class).get(0).getBlock_name().equals("新榜"));
        RankNewItemFg page = page(again, RankNewItemFg.class, 0);
        // page advances to 2 once the first page has loaded.
        waitFor("page 1", () -> page.page == 2);
        // the fresh rows replace the cached ones and are cached in turn
        assertEquals("山海情深2", videos(page).get(0).getTitle());
        assertEquals("山海情深2", CacheUtils.getCachedChannelList(a, page.channelId, HomeResultEntity.class).get(0).getVideo().getTitle());
        assertTrue(page.refreshLayout.autoLoadMore());
        waitFor("page 2", () -> videos(page).size() == 12);
        // All 12 ids are distinct, so page two repeats nothing from page one.
        assertEquals(12, videos(page).stream().map(VideoEntity::getVod_id).distinct().count());
        // a recreated view has each tab once, from the renewed cache
        a.getSupportFragmentManager().beginTransaction().detach(again).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(again).commitNow();
        assertEquals(asList("新榜", "高分榜"), texts(again.xglomagicIndicator));
    }

    @Test
    public void filmLibraryListsOpensVideosAndSearch() {
        HomeActivity a = home();
        a.xglotab3.performClick();
        FilmlibFg lib = fragment(a, FilmlibFg.class);
        // The first category fragment shows 10 items by default; clicking the second category
        // option narrows it to 3 films.
        FilmlibItemFg list = (FilmlibItemFg) lib.catefragments.get(0);
        waitFor("list", () -> list.adapter.getData().size() == 10);
        list.llCate.getChildAt(1).performClick();
        waitFor("films", () -> list.adapter.getData().size() == 3);
        assertEquals(asList("流浪星河", "长安夜行", "深海营救"), column(list, R.id.tvTitle));
        // The third film row opens detail id 3.
        assertEquals(3, opensDetail(a, rows(list.getView()).get(2)));
        opens(a, lib.xgloupView, SearchvodActivity.class);
    }

    @Test
    public void shareTabShowsAndCopiesLinkAndCodeAlsoInPackActivity() {
        HomeActivity a = home();
        a.xglotab4.performClick();
        HomePushFg push = fragment(a, HomePushFg.class);
        // The share link comes from prefs and the invite code from the backend's record of this
        // user.
        String link = sp().getString(AdKeys.CLOUD_SHARE), code = me().get("invite_code").getAsString();
        assertTrue(link.endsWith(backend.port() + "/share"));
        assertEquals(link, str(push.tvShareUrl));
        waitFor("code", () -> code.equals(str(push.tvInviteCode)));
        push.getView().findViewById(R.id.tvCopy).performClick();
        // The copied text joins the code and link with '#' separators in this fixed order.
        assertEquals("视频#" + code + "#hotvod#" + link + "#复制整段文字打开APP", ClipboardUtils.getText().toString());
        assertEquals("已复制到剪切板", toast());

        a.xglotab5.performClick();
        // The invite row in MineFg opens PackActivity, which hosts a HomePushFg that must load the
        // same code.
        Intent pack = opens(a, fragment(a, MineFg.class).getView().findViewById(R.id.tvInvite), PackActivity.class);
        HomePushFg hosted = (HomePushFg) Robolectric.buildActivity(PackActivity.class, pack).setup().get().getSupportFragmentManager().getFragments().get(0);
        waitFor("hosted code", () -> code.equals(str(hosted.tvInviteCode)));
    }

    @Test
    public void mineShowsUserBindsCodeAndOpensEachRow() throws Exception {
        HomeActivity a = home();
        JsonObject me = me();
        // A free-time end five days from now, in seconds.
        long end = System.currentTimeMillis() / 1000 + 5 * 86400;
        // These edits to the backend user record are picked up when the mine tab fetches the user.
        me.addProperty("login_type", 2);
        me.addProperty("nickname", "六号");
        me.addProperty("invite_num", 3);
        me.addProperty("free_time", end);
        me.remove("invited_by");
        a.xglotab5.performClick();
        MineFg m = fragment(a, MineFg.class);
        waitFor("user", () -> "六号".equals(str(m.tvUserName)));
        // The remaining-days label is compared with its trailing space, and the end date is
        // formatted from milliseconds.
        assertEquals(asList("用户ID:" + me.get("user_id"), "3人", "20天 ", DateUtils.formatDateTime(end * 1000)),
                asList(str(m.tvId), str(m.tvInviteCount), str(m.tvDays), str(m.tvRemainDays)));
        waitFor("code", () -> ("我的邀请码：" + me.get("invite_code").getAsString()).equals(str(m.tvMineCode)));

        // A raw init request with a new Device-Id registers a second user, whose code serves as
        // the inviter's.
        String device = "t6-" + System.nanoTime();
        new OkHttpClient().newCall(new Request.Builder().url(EasyConfig.getInstance().getServer() + "api/app/init")
                .header("Device-Id", device).post(RequestBody.create(null, "{}")).build()).execute().close();
        JsonObject inviter = user("device_id", device);
        m.getView().findViewById(R.id.llCode).performClick();
        InviteCodeDialog dialog = (InviteCodeDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty code keeps the dialog open.
        dialog.findViewById(R.id.xglotv_sure).performClick();
        assertTrue(dialog.isShowing());
        dialog.codeInput.setText(inviter.get("invite_code").getAsString());
        dialog.findViewById(R.id.xglotv_sure).performClick();
        assertFalse(dialog.isShowing());
        waitFor("bind", () -> "邀请码绑定成功".equals(toast()));
        // Binding raises the inviter's invite count in the backend from 0 to 1.
        assertEquals(1, inviter.get("invite_num").getAsInt());

        Class<?>[] screens = {PromotionRecordActivity.class, ViewhistoryActivity.class, CollectActivity.class, DownloadStatusActivity.class,
                FeedbackActivity.class, SettingActivity.class};
        // ids[i] is the row expected to open screens[i]; both arrays keep the same order.
        int[] ids = {R.id.tvRecord, R.id.llHistory, R.id.llCollect, R.id.llDownload, R.id.llfeed, R.id.llSet};
        for (int i = 0; i < ids.length; i++) opens(a, m.getView().findViewById(ids[i]), screens[i]);
    }

    /** The real exitApp ends the JVM (System.exit). */
    @Implements(AppUtils.class)
    public static class ExitShadow {
        /**
         * Static, so each test that checks it resets it first.
         */
        static boolean exited;

        @Implementation
        protected static void exitApp() {
            // Records the call and finishes activities so isFinishing can be asserted instead of
            // the process ending.
            exited = true;
            ActivityUtils.finishAllActivities();
        }
    }
}
