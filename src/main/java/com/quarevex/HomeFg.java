/*
 * Builds the home screen: an optional search bar with rotating hot words, plus a swipeable row of
 * channel pages with a tab strip above it. On view creation, hot words are shown from the local
 * cache and refreshed from the server, while the channel list is requested separately. A
 * successful channel response fills the shared channelList, which both the page adapter and the
 * tab strip then read by index. A failed or empty response shows a no-network panel whose button
 * repeats the channel request.
 */
package com.quarevex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.DataActivity;
import androidx.activity.DownloadStatusActivity;
import androidx.activity.SearchvodActivity;
import androidx.activity.ViewhistoryActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.tianyi.medicine.xy.R;

import app.ads.AdManager;
import app.ads.AppConfig;
import app.ads.CacheUtils;

import com.BaseApplication;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.ChannelApi;
import com.http.api.WordsRecommendApi;
import com.http.apibean.NavConf;
import com.http.apibean.OpenStatus;
import com.http.model.HttpData;
import com.widget.ScaleTransitionPagerTitleView;
import com.widget.UpView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;

/**
 * One click handler serves every top-bar icon and the hot-word view, and onClick tells them apart
 * by view id.
 */
public class HomeFg extends BaseFg implements View.OnClickListener {
    public LinearLayout layoutTop;
    public UpView xgloupView;
    public RelativeLayout rlHomeFg;
    public static boolean updateHomeHistory = false;
    /**
     * Stays null until the first successful channel response, and each later success replaces it;
     * ChannelPagerAdapter reads it on every call, so it must be set before an adapter is attached.
     */
    public List<NavConf> channelList;
    public ViewPager xgloviewPager;

