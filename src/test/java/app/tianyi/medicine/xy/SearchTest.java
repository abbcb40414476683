/*
 * Robolectric tests that drive SearchvodActivity through its public view fields and check what the
 * search screen shows and stores. Each test builds a fresh activity with launch(), types into
 * etSearch or clicks rows, chips and buttons, then compares on-screen text with the saved history
 * from SearchHistoryManager or the blocks cached by CacheUtils. Suggestions, result pages and
 * hot-rank data arrive asynchronously, so assertions wait through TestSupport.waitFor first. The
 * helpers at the bottom turn lists, chips and tabs into plain string lists. rows() gives a
 * RecyclerView a fixed size and a layout pass first, because otherwise it has no child views to
 * read.
 */
package app.tianyi.medicine.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.activity.DataActivity;
import androidx.activity.SearchvodActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.api.SwitchApi;
import com.http.api.WordsRecommendApi;
import com.http.apibean.BlockBean;
import com.other.xgltable.XgloSearchHistoryEntity;
import com.quarevex.SearchContentListFg;
import com.quarevex.SearchHotRankFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.AppConfig;
import app.ads.CacheUtils;
import app.player.db.SearchHistoryManager;
import app.player.db.VideoDbHelper;

/** The search screen (suggestions, searching, history chips, hot rank / hot words). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final TestSupport.Isolation isolation = new TestSupport.Isolation();

    @Before
    public void setUp() {
        TestSupport.backend();
        // Closing the previous helper before dropping the reference frees the old connection, so
        // the next getInstance-style use opens the new test's database instead of an earlier one.
        if (VideoDbHelper.instance != null) VideoDbHelper.instance.close();
        VideoDbHelper.instance = null; // each test has a fresh app, so a fresh DB file
        // Module 10 (the hot rank) is closed for every test by default; only the hot-rank test
        // reopens it, so hot words show instead of the rank panel.
        rankModule(false);
    }

    @Test
    public void typingShowsHighlightedSuggestionsAndNoMatchShowsTheEmptyView() {
        SearchvodActivity a = launch();
        // Any non-blank text switches the right-hand button from "取消" to "搜索"; compare the
        // blank-input case in the next test.
        a.etSearch.setText("星");
        assertEquals("搜索", a.tvSearch.getText().toString());
        // Suggestions load asynchronously, so the adapter is polled until it has data before any
        // row is read.
        TestSupport.waitFor("suggestions", () -> a.suggestAdapter.getData().size() > 0);
        assertEquals(Arrays.asList("流浪星河", "星际少年"), texts(a.rvSuggest, R.id.tvSuggestName));
        // Row 1 is "星际少年", whose typed "星" sits at index 0, so the single color span must cover
        // exactly [0, 1). The row's root view is cast straight to TextView.
        Spanned row = (Spanned) ((TextView) rows(a.rvSuggest).get(1)).getText();
        ForegroundColorSpan[] spans = row.getSpans(0, row.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, row.getSpanStart(spans[0]));
        assertEquals(1, row.getSpanEnd(spans[0]));
        assertEquals(View.GONE, a.rlSearchExtendEmpty.getVisibility());

        a.etSearch.setText("无此片名");
        // A word that matches nothing still keeps the suggestion panel (rlSearchExtend) shown;
        // only its empty view becomes visible.
        TestSupport.waitFor("the empty view", () -> a.rlSearchExtendEmpty.getVisibility() == View.VISIBLE);
        assertTrue(a.rlSearchExtend.isShown());
    }

    @Test
    public void searchSavesTheWordAndFillsOneTabPerTypeButABlankWordDoesNotSearch() {
        SearchvodActivity a = launch();
        // Three spaces count as blank: the button stays "取消", the suggestion panel stays hidden,
        // and clicking finishes the activity without saving anything to history.
        a.etSearch.setText("   ");
        assertEquals("取消", a.tvSearch.getText().toString());
        assertEquals(View.GONE, a.rlSearchExtend.getVisibility());
        a.tvSearch.performClick();
        assertTrue(a.isFinishing());
        assertTrue(SearchHistoryManager.getInstance().getHistoryList().isEmpty());

        // A second activity is needed because the first one is finishing.
        a = launch();
        a.etSearch.setText("星");
        a.tvSearch.performClick();
        assertEquals(View.VISIBLE, a.llResult.getVisibility());
        assertEquals("取消", a.tvSearch.getText().toString());
        assertEquals(Arrays.asList("星"), history());
        assertEquals(Arrays.asList("星"), chips(a));
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < a.tabResult.getTabCount(); i++) tabs.add(a.tabResult.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("全部", "电视剧", "电影", "综艺", "动漫"), tabs);
        // Expected titles per tab, in tab order: "全部" gets both matches, "电影" only "流浪星河", "动漫"
        // only "星际少年", and the other two tabs nothing, which must show their empty view.
        List<List<String>> expected = Arrays.asList(Arrays.asList("流浪星河", "星际少年"), Arrays.asList(),
                Arrays.asList("流浪星河"), Arrays.asList(), Arrays.asList("星际少年"));
        for (int i = 0; i < 5; i++) {
            // smoothScroll false switches the page at once, so currentPage() finds the new page on
            // its next check.
            a.viewPagerResult.setCurrentItem(i, false);
            SearchContentListFg page = currentPage(a);
            // A page is done when it either shows its empty view or has data; waiting for only one
            // of these would hang on the empty tabs.
            TestSupport.waitFor("results of tab " + i, () -> page.tvEmpty.getVisibility() == View.VISIBLE
                    || !page.adapter.getData().isEmpty());
            assertEquals(expected.get(i), texts(page.getView().findViewById(R.id.recyclerView), R.id.tvTitle));
            assertEquals(expected.get(i).isEmpty(), page.tvEmpty.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void keyboardSuggestionAndHistoryChipEachSearchAndReplaceThePages() {
        SearchvodActivity a = launch();
        a.etSearch.setText("少年");
        a.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertSearched(a, "少年");

        a.etSearch.setText("灵剑");
        SearchvodActivity b = a;
        TestSupport.waitFor("suggestions", () -> b.llSuggest.isShown() && b.suggestAdapter.getData().size() == 1);
        // The single suggestion for "灵剑" is clicked, and the search then runs on the full title
        // "灵剑传说", not on the typed text.
        rows(a.rvSuggest).get(0).performClick();
        assertSearched(a, "灵剑传说");

        // Chips are newest first, so after the two searches child 1 is "少年". Searching it again
        // moves it to the end of the stored history without a duplicate, giving [灵剑传说, 少年].
        a.flSearchHistory.getChildAt(1).performClick();
        assertSearched(a, "少年");
        assertEquals(Arrays.asList("灵剑传说", "少年"), history());
    }

    @Test
    public void historyShowsTheTenNewestAndClearingAsksFirst() {
        // Times 1..12 make 词12 the newest; the screen shows only the ten newest (词12 down to 词3),
        // while all twelve stay stored.
        for (int i = 1; i <= 12; i++) {
            XgloSearchHistoryEntity e = new XgloSearchHistoryEntity();
            e.setName("词" + i);
            e.setTime(i);
            SearchHistoryManager.getInstance().saveHistory(e);
        }
        SearchvodActivity a = launch();
        assertEquals(Arrays.asList("词12", "词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词3"), chips(a));

        a.findViewById(R.id.tvDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog but keeps both the ten chips and the twelve stored entries.
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(10, chips(a).size());
        assertEquals(12, history().size());

        // The same Dialog object is shown again, so the test keeps its earlier reference.
        a.findViewById(R.id.tvDelete).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvSure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, chips(a).size());
        assertEquals(View.GONE, a.llSearchHistory.getVisibility());
        assertTrue(history().isEmpty());
    }

    @Test
    public void hotRankShowsCachedBlocksFirstElseTheApiOnesOneTabEach() {
        // With module 10 open, the rank panel replaces the hot-word list and its tabs come from
        // the API.
        rankModule(true);
        SearchvodActivity a = launch();
        assertEquals(View.VISIBLE, a.llHotRank.getVisibility());
        TestSupport.waitFor("hot rank tabs", () -> a.tabHotRank.getTabCount() > 0);
        assertEquals(Arrays.asList("热搜榜", "剧集榜"), rankTabs(a));
        Fragment page = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchHotRankFragment).findFirst().get();
        // Rank rows prefix the title with its position and two spaces.
        assertEquals("1  山海情深", texts(page.getView().findViewById(R.id.recyclerView), R.id.tvTitle).get(0));
        assertEquals(2, CacheUtils.loadBlockList(a, BlockBean.class).size());

        // A one-block cache written before the next launch is shown at once. The API reply then
        // refreshes the cache to two blocks, but the tabs already built keep showing "缓存榜".
        CacheUtils.saveBlockList(a, fromJson("[{\"block_id\":9,\"block_name\":\"缓存榜\",\"vod_list\":[]}]", BlockBean.class));
        SearchvodActivity b = launch();
        assertEquals(Arrays.asList("缓存榜"), rankTabs(b));
        TestSupport.waitFor("the cache refreshed", () -> CacheUtils.loadBlockList(b, BlockBean.class).size() == 2);
        assertEquals(Arrays.asList("缓存榜"), rankTabs(b));
    }

    @Test
    public void hotWordsComeFromTheSharedCacheAndOpenTheVideoOrSearch() {
        // Hot words are read from the shared cache at launch. vod_id 5 links to a video, while
        // vod_id 0 has none.
        CacheUtils.saveHotWords(RuntimeEnvironment.getApplication(), fromJson("[{\"vod_id\":5,\"title\":\"繁花似锦\",\"word\":\"年代\",\"mark\":\"新\"},"
                + "{\"vod_id\":0,\"title\":\"星际\",\"word\":\"热词\",\"mark\":\"热\"}]", WordsRecommendApi.Bean.class));
        SearchvodActivity a = launch();
        assertEquals(View.GONE, a.llHotRank.getVisibility());
        assertEquals(Arrays.asList("繁花似锦", "星际"), texts(a.rvHotSearch, R.id.tvName));
        assertEquals(Arrays.asList("年代", "热词"), texts(a.rvHotSearch, R.id.tvDes));

        // A word with a vod_id opens DataActivity with that id, saves the title to history and
        // shows no result pages.
        rows(a.rvHotSearch).get(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("id", 0));
        assertEquals(Arrays.asList("繁花似锦"), history());
        assertEquals(View.GONE, a.llResult.getVisibility());

        // With vod_id 0 the title is searched instead and no activity starts.
        rows(a.rvHotSearch).get(1).performClick();
        assertSearched(a, "星际");
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    private static void rankModule(boolean open) {
        // switchList is replaced with one entry for module 10, whose is_open is 1 or 0.
        AppConfig.INSTANCE.switchList = fromJson("[{\"module_id\":10,\"is_open\":" + (open ? 1 : 0) + "}]", SwitchApi.Bean.class);
    }

    private static <T> List<T> fromJson(String json, Class<T> cls) {
        // Gson needs the parameterized ArrayList<cls> type, because a plain Class would lose the
        // element type to erasure.
        Type type = TypeToken.getParameterized(ArrayList.class, cls).getType();
        return new Gson().fromJson(json, type);
    }

    private static SearchvodActivity launch() {
        // setup() runs the activity through create, start, resume and becoming visible, so views
        // and first loads are in place.
        return Robolectric.buildActivity(SearchvodActivity.class).setup().get();
    }

    /** The word searched: results shown, the word saved as newest and leading the chips, every live page on it. */
    private static void assertSearched(SearchvodActivity a, String word) {
        assertEquals(View.VISIBLE, a.llResult.getVisibility());
        // Stored history is oldest first, so the searched word must be last there but first among
        // the chips.
        assertEquals(word, history().get(history().size() - 1));
        assertEquals(word, chips(a).get(0));
        assertEquals(word, currentPage(a).requireArguments().getString("keyword"));
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchContentListFg) assertEquals(word, f.requireArguments().getString("keyword"));
        }
    }

    private static SearchContentListFg currentPage(SearchvodActivity a) {
        // Pending fragment transactions run on the main looper. Idling it first makes the
        // ViewPager's current page exist, and getUserVisibleHint marks which page that is.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (SearchContentListFg) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchContentListFg && f.getUserVisibleHint()).findFirst().get();
    }

    private static List<String> history() {
        List<String> names = new ArrayList<>();
        for (XgloSearchHistoryEntity e : SearchHistoryManager.getInstance().getHistoryList()) names.add(e.getName());
        return names;
    }

    private static List<String> chips(SearchvodActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.flSearchHistory.getChildCount(); i++) names.add(((TextView) a.flSearchHistory.getChildAt(i)).getText().toString());
        return names;
    }

    private static List<String> rankTabs(SearchvodActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.tabHotRank.getTabCount(); i++) names.add(a.tabHotRank.getTabAt(i).getText().toString());
        return names;
    }

    private static List<View> rows(RecyclerView rv) {
        // A Robolectric RecyclerView has no children until it is measured and laid out. A fixed
        // 1080×1920 box creates them, so only the rows that fit that height are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    /** The texts of view id in a list's rows, in order. */
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // Each row must contain a TextView with this id; the cast fails otherwise.
        for (View row : rows(rv)) out.add(((TextView) row.findViewById(id)).getText().toString());
        return out;
    }
}
