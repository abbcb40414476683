package app.tianyi.medicine.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.activity.DataActivity;
import androidx.activity.DownloadStatusActivity;
import androidx.activity.HomeActivity;
import androidx.activity.SearchvodActivity;
import androidx.activity.StartActivity;
import androidx.activity.ViewhistoryActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseApplication;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hjq.http.EasyConfig;
import com.http.apibean.LastWatchVideo;
import com.quarevex.FilmlibFg;
import com.quarevex.HomeFg;
import com.quarevex.HomeItemFg;
import com.quarevex.HomePushFg;
import com.quarevex.MineFg;
import com.quarevex.RankFg;
import com.quarevex.TikTokFg;
import com.widget.TabView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AdKeys;
import app.ads.ActionThrottle;
import app.ads.AdManager2;
import app.ads.CacheUtils;
import app.ads.DesCipher;
import app.dialog.UpgradeDialog;
import core.dialog.AgreementDialog;
import server.Backend;

/** Issue 6: first launch, the home screen's tab layouts and the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Issue6HomeTest.ExitShadow.class)
public class Issue6HomeTest {

    static Backend backend;
    static JsonObject savedData;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        savedData = backend.data().deepCopy();
        SPUtils.getInstance().clear(true); // its cached SharedPreferences outlive the test's fresh app
        AdManager2.INSTANCE.switchList = null;
        ExitShadow.exits = 0;
    }

    @After
    public void restore() {
        for (String k : Arrays.asList("sys_conf", "switch_closed", "upgrade")) backend.data().add(k, savedData.get(k));
        TestSupport.backend();
    }

    /** Launch -> consent -> home, as a person starts the app; the home screen once the ad config has come too. */
    static HomeActivity home() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree).performClick();
        Intent[] next = new Intent[1];
        TestSupport.waitFor("home", () -> (next[0] = shadowOf(start).getNextStartedActivity()) != null
                && BaseApplication.getInstance().adInitSuccess);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    static <T extends Fragment> T fragment(Activity a, Class<T> cls) {
        for (Fragment f : ((HomeActivity) a).getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    static List<String> tabs(HomeActivity a) {
        List<String> out = new ArrayList<>();
        for (TabView t : Arrays.asList(a.xglotab1, a.xglotab2, a.xglotab3, a.xglotab4, a.xglotab5)) {
            if (t.getVisibility() == View.VISIBLE) out.addAll(StartExample.texts(t));
        }
        return out;
    }

    static List<View> rows(RecyclerView rv) {
        rv.measure(1080, 5000);
        rv.layout(0, 0, 1080, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    static void opens(Activity from, View click, Class<?> screen) {
        click.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstLaunchAgreeInitsUserHostsAndSwitchesThenGoesHome() {
        backend.data().getAsJsonObject("sys_conf").addProperty("host_main", "{host}");
        backend.data().getAsJsonObject("sys_conf").addProperty("host_main_backup", "{host},http://127.0.0.1:9/");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof AgreementDialog && consent.isShowing());
        consent.findViewById(R.id.tvAgree).performClick();
        assertFalse(consent.isShowing());
        TestSupport.waitFor("home", () -> shadowOf(start).getNextStartedActivity() != null);
        String token = SPUtils.getInstance().getString(AdKeys.TOKEN);
        JsonObject user = backend.users().stream().filter(u -> u.get("token").getAsString().equals(token)).findFirst().get();
        assertEquals(user.get("user_id").getAsInt(), SPUtils.getInstance().getInt(AdKeys.USER_ID));
        assertEquals(token, EasyConfig.getInstance().getHeaders().get("token"));
        String host = "http://127.0.0.1:" + backend.port() + "/", uid = user.get("user_id").getAsString();
        assertEquals(DesCipher.encrypt(host, uid), SPUtils.getInstance().getString(AdKeys.HOST_MAIN));
        assertEquals(DesCipher.encrypt(host + ",http://127.0.0.1:9/", uid), SPUtils.getInstance().getString(AdKeys.HOST_BACKUP));
        assertEquals(host, EasyConfig.getInstance().getServer());
        assertTrue(SPUtils.getInstance().getBoolean(AdKeys.AGREED_PROTOCOL));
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
        assertFalse(SPUtils.getInstance().getBoolean(AdKeys.AGREED_PROTOCOL));
        assertEquals(users, backend.users().size());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void fiveTabsByDefaultAndTappingATabShowsItsFragment() {
        HomeActivity a = home();
        assertEquals(Arrays.asList("首页", "排行", "分类", "分享", "我的"), tabs(a));
        assertFalse(AdManager2.INSTANCE.debugEnabled);
        List<Class<? extends Fragment>> order = Arrays.asList(HomeFg.class, RankFg.class, FilmlibFg.class, HomePushFg.class, MineFg.class);
        List<TabView> tabViews = Arrays.asList(a.xglotab1, a.xglotab2, a.xglotab3, a.xglotab4, a.xglotab5);
        for (int i : new int[]{3, 1, 4, 2, 0}) {
            tabViews.get(i).performClick();
            assertTrue(tabViews.get(i).isSelected());
            for (int j = 0; j < 5; j++) assertEquals(i == j, fragment(a, order.get(j)).isVisible());
        }
        assertEquals(1, tabViews.stream().filter(View::isSelected).count());
    }

    @Test
    public void hideShareGivesFourTabsAndAuditModeThreeWithTheShortVideos() {
        backend.data().getAsJsonObject("sys_conf").addProperty("hide_share", "1");
        HomeActivity a = home();
        assertEquals(Arrays.asList("首页", "排行", "分类", "我的"), tabs(a));
        assertTrue(AdManager2.INSTANCE.debugEnabled);
        assertNull(fragment(a, HomePushFg.class));
        a.xglotab4.performClick();
        assertTrue(fragment(a, MineFg.class).isVisible());

        backend.data().getAsJsonObject("sys_conf").addProperty("hide_share", "0");
        backend.data().add("switch_closed", new JsonArray());
        AdManager2.INSTANCE.switchList = null;
        a = home();
        assertEquals(Arrays.asList("快看", "推广", "我的"), tabs(a));
        assertTrue(fragment(a, TikTokFg.class).isVisible());
        assertNull(fragment(a, HomeFg.class));
        a.xglotab3.performClick();
        assertTrue(fragment(a, MineFg.class).isVisible());
    }

    @Test
    public void lastWatchedBannerOpensThatVideoAndHidesItself() {
        CacheUtils.saveObject(BaseApplication.getInstance(), new LastWatchVideo(4, "山海情深", ""));
        HomeActivity a = home();
        assertTrue(a.rlLastWatch.isShown());
        assertTrue(StartExample.texts(a.rlLastWatch).get(1).startsWith("上次观看 山海情深"));
        a.findViewById(R.id.tvContinue).performClick();
        assertEquals(4, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, a.rlLastWatch.getVisibility());
    }

    @Test
    public void backOnceHintsAndTwiceWithinTwoSecondsExits() {
        HomeActivity a = home();
        assertEquals(View.GONE, a.rlLastWatch.getVisibility());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ExitShadow.exits);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, ExitShadow.exits);
        assertTrue(a.isFinishing());
    }

    @Test
    public void upgradeIsOfferedOnlyWhenTheServerVersionIsNewer() {
        HomeActivity a = home();
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor("upgrade reply", () -> AdManager2.INSTANCE.getUpgradeBean() != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);

        backend.data().getAsJsonObject("upgrade").addProperty("version_code", AppUtils.getAppVersionCode() + 1);
        HomeActivity b = home();
        shadowOf(b.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeTabPagesChannelsAndOpensVideosHotWordsAndShortcuts() {
        HomeActivity a = home();
        HomeFg home = fragment(a, HomeFg.class);
        View root = home.getView();
        assertEquals(Arrays.asList("推荐", "电影", "电视剧", "综艺动漫"), StartExample.texts(root.findViewById(R.id.magicIndicator)));
        assertEquals(4, home.xgloviewPager.getAdapter().getCount());
        HomeItemFg first = page(home, 0);
        TestSupport.waitFor("first page", () -> first.adapter.getData().size() == 10);
        System.out.println("DBG auto=" + first.refreshLayout.autoLoadMore() + " state=" + first.refreshLayout.getState());
        for (int i = 0; i < 20; i++) { shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100)); System.out.println("DBG " + first.refreshLayout.getState() + " " + first.adapter.getData().size()); }
        TestSupport.waitFor("second page", () -> first.adapter.getData().size() == 12);
        assertFalse(first.refreshLayout.autoLoadMore());
        assertEquals(3, first.page);

        home.xgloviewPager.setCurrentItem(2);
        HomeItemFg tv = page(home, 2);
        TestSupport.waitFor("the TV channel", () -> tv.adapter.getData().size() == 3);
        ActionThrottle.lastCheckTime = 0;
        opens(a, rows(tv.getView().findViewById(R.id.xglorecyclerView)).get(1), DataActivity.class);

        assertTrue(home.xgloupView.isFlipping());
        assertEquals(6, home.xgloupView.getChildCount());
        int shown = home.xgloupView.getDisplayedChild();
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals((shown + 1) % 6, home.xgloupView.getDisplayedChild());
        root.findViewById(R.id.xgloivHomeSearch).performClick();
        assertEquals(new int[]{1, 5, 0, 11, 0, 4}[(shown + 1) % 6], shadowOf(a).getNextStartedActivity().getIntExtra("id", -1));
        opens(a, home.xgloupView, SearchvodActivity.class);
        opens(a, root.findViewById(R.id.xgloivHomeHistory), ViewhistoryActivity.class);
        opens(a, root.findViewById(R.id.xgloivDownload), DownloadStatusActivity.class);
    }

    static HomeItemFg page(HomeFg home, int position) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("position") == position) return (HomeItemFg) f;
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void withoutTheServerTheRetryViewShowsAndRetryLoadsTheChannels() {
        home();
        EasyConfig.getInstance().setServer("http://127.0.0.1:9/");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View noNet = fragment(a, HomeFg.class).getView().findViewById(R.id.xglonoNetLayout);
        TestSupport.waitFor("the retry view", noNet::isShown);
        TestSupport.backend();
        noNet.findViewById(R.id.xglotvbutton).performClick();
        TestSupport.waitFor("channels", () -> !noNet.isShown());
        assertEquals(4, fragment(a, HomeFg.class).xgloviewPager.getAdapter().getCount());
    }

    /** AppUtils.exitApp would end the test JVM (System.exit): count the call and close the activities only. */
    @Implements(AppUtils.class)
    public static class ExitShadow {
        static int exits;

        @Implementation
        protected static void exitApp() {
            exits++;
            com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
        }
    }
}