    @Override
    public int getLayoutId() {
        return R.layout.fg_home;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Top-bar listeners are attached only when the search module is open. If it is closed,
     * xgloupView stays null, which is why loadHotWords checks it before use.
     */
    private void initView(View view) {


        if (AppConfig.INSTANCE.isModuleOpen(OpenStatus.SEARCH)){
            view.findViewById(R.id.xgloivHomeSearch).setOnClickListener(this);
            xgloupView = view.findViewById(R.id.xgloupView);
            xgloupView.setOnClickListener(this);
            // Ad slot "15" decides whether the shop icon is clickable or removed from the layout;
            // the same id is passed to showFeedAd when it is tapped.
            if (AppConfig.INSTANCE.hasAd("15")){
                view.findViewById(R.id.ivInsertShop).setOnClickListener(this);
            }else {
                view.findViewById(R.id.ivInsertShop).setVisibility(View.GONE);
            }

            view.findViewById(R.id.xgloivDownload).setOnClickListener(this);
            view.findViewById(R.id.xgloivHomeHistory).setOnClickListener(this);
        }else {
            layoutTop = view.findViewById(R.id.layoutTop);
            layoutTop.setVisibility(View.GONE);
        }

        rlHomeFg = view.findViewById(R.id.rlHomeFg);
        xgloviewPager = view.findViewById(R.id.xgloHomeviewPager);
        // The retry button checks connectivity first, so tapping it offline only shows a toast and
        // leaves the no-network panel as it is.
        view.findViewById(R.id.xglotvbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort("网络不可用，请检查网络");
                    return;
                }
                apiChannel(view);
            }
        });

        // Both requests start together and fill different views, so neither waits for the other.
        xgloapiSearchWords();
        apiChannel(view);

    }


    /**
     * Each word gets its own inflated TextView, and the view keeps its bean as a tag so a later
     * click can recover the vod id from the displayed child.
     */
    private void loadHotWords(List<WordsRecommendApi.Bean> list) {
        if (xgloupView != null) {
            List<View> views = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.it_hot_word, null);
                tv.setText(list.get(i).getTitle());
                tv.setTag(list.get(i));
                views.add(tv);
            }
            xgloupView.setViews(views);
        }
    }

    /**
     * Builds a new HomeItemFg for each page. The channel is passed as arguments so the page can be
     * rebuilt from its Bundle, because a state adapter may destroy and re-create pages.
     */
    public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        public ChannelPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            // A behavior of 0 selects the library's default mode, where off-screen pages get
            // user-visible hints rather than lifecycle limits.
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return channelList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new HomeItemFg();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            // Position, id and name are read from channelList at the same index the tab strip
            // uses, so tab n always opens page n.
            bundle.putInt("channel_id", channelList.get(position).getNav_id());
            bundle.putString("channel_name", channelList.get(position).getNav_name());
            fragment.setArguments(bundle);
            return fragment;
        }
    }


    /**
     * Can be called again from the retry button. Each success attaches a fresh adapter and
     * navigator, so pages and tabs from an earlier list are replaced rather than merged.
     */
    public void apiChannel(View view) {
        EasyHttp.post(this)
                .api(new ChannelApi())
                .request(new HttpCallbackProxy<HttpData<List<NavConf>>>(this) {
                    @Override
                    public void onHttpSuccess(HttpData<List<NavConf>> data) {
                        // A response whose success flag is false leaves the pager, the tabs and
                        // the no-network panel unchanged.
                        if (data.isRequestSuccess()) {
                            channelList = data.getResult();
                            xgloviewPager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(), 0));
                            // The limit is set to the channel count so that every page stays
                            // alive. For example, with 6 channels, moving between any two tabs
                            // never recreates a page.
                            xgloviewPager.setOffscreenPageLimit(channelList.size());
                            initMagicIndicator(channelList, view);
                            // An empty result is handled like a failure, so the panel appears, for
                            // example when the server returns 0 channels.
                            if (channelList.size() == 0) {
                                view.findViewById(R.id.xglonoNetLayout).setVisibility(View.VISIBLE);// 数据为空
                            } else {
                                view.findViewById(R.id.xglonoNetLayout).setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        view.findViewById(R.id.xglonoNetLayout).setVisibility(View.VISIBLE);// 失败
                    }
                });
    }


    /**
     * The navigator is rebuilt on every call. Titles and click targets use the list passed in,
     * which is the same list the adapter reads.
     */
    private void initMagicIndicator(List<NavConf> channels, View view) {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return channels.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                BezierPagerIndicator indicator = new BezierPagerIndicator(context);
                // The Bezier indicator cycles through these five colors as the selection moves
                // between tabs.
                indicator.setColors(Color.parseColor("#ff4a42"), Color.parseColor("#fcde64"), Color.parseColor("#73e8f4"), Color.parseColor("#76b0ff"), Color.parseColor("#c683fe"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setText(channels.get(index).getNav_name());
                titleView.setTextSize(20);
                titleView.setNormalColor(getResourceColor(R.color.common_h1));
                titleView.setSelectedColor(getResourceColor(R.color.common_h0));
                // Tapping a title only moves the pager. The bind call below then keeps the
                // indicator in step with both taps and swipes.
                titleView.setOnClickListener(v -> selectPage(index,v));
                return titleView;
            }

            private void selectPage(int index,View v) {
                xgloviewPager.setCurrentItem(index);
            }
        });
        MagicIndicator magicIndicator = view.findViewById(R.id.magicIndicator);
        magicIndicator.setNavigator(commonNavigator);
        // Must come after setNavigator, because bind forwards the pager's scroll and selection
        // events to the indicator's current navigator.
        ViewPagerHelper.bind(magicIndicator, xgloviewPager);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivInsertShop:
                AdManager.INSTANCE.showFeedAd(getActivity(),rlHomeFg,"15");
                break;
            case R.id.xgloivHomeHistory:
                /* 历史 */
                startActivity(new Intent(getActivity(), ViewhistoryActivity.class));
                break;
            case R.id.xgloivHomeSearch:
                // Opens the detail screen for the word currently shown in the rotator, found from
                // its child index. With no words loaded, it falls back to the search screen.
                if (xgloupView.getChildCount() > 0) {
                    TextView wordView = (TextView) xgloupView.getChildAt(xgloupView.getDisplayedChild());
                    WordsRecommendApi.Bean bean = (WordsRecommendApi.Bean) wordView.getTag();
                    DataActivity.invoke(getContext(), bean.getVod_id());
                } else {
                    startActivity(new Intent(getActivity(), SearchvodActivity.class));
                }

                break;
            case R.id.xgloupView:
                startActivity(new Intent(getActivity(), SearchvodActivity.class));
                break;
            case R.id.xgloivDownload:
                startActivity(new Intent(getActivity(), DownloadStatusActivity.class));
                break;

        }
    }

    public void xgloapiSearchWords() {
        // The cache is read synchronously, so words saved by an earlier run appear before the
        // network request returns.
        List<WordsRecommendApi.Bean> words = CacheUtils.getCachedList(BaseApplication.getInstance(), WordsRecommendApi.Bean.class);
        if (words.size() > 0) {
            loadHotWords(words);
        }

        EasyHttp.post(this)
                .api(new WordsRecommendApi())
                .request(new HttpCallbackProxy<HttpData<List<WordsRecommendApi.Bean>>>(this) {
                    @Override
                    public void onHttpSuccess(HttpData<List<WordsRecommendApi.Bean>> data) {
                        if (data.isRequestSuccess()) {
                            CacheUtils.saveList(BaseApplication.getInstance(), data.getResult());
                            // words is the cached list captured before the request was sent. For
                            // example, if the cache held 3 words, they stay on screen and the
                            // fresh list is only saved for the next launch; if the cache was
                            // empty, the fresh list is shown at once.
                            if (words.size() == 0) {
                                loadHotWords(data.getResult());
                            }
                        }
                    }
                });



    }
}
