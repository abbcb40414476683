/*
 * Runs the video search screen: a text box, suggestions that update as the user types, persisted
 * search-history chips, either a hot-word grid or hot-rank tabs, and a five-tab result pager.
 * Typing updates keyword and posts a ResultTask on mHandler after 100 ms, which calls
 * apiSearchSuggest and fills SuggestAdapter. Submitting happens through the button, the IME Search
 * key, a suggestion, a hot word or a history chip. Each path sets searchWord, records it with
 * addHistory and calls startSearch, which rebuilds the result fragments. The label on tvSearch
 * doubles as state: "取消" makes the button close the screen, and any other label makes it search.
 */
package androidx.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.adapter.PagerAdapter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quarevex.SearchContentListFg;
import com.quarevex.SearchHotRankFragment;
import com.google.android.material.tabs.TabLayout;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.SearchHotRankApi;
import com.http.api.SearchSuggestApi;
import com.http.api.WordsRecommendApi;
import com.http.apibean.BlockBean;
import com.http.apibean.OpenStatus;
import com.http.model.HttpData;
import com.other.AppUtils;
import com.other.xgltable.XgloSearchHistoryEntity;
import com.widget.ClearableEditText;
import com.widget.FlowLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.StringUtils;
import app.dialog.DialogFactory;
import app.player.db.SearchHistoryManager;
import app.ads.AdManager;
import app.ads.AppConfig;
import app.ads.CacheUtils;
import app.ads.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Two strings drive the screen: keyword is the live trimmed input used for suggestions and
 * highlighting, and searchWord is the last submitted term used for results. When they differ, the
 * text watcher switches from results back to suggestions.
 */
public class SearchvodActivity extends ParentActivity implements View.OnClickListener {

    public ClearableEditText etSearch;
    public TextView tvSearch;
    public FlowLayout flSearchHistory;
    public LinearLayout llHotSearch, llHotRank;
    public RecyclerView rvHotSearch, rvSuggest;
    public TabLayout  tabResult,tabHotRank;
    /**
     * Replaced in initData by the stored list. It is not emptied when history is cleared; only the
     * chips and the store are.
     */
    private List<XgloSearchHistoryEntity> historyEntityList = new ArrayList<>();
    /**
     * Inflated once in initData, with its cancel and confirm buttons routed to onClick, and reused
     * as the body of mDialogClearHistory.
     */
    private View dialogClearHistory;
    /**
     * Created lazily by clearHistoryDialog and then reused. onDestroy dismisses it and sets it to
     * null.
     */
    private Dialog mDialogClearHistory;
    public HotSearchAdapter hotSearchAdapter;
    public SuggestAdapter suggestAdapter;
    private PagerAdapter pagerAdapter;
    private LinearLayout.LayoutParams layoutParams;
    public LinearLayout llSuggest, llResult,llSearchHistory;
    public RelativeLayout rlAdContainer, rlSearchExtend, rlSearchHistory,rlSearchExtendEmpty;
    public ViewPager viewPagerResult, viewPagerHotRank;
    /**
     * The same list object is handed to pagerAdapter in initData and refilled by startSearch, so
     * it starts empty until the first search.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    /**
     * Holds the five fixed result-tab titles in tab order, filled once in initData.
     */
    private ArrayList<String> titleList = new ArrayList<>();

    /**
     * Built with the no-argument constructor on the UI thread during construction, so posted tasks
     * run on the main thread. onDestroy nulls it, which is why the text watcher checks for null.
     */
    private Handler mHandler = new Handler();

    /**
     * Always the trimmed current input. ResultTask reads it when it runs, so a delayed request
     * uses the latest text.
     */
    private String keyword = "";

