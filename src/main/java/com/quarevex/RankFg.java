/*
 * Shows the ranking tab: cached ranking blocks are shown at once, then RankApi is requested. Each
 * block becomes one tab holding a RankNewItemFg page, with a MagicIndicator title strip bound to
 * the ViewPager. Loading and empty panels switch depending on whether any blocks are on screen,
 * and a retry button re-requests. Hot search words come from the cache, or from the network when
 * none are cached, and rotate in an UpView. Tapping the search bar opens the currently shown
 * word's item.
 */
package com.quarevex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.DataActivity;
import androidx.activity.SearchvodActivity;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.adapter.PagerAdapter;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.RankApi;
import com.http.api.WordsRecommendApi;
import com.http.apibean.BlockBean;
import com.http.model.HttpData;
import app.ads.ActionThrottle;
import com.widget.ScaleTransitionPagerTitleView;
import com.widget.UpView;

import com.blankj.utilcode.util.GsonUtils;
import app.ads.Logger;
import app.ads.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class RankFg extends BaseFg {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_rank_new;
    }

    public ImageView ivLoading;
    public RelativeLayout rlEmpty;
    public RelativeLayout rlLoading;
    public RelativeLayout xglorlSearch;
    public ViewPager xgloviewPager;
    public MagicIndicator xglomagicIndicator;
    /**
     * Blocks currently shown. It is the same list object returned by the cache, and apiRank
     * appends network results to it in place.
     */
    public List<BlockBean> xglodata;
    public UpView xgloupView;

    /**
     * Binds views and listeners, then starts both loads. It runs from onViewCreated, so it repeats
     * each time the view is recreated.
     */
    public void initViews(View rootView) {
        xglorlSearch = rootView.findViewById(R.id.xglorlSearch);
        xgloupView = rootView.findViewById(R.id.xgloupView);

        ivLoading = rootView.findViewById(R.id.ivLoading);
        // Glide plays the loading animation into ivLoading.
        Glide.with(this).load(R.mipmap.zz_gif_loading_1).into(ivLoading);
        rlEmpty = rootView.findViewById(R.id.rlEmpty);
        rlLoading = rootView.findViewById(R.id.rlLoading);
        xgloviewPager = rootView.findViewById(R.id.xgloviewPager);
        xglomagicIndicator = rootView.findViewById(R.id.xglomagicIndicator);
        rootView.findViewById(R.id.btRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is refused with a toast when offline, and ignored while ActionThrottle
                // reports a recent action. Otherwise it swaps the empty panel for the loading
                // panel.
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort("网络不可用，请检查网络");
                    return;
                }

                if (ActionThrottle.isThrottled()) {
                    return;
                }
                rlEmpty.setVisibility(View.GONE);
                rlLoading.setVisibility(View.VISIBLE);
                apiRank();
            }
        });
        xglorlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With hot words present, the tag of the TextView currently displayed is the Bean
                // set in loadHotWords, and its vod_id opens the detail screen. With no words, the
                // plain search screen opens.
                if (xgloupView.getChildCount() > 0) {
                    TextView tv = ((TextView) xgloupView.getChildAt(xgloupView.getDisplayedChild()));
                    WordsRecommendApi.Bean bean = (WordsRecommendApi.Bean) tv.getTag();
                    DataActivity.invoke(getContext(), bean.getVod_id());
                } else {
                    startActivity(new Intent(getActivity(), SearchvodActivity.class));
                }
            }
        });
        xgloupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchvodActivity.class));
            }
        });
        // Ranking and hot words load independently. Neither waits for the other.
        xgloapiLoadRankData();
        xgloapiSearchWords();
    }

    private PagerAdapter xglopagerAdapter = null;
    /**
     * These lists feed both the pager adapter and the title strip's adapter.
     */
    private ArrayList<Fragment> xglofragmentList = new ArrayList<Fragment>();
    private ArrayList<String> xglotitleList = new ArrayList<String>();

    public void initData() {

        // The title and fragment lists are rebuilt from xglodata, so a recreated view gets each tab
        // once. apiRank calls this only while xglodata is empty, so network data never rebuilds tabs
        // already built from the cache.
        xglotitleList.clear();
        xglofragmentList.clear();
        for (int i = 0; i < xglodata.size(); i++) {
            xglotitleList.add(xglodata.get(i).getBlock_name());
            xglofragmentList.add(RankNewItemFg.newInstance(i, xglodata.get(i).getBlock_id(), xglodata.get(i).getBlock_name()));
        }

        // A new adapter on the child fragment manager is built on every call.
        xglopagerAdapter = new PagerAdapter(getChildFragmentManager(), this);
        xgloviewPager.setAdapter(xglopagerAdapter);
        // The offscreen limit equals the tab count, so every tab's page stays alive once created.
        xgloviewPager.setOffscreenPageLimit(xglodata.size());
        // Must come after the title list is filled, because the navigator reads its count and
        // titles from xglotitleList.
        initMagicIndicator();
        xglopagerAdapter.setFragments(xglofragmentList);
        xglopagerAdapter.setTitles(xglotitleList);
        xglopagerAdapter.notifyDataSetChanged();
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Count comes from the title list, so it is one title per block.
                return xglotitleList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 6));
                indicator.setLineWidth(UIUtil.dip2px(context, 10));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResourceColor(R.color.colorPrimary));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ScaleTransitionPagerTitleView scaleTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                scaleTransitionPagerTitleView.setText(xglotitleList.get(index));
                scaleTransitionPagerTitleView.setTextSize(18);
                scaleTransitionPagerTitleView.setNormalColor(getResourceColor(R.color.common_h1));
                scaleTransitionPagerTitleView.setSelectedColor(getResourceColor(R.color.common_h0));
                // Tapping a title moves the pager to that index. bind below keeps the indicator in
                // step when the user swipes.
                scaleTransitionPagerTitleView.setOnClickListener(v -> selectItem(index, v));
                return scaleTransitionPagerTitleView;
            }

            private void selectItem(int index, View v) {
                xgloviewPager.setCurrentItem(index);
            }
        });
        xglomagicIndicator.setNavigator(commonNavigator);
        // Links the pager's scroll and selection callbacks to the indicator.
        ViewPagerHelper.bind(xglomagicIndicator, xgloviewPager);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    //先显示缓存的排行数据，再请求接口
    public void xgloapiLoadRankData() {
        // Empty cache leaves the loading panel showing until apiRank answers. Non-empty cache
        // builds the tabs at once.
        List<BlockBean> cached = CacheUtils.getRankBlocks(BaseApplication.getInstance(), BlockBean.class);
        xglodata = cached;
        if (cached.size() > 0) {
            rlLoading.setVisibility(View.GONE);
            rlEmpty.setVisibility(View.GONE);
            initData();
        }
        // Always requested, even with cached data, so that a fresh copy reaches the cache.
        apiRank();
    }

    private void apiRank() {
        EasyHttp.post(this).api(new RankApi()).request(new HttpCallbackProxy<HttpData<List<BlockBean>>>(this) {
            @Override
            public void onHttpFail(Throwable t) {
                super.onHttpFail(t);
                Logger.info("==========>>>> apiRank " + t.getMessage());
                rlLoading.setVisibility(View.GONE);
                // Empty panel appears only when nothing is on screen. Cached tabs stay visible
                // after a failure.
                if (xglodata.size() == 0) {
                    rlEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHttpSuccess(HttpData<List<BlockBean>> result) {
                Logger.info("==========>>>> apiRank " + GsonUtils.toJson(result.getResult()));
                // A successful non-empty result always overwrites the cache. Tabs are built only
                // when none are shown, so fresh data already shown from the cache appears on a
                // later visit.
                if (result.isRequestSuccess() && result.getResult().size() > 0) {
                    CacheUtils.saveRankBlocks(BaseApplication.getInstance(), result.getResult());
                    if (xglodata.size() == 0) {
                        rlLoading.setVisibility(View.GONE);
                        rlEmpty.setVisibility(View.GONE);
                        xglodata.addAll(result.getResult());
                        initData();
                    }
                } else {
                    // Failed or empty results are treated like a network failure.
                    rlLoading.setVisibility(View.GONE);
                    if (xglodata.size() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public void xgloapiSearchWords() {

        List<WordsRecommendApi.Bean> cached = CacheUtils.getHotWords(BaseApplication.getInstance(), WordsRecommendApi.Bean.class);

        // Non-empty cached words are used as they are, and no request is made.
        if (cached.size() > 0) {
            loadHotWords(cached);
        } else {
            EasyHttp.post(this).api(new WordsRecommendApi()).request(new HttpCallbackProxy<HttpData<List<WordsRecommendApi.Bean>>>(this) {
                @Override
                public void onHttpSuccess(HttpData<List<WordsRecommendApi.Bean>> result) {
                    if (result.isRequestSuccess()) {
                        CacheUtils.saveHotWords(BaseApplication.getInstance(), result.getResult());
                        if (cached.size() == 0) {
                            loadHotWords(result.getResult());
                        }
                    }
                }
            });
        }
    }

    private void loadHotWords(List<WordsRecommendApi.Bean> data) {
        List<View> list = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            // Each word is a separate inflated TextView. It is inflated without a parent and later
            // added by UpView.
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.it_hot_word, null);
            tv.setText(data.get(i).getTitle());
            // Tagging the Bean lets the search bar click recover the displayed word's vod_id.
            tv.setTag(data.get(i));
            list.add(tv);
        }
        // Replaces whatever views the UpView held with the new set.
        xgloupView.setViews(list);
    }


}