    /**
     * Looks up the views and wires the suggestion list. It then builds only one hot section,
     * chosen by the SEARCHRANK module flag. tabHotRank and viewPagerHotRank are assigned only in
     * the rank branch, and rvHotSearch and hotSearchAdapter only in the other, so the unused pair
     * stays null.
     */
    private void initViews(){
        etSearch = findViewById(R.id.xgloetSearch);
        rlSearchHistory = findViewById(R.id.rlSearchHistory);
        flSearchHistory = findViewById(R.id.flSearchHistory);
        llSuggest = findViewById(R.id.llSuggest);
        llResult = findViewById(R.id.llResult);
        tabResult = findViewById(R.id.tabResult);
        tvSearch = findViewById(R.id.tvSearch);
        rlSearchExtend = findViewById(R.id.rlSearchExtend);
        llSearchHistory = findViewById(R.id.llSearchHistory);
        rlSearchExtendEmpty = findViewById(R.id.rlSearchExtendEmpty);
        rlAdContainer = findViewById(R.id.rlAdContainer);
        rvSuggest = findViewById(R.id.rvSuggest);
        viewPagerResult = findViewById(R.id.viewPagerResult);
        findViewById(R.id.tvDelete).setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        suggestAdapter =  new SuggestAdapter();
        rvSuggest.setLayoutManager(new LinearLayoutManager(this));
        suggestAdapter.bindToRecyclerView(rvSuggest);
        suggestAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SearchSuggestApi.Bean bean = (SearchSuggestApi.Bean) adapter.getData().get(position);
                // searchWord is assigned before setText so that the text watcher sees the new text
                // equal to searchWord and does not switch the results back to suggestions.
                searchWord = bean.getTitle();
                etSearch.setText(bean.getTitle());
                addHistory(searchWord);
                startSearch();
                KeyboardUtils.hideSoftInput(SearchvodActivity.this);
            }
        });
        llHotSearch = findViewById(R.id.llHotSearch);
        llHotRank = findViewById(R.id.llHotRank);
        if (AppConfig.INSTANCE.isModuleOpen(OpenStatus.SEARCHRANK)){
            llHotSearch.setVisibility(View.GONE);
            llHotRank.setVisibility(View.VISIBLE);
            tabHotRank = findViewById(R.id.tabHotRank);
            viewPagerHotRank = findViewById(R.id.viewPagerHotRank);
        }else{
            llHotSearch.setVisibility(View.VISIBLE);
            llHotRank.setVisibility(View.GONE);
            rvHotSearch = findViewById(R.id.rvHotSearch);

            hotSearchAdapter = new HotSearchAdapter();
            rvHotSearch.setLayoutManager(new GridLayoutManager(this, 2));
            hotSearchAdapter.bindToRecyclerView(rvHotSearch);
            hotSearchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    KeyboardUtils.hideSoftInput(SearchvodActivity.this);
                    WordsRecommendApi.Bean bean =  (WordsRecommendApi.Bean)adapter.getData().get(position);
                    // A vod_id of 0 means the word carries no video, so the title is searched as
                    // text. Any other id opens DataActivity for that video directly, but the title
                    // is still recorded in history and the edit text is left unchanged.
                    if (bean.getVod_id() == 0){
                        searchWord = bean.getTitle();
                        addHistory(searchWord);
                        startSearch();
                        KeyboardUtils.hideSoftInput(SearchvodActivity.this);
                    }else{
                        searchWord = bean.getTitle();
                        addHistory(searchWord);
                        DataActivity.invoke(SearchvodActivity.this, bean.getVod_id());
                    }
                }
            });
        }
    }

    /**
     * The term behind the current results. startSearch reads this field, not the edit text.
     */
    public String searchWord = "";

    /**
     * Used only in the suggestion callback's log line.
     */
    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        BarUtils.setStatusBarLightMode(this, true);
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.translucent));
        setContentView(R.layout.activity_search_video);
        initViews();
        initData();
    }

    public void initData() {
        dialogClearHistory = LayoutInflater.from(this).inflate(R.layout.dialog_search_history_clear, null, false);
        dialogClearHistory.findViewById(R.id.tvCancel).setOnClickListener(this);
        dialogClearHistory.findViewById(R.id.tvSure).setOnClickListener(this);
        // Reads the stored history once. An empty list hides the history block, and
        // showSearchHistory also sets up the shared chip layoutParams that later calls to
        // addHistory rely on.
        historyEntityList = SearchHistoryManager.getInstance().getHistoryList();
        if (historyEntityList.size() == 0){
            llSearchHistory.setVisibility(View.GONE);
        }
        showSearchHistory(historyEntityList);

        // Created before the text watcher is attached, because the watcher posts and cancels this
        // single instance.
        resultTask = new ResultTask();
        // Follows the same flag as initViews, so each loader only touches the views that branch
        // created.
        if (AppConfig.INSTANCE.isModuleOpen(OpenStatus.SEARCHRANK)){
            apiHotRank();
        }else{
            showHotWords();
        }

        AdManager.INSTANCE.showFeedAd(this, rlAdContainer, "6");
        // Adds the five result tabs in a fixed order: index 0 "全部", 1 "电视剧", 2 "电影", 3 "综艺", 4
        // "动漫". startSearch builds its fragments in this tab order.
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                tabResult.addTab(tabResult.newTab().setText("全部"));
                titleList.add("全部");
            } else if (i == 1) {
                tabResult.addTab(tabResult.newTab().setText("电视剧"));
                titleList.add("电视剧");
            } else if (i == 2) {
                tabResult.addTab(tabResult.newTab().setText("电影"));
                titleList.add("电影");
            } else if (i == 3) {
                tabResult.addTab(tabResult.newTab().setText("综艺"));
                titleList.add("综艺");
            } else if (i == 4) {
                tabResult.addTab(tabResult.newTab().setText("动漫"));
                titleList.add("动漫");
            }
        }
        tabResult.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The pager adapter first receives the still-empty fragmentList. startSearch later refills
        // that list and sets the adapter again.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        tabResult.setupWithViewPager(viewPagerResult);
        pagerAdapter.setFragments(fragmentList);
        pagerAdapter.setTitles(titleList);
        viewPagerResult.setAdapter(pagerAdapter);
        KeyboardUtils.showSoftInput(etSearch);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If the label is not "取消", the button's search branch runs with the typed text.
                // If it is "取消" (the text is empty or unchanged from searchWord), startSearch
                // reruns with the existing searchWord. In both cases the key event is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!tvSearch.getText().equals("取消")) {
                        tvSearch.performClick();
                    } else {
                        startSearch();
                    }
                    //隐藏虚拟键盘
                    KeyboardUtils.hideSoftInput(SearchvodActivity.this);
                    return true;
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The input "  abc " becomes keyword "abc". If it is not the submitted searchWord,
                // the results pane is hidden and suggestions are shown.
                keyword = s.toString().trim();
                if (!searchWord.equals(keyword)) {
                    llResult.setVisibility(View.GONE);
                    llSuggest.setVisibility(View.VISIBLE);
                }
                if (!StringUtils.isEmpty(keyword)) {
                    // The results pane stays visible only when the text still equals searchWord,
                    // so the label reads "取消". Otherwise it reads "搜索" and the button will submit.
                    if (llResult.getVisibility() == View.VISIBLE)
                        tvSearch.setText("取消");
                    else
                        tvSearch.setText("搜索");
                    if (mHandler != null) {
                        rlSearchExtend.setVisibility(View.VISIBLE);
                        llSearchHistory.setVisibility(View.VISIBLE);
                        // Debounce: any pending request is cancelled before a new one is posted
                        // 100 ms later. Typing "a", "b", "c" within 100 ms of each other sends one
                        // request, for "abc".
                        mHandler.removeCallbacks(resultTask);
                        mHandler.postDelayed(resultTask, 100);
                    }
                } else {
                    // Empty input turns the button into exit and hides suggestions. No request is
                    // sent.
                    tvSearch.setText("取消");
                    rlSearchExtend.setVisibility(View.GONE);
                    llSearchHistory.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private ResultTask resultTask;

    /**
     * A single reused instance, so that removeCallbacks in the text watcher can cancel the pending
     * run.
     */
    public class ResultTask implements Runnable {
        @Override
        public void run() {
            apiSearchSuggest();
        }
    }

    /**
     * Highlights the current keyword at bind time, which may be newer than the keyword the rows
     * were fetched for.
     */
    public class SuggestAdapter extends BaseQuickAdapter<SearchSuggestApi.Bean, BaseViewHolder>{

        public SuggestAdapter() {
            super(R.layout.item_search_extend_list);
        }

        @Override
        public void convert(BaseViewHolder helper, SearchSuggestApi.Bean bean) {
            ((TextView) helper.getView(R.id.tvSuggestName)).setText(AppUtils.highlightKeyword(bean.getTitle(), keyword));
        }
    }

    /**
     * Two-column hot-word cells. "热" is tested before "新", so a mark containing both gets the hot
     * icon; a mark with neither gets the recommend icon. The icon is set as the right compound
     * drawable.
     */
    public class HotSearchAdapter extends BaseQuickAdapter<WordsRecommendApi.Bean, BaseViewHolder> {

        public HotSearchAdapter(){
            super(R.layout.item_home_search_hot_search);
        }

        @Override
        public void convert(BaseViewHolder helper, WordsRecommendApi.Bean item) {
            TextView tvName = helper.getView(R.id.tvName);
            Drawable drawable;
            if (item.getMark().contains("热"))
                drawable = ContextCompat.getDrawable(BaseApplication.getInstance(), R.mipmap.icon_search_hot);
            else if (item.getMark().contains("新"))
                drawable = ContextCompat.getDrawable(BaseApplication.getInstance(), R.mipmap.icon_search_new);
            else
                drawable = ContextCompat.getDrawable(BaseApplication.getInstance(), R.mipmap.icon_search_recommd);
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            tvName.setText(item.getTitle());
            helper.setText(R.id.tvDes, item.getWord());
        }
    }

    /**
     * Stamps the entry with the current time and passes add=true so that xgloaddItemHistory
     * persists it as well as showing a chip.
     */
    public void addHistory(String word){
        XgloSearchHistoryEntity history = new XgloSearchHistoryEntity();
        history.setTime(System.currentTimeMillis());
        history.setName(word);
        xgloaddItemHistory(history,true);
    }

    /**
     * Dismissing the dialog here keeps its window from outliving the activity. Removing all
     * callbacks drops any pending suggestion request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDialogClearHistory != null) {
            mDialogClearHistory.dismiss();
            mDialogClearHistory = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Switches to the results pane and builds five new SearchContentListFg instances for
     * searchWord. The types are passed as 0, 2, 1, 3, 4, so the "电视剧" tab at index 1 gets type 2
     * and the "电影" tab gets type 1. The adapter is set again so the pager picks up the new list.
     */
    private void startSearch() {
        llSuggest.setVisibility(View.GONE);
        llResult.setVisibility(View.VISIBLE);
        tvSearch.setText("取消");
        pagerAdapter.bindViewPager(viewPagerResult);
        fragmentList.clear();
        fragmentList.add(SearchContentListFg.newInstance(0, searchWord));
        fragmentList.add(SearchContentListFg.newInstance(2, searchWord));
        fragmentList.add(SearchContentListFg.newInstance(1, searchWord));
        fragmentList.add(SearchContentListFg.newInstance(3, searchWord));
        fragmentList.add(SearchContentListFg.newInstance(4, searchWord));
        pagerAdapter.setFragments(fragmentList);
        viewPagerResult.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View view) {
        // Handles the search button, the history delete button and the two buttons inside the
        // clear-history dialog.
        int vId = view.getId();
        if (vId == tvSearch.getId()) {
            // The label "取消" means exit, and any other label means search with the typed text.
            // Text that is empty once trimmed does nothing here.
            if (tvSearch.getText().toString().equals("取消")) {
                finish();
            } else {
                String input = etSearch.getText().toString().trim();
                if (!StringUtils.isEmpty(input)) {
                    searchWord = input;
                    KeyboardUtils.hideSoftInput(SearchvodActivity.this);
                    addHistory(input); //记录搜索历史
                    startSearch();     //立即搜索
                }
            }
        } else if (vId == R.id.tvDelete) {
            //删除按钮
            if (historyEntityList != null)
                clearHistoryDialog(true);
        } else if (vId == R.id.tvCancel) {
            if (mDialogClearHistory != null)
                mDialogClearHistory.dismiss();
        } else if (vId == R.id.tvSure) {
            // Confirm clears the chips and the stored history, then hides the history block and
            // closes the dialog.
            llSearchHistory.setVisibility(View.GONE);
            flSearchHistory.removeAllViews();
            SearchHistoryManager.getInstance().clearHistory();
            if (mDialogClearHistory != null)
                mDialogClearHistory.dismiss();
        }
    }

    /**
     * Sends the current keyword. On a successful response, a non-empty list is shown in place of
     * the old one, and an empty or null list shows the empty view. Both cases hide the history
     * block. A response that is not marked successful changes nothing.
     */
    private void apiSearchSuggest() {
        EasyHttp.post(this)
                .api(new SearchSuggestApi().setParams(keyword))
                .request(new HttpCallbackProxy<HttpData<List<SearchSuggestApi.Bean>>>(this) {
                    @Override
                    public void onHttpSuccess(HttpData<List<SearchSuggestApi.Bean>> data) {
                        if (data.isRequestSuccess()){
                            List<SearchSuggestApi.Bean> result = data.getResult();
                            if (result != null && result.size() > 0) {
                                Logger.info("=========>>> 当前线程是否主线程 " + isInMainThread());
                                rlSearchExtend.setVisibility(View.VISIBLE);
                                rlSearchExtendEmpty.setVisibility(View.GONE);
                                suggestAdapter.replaceData(result);
                            } else {
                                // An empty result shows the empty view over no rows, so the
                                // previous keyword's suggestions are gone.
                                rlSearchExtendEmpty.setVisibility(View.VISIBLE);
                                suggestAdapter.replaceData(new ArrayList<>());
                            }
                            llSearchHistory.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Cache first: stored blocks are rendered at once. The network result is then only saved to
     * the cache, and it is rendered only when nothing was cached, so fresh data appears on the
     * next visit. With both paths, loadHotRank runs at most once per call.
     */
    private void apiHotRank(){
        List<BlockBean> blockList = CacheUtils
                .loadBlockList(BaseApplication.getInstance(), BlockBean.class);
        boolean hotCache = false;
        if (blockList.size()  > 0){
            hotCache = true;
        }
        if (hotCache){
            loadHotRank(blockList);
        }
        // A final copy so that the anonymous callback can read it.
        final boolean hotRankCache = hotCache;
        EasyHttp.post(this)
                .api(new SearchHotRankApi())
                .request(new HttpCallbackProxy<HttpData<List<BlockBean>>>(this) {
                    @Override
                    public void onHttpSuccess(HttpData<List<BlockBean>> data) {
                        if (data.isRequestSuccess()) {
                            List<BlockBean> result = data.getResult();
                            if (result != null && result.size() > 0) {
                                if (!hotRankCache)
                                    loadHotRank(result);
                                CacheUtils.saveBlockList(SearchvodActivity.this, result);
                            }
                        }
                    }
                });
    }

    /**
     * Builds one tab, one title and one SearchHotRankFragment per block, in list order. Tabs are
     * appended to tabHotRank, which is only assigned in the SEARCHRANK branch of initViews where
     * this path runs.
     */
    public void loadHotRank(List<BlockBean> blockBeans){
        ArrayList<String> mTitleList = new ArrayList<>();
        ArrayList<Fragment> mFragments = new ArrayList<>();

        for (int i = 0 ; i < blockBeans.size(); i++) {
            tabHotRank.addTab(tabHotRank.newTab().setText(blockBeans.get(i).getBlock_name()));
            mTitleList.add(blockBeans.get(i).getBlock_name());
            mFragments.add(new SearchHotRankFragment(this,blockBeans.get(i).getVod_list()));
        }
        tabHotRank.setTabMode(TabLayout.MODE_SCROLLABLE);
        PagerAdapter pagerHotAdapter = new PagerAdapter(getSupportFragmentManager());
        tabHotRank.setupWithViewPager(viewPagerHotRank);
        pagerHotAdapter.setFragments(mFragments);
        pagerHotAdapter.setTitles(mTitleList);
        viewPagerHotRank.setAdapter(pagerHotAdapter);
    }
    
    /**
     * Reads only the cached word list and sends no request. An empty cache leaves the grid empty.
     */
    public void showHotWords(){
        List<WordsRecommendApi.Bean> wordsLists = CacheUtils
                .loadWordsList(BaseApplication.getInstance(), WordsRecommendApi.Bean.class);
        if (wordsLists.size() > 0){
            hotSearchAdapter.replaceData(wordsLists);
        }
    }

    /**
     * Builds one layoutParams with 10-pixel margins, shared by every chip added later, then
     * rebuilds the chips from the list with add=false so nothing is saved again.
     */
    public void showSearchHistory(List<XgloSearchHistoryEntity> list) {
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        flSearchHistory.removeAllViews();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                xgloaddItemHistory(list.get(i),false);
            }
        }
    }

    //添加搜索历史记录view
    public void xgloaddItemHistory(XgloSearchHistoryEntity entity,boolean add) {
        // Duplicates are checked only against the first chip. Searching "A" twice in a row stores
        // and shows it once, but "A", "B", "A" shows A, B, A. A skipped entry is also not saved.
        if (flSearchHistory.getChildCount() > 0){
            String noteContent = ((TextView) flSearchHistory.getChildAt(0).findViewById(R.id.tvName)).getText().toString();
            if (noteContent.equals(entity.getName())){
                return;
            }
        }
        if (add){
            // A returned id of 0 is only logged; the chip is still added.
            long id = SearchHistoryManager.getInstance().saveHistory(entity);
            if (id == 0){
               Logger.info("========>>>. return ");
            }
        }

        llSearchHistory.setVisibility(View.VISIBLE);
        View item = LayoutInflater.from(this).inflate(R.layout.item_history_search, flSearchHistory, false);
        TextView tvName = item.findViewById(R.id.tvName);
        tvName.setText(entity.getName());
        // Tapping a chip searches its name again and records it again, so a chip that is not first
        // gets a new copy at the front.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText(entity.getName());
                searchWord = entity.getName();
                KeyboardUtils.hideSoftInput(SearchvodActivity.this);
                addHistory(searchWord);
                startSearch();
            }
        });
        // New chips always go to index 0, so the newest entry leads. In showSearchHistory the last
        // list element therefore ends up first.
        flSearchHistory.addView(tvName, 0, layoutParams);
        // Caps the row at ten chips. With ten shown, a new chip makes eleven, and the one at index
        // 10, the oldest, is removed. Only the displayed chips are capped.
        if (flSearchHistory.getChildCount() == 11){
            flSearchHistory.removeViewAt(10);
        }
    }

    /**
     * 清理历史记录由用户控制
     */
    public void clearHistoryDialog(boolean isShow) {
        // true shows the dialog, creating it from dialogClearHistory on first use. false only
        // dismisses an existing dialog.
        if (isShow) {
            if (mDialogClearHistory == null)
                mDialogClearHistory = DialogFactory.createBottomDialog(
                        this, dialogClearHistory, true);
            mDialogClearHistory.show();
        } else {
            if (mDialogClearHistory != null)
                mDialogClearHistory.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        KeyboardUtils.hideSoftInput(this);
    }

}
