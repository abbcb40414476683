/*
 * Shows one channel's ranked video list in a pull-to-refresh, load-more list, with an optional
 * feed ad row. The tab at position 0 loads as soon as lazyLoad runs, and any other tab loads the
 * first time it becomes visible. Every load goes through loadData. On refresh, loadData first
 * shows the cached rows for the channel, then posts a paged request. The response either replaces
 * or extends the adapter's rows, and a first page rewrites the cache. The page, channelId and
 * hasLocalData fields are shared between loadData and its HTTP callbacks.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.DataActivity;
import androidx.activity.HomeActivity;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.BlockApi;
import com.http.apibean.HomeResultEntity;
import com.http.apibean.VideoEntity;
import com.http.model.HttpData;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ads.ActionThrottle;
import app.ads.AdManager;
import app.ads.AppConfig;
import app.ads.CacheUtils;
import app.ads.ImageLoader;
import app.ads.Logger;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

/**
 * The lifecycle hooks getLayoutId, initView and lazyLoad come from LazyLoadFragment, as do the
 * rootView and isLoaded fields used below.
 */
public class RankNewItemFg extends LazyLoadFragment {

    /**
     * Created in initView, so any call to loadData before then would dereference null.
     */
    public RankAdapter adapter = null;
    /**
     * Tab index taken from the arguments in lazyLoad; 0 means load eagerly, any other value waits
     * for visibility.
     */
    public int position = 0;
    public int channelId = 0;
    /**
     * Next page to request, starting at 1; it is reset to 1 on refresh and incremented only after
     * a successful response.
     */
    public int page = 1;
    public SmartRefreshLayout refreshLayout;
    /**
     * Initial backing list handed to the adapter; later loads pass new lists to replaceData.
     */
    public List<HomeResultEntity> items = new ArrayList<>();
    /**
     * True only while the current refresh has already shown cached rows, which suppresses the
     * loading dialog.
     */
    public boolean hasLocalData = false;
    public View noNetView;

    @Override
    public int getLayoutId() {
        return R.layout.fg_home_item;
    }

    /**
     * Factory that passes the tab index, channel id and name through the argument bundle so they
     * survive fragment recreation.
     */
    public static RankNewItemFg newInstance(int position, int pid, String name) {
        RankNewItemFg fragment = new RankNewItemFg();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("channel_id", pid);
        args.putString("channel_name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void initView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.xglorecyclerView);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RankAdapter(items);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        refreshLayout = rootView.findViewById(R.id.xglosrlayout);
        // One listener serves both gestures: a refresh restarts from page 1, and a load-more
        // fetches the current page value.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadData(true);
                // Re-enabled here because a short page switches load-more off in onHttpSuccess.
                RankNewItemFg.this.refreshLayout.setEnableLoadMore(true);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadData(false);
            }
        });
        refreshLayout.setEnableLoadMore(true);
        // Inflated once with no parent and reused as the adapter's empty view whenever a request
        // fails on an empty list.
        noNetView = LayoutInflater.from(getActivity()).inflate(R.layout.vw_no_net, null);
        noNetView.findViewById(R.id.xglotvbutton).setOnClickListener(v -> onRetryClick(v));
    }

    /**
     * Rapid repeat taps are dropped by ActionThrottle, and ad rows have no video to open.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (ActionThrottle.isThrottled()) {
            return;
        }
        HomeResultEntity bean = (HomeResultEntity) adapter.getItem(position);
        if (bean.getItemType() != HomeResultEntity.ITEM_AD_INFO) {
            DataActivity.invoke(getActivity(), bean.getVideo().getVod_id());
        }
    }

    /**
     * Runs on every refresh and every load-more. hasLocalData is reset first because the loading
     * dialog check below reads it.
     */
    public final void loadData(boolean isRefresh) {
        hasLocalData = false;
        if (isRefresh) {
            page = 1;
            // For example, with 5 cached videos and ad slot "5" enabled, the screen shows video,
            // video, ad, video, video, video before the network answers.
            List<HomeResultEntity> cacheDataList = CacheUtils.getCachedChannelList(getActivity(), channelId, HomeResultEntity.class);
            if (cacheDataList.size() > 0) {
                if (cacheDataList.size() > 2 && AppConfig.INSTANCE.hasAd("5")) {
                    // The ad row is added at display time only, because the cache is saved from
                    // the list before any ad row is inserted.
                    cacheDataList.add(2, new HomeResultEntity(HomeResultEntity.ITEM_AD_INFO));
                }
                adapter.replaceData(cacheDataList);
                hasLocalData = true;
            }
        }
        // The dialog is shown only for load-more or for a refresh that found no cache, so cached
        // content is not covered.
        if (getActivity() instanceof HomeActivity && !hasLocalData) {
            ((HomeActivity) getActivity()).showDialog();
        }
        HomeActivity activity = (HomeActivity) getActivity();
        // The request is bound to the activity, and the page value is read when the request is
        // built.
        EasyHttp.post(activity).api(new BlockApi().setParams(channelId, page, HomeItemFg.PAGE_SIZE)).request(new HttpCallbackProxy<HttpData<List<VideoEntity>>>(activity) {
            @Override
            public void onHttpEnd(Call call) {
                super.onHttpEnd(call);
                stopRefreshing();
                if (RankNewItemFg.this.getActivity() instanceof HomeActivity) {
                    ((HomeActivity) RankNewItemFg.this.getActivity()).hideDialog();
                }
            }

            @Override
            public void onHttpFail(Throwable t) {
                super.onHttpFail(t);
                if (adapter.getData().size() == 0) {
                    adapter.replaceData(new ArrayList<>());
                    adapter.setEmptyView(noNetView);
                }
            }

            @Override
            public void onHttpSuccess(HttpData<List<VideoEntity>> data) {
                // A response that is not a request success leaves the rows, page and load-more
                // state unchanged.
                if (data.isRequestSuccess()) {
                    List<VideoEntity> results = data.getResult();
                    List<HomeResultEntity> items = new ArrayList<>();
                    for (int i = 0; i < results.size(); i++) {
                        HomeResultEntity item = new HomeResultEntity(HomeResultEntity.ITEM_VIDEO_ONE);
                        item.setVideo(results.get(i));
                        items.add(item);
                    }
                    // The first page refreshes the cache and replaces any cached rows on screen.
                    if (page == 1) {
                        CacheUtils.saveChannelList(RankNewItemFg.this.getActivity(), channelId, items);
                    }
                    if (isRefresh) {
                        if (items.size() > 2 && AppConfig.INSTANCE.hasAd("5")) {
                            items.add(2, new HomeResultEntity(HomeResultEntity.ITEM_AD_INFO));
                        }
                        adapter.replaceData(items);
                    } else {
                        // Load-more appends without an ad row, so a channel has at most one ad
                        // row, at index 2.
                        adapter.addData(items);
                    }
                    // A short page is treated as the last one. With a PAGE_SIZE of 20, a response
                    // of 12 videos stops further load-more until the next refresh.
                    if (results.size() < HomeItemFg.PAGE_SIZE) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    page++;
                }
            }
        });
    }

    /**
     * Retrying without a connection only shows a toast, so no request is sent that would fail at
     * once.
     */
    private void onRetryClick(View v) {
        if (NetworkUtils.isConnected()) {
            loadData(true);
        } else {
            ToastUtils.showShort("网络不可用，请检查网络");
        }
    }

    /**
     * Both finish calls are made because the same callback ends either gesture and the layout does
     * not say which one started it.
     */
    public final void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Reads the arguments here, so position and channelId stay 0 until this runs.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        Bundle bundle = getArguments();
        position = bundle.getInt("position");
        channelId = bundle.getInt("channel_id");
        if (position == 0) {
            loadData(true);
        } else {
            // Clears the flag for non-first tabs so that setUserVisibleHint can trigger the first
            // load when the tab is shown.
            this.isLoaded = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is set before loading so that later visibility changes do not reload the tab.
        if (isVisibleToUser && !isLoaded && position != 0) {
            isLoaded = true;
            loadData(true);
        }
    }

    /**
     * Binds two row types: video rows use the rank layout and ad rows use the ad container layout.
     */
    public class RankAdapter extends BaseMultiItemQuickAdapter<HomeResultEntity, BaseViewHolder> {

        public RankAdapter(List<HomeResultEntity> data) {
            super(data);
            addItemType(HomeResultEntity.ITEM_VIDEO_ONE, R.layout.it_rank);
            addItemType(HomeResultEntity.ITEM_AD_INFO, R.layout.layout_ad_container);
        }

        @Override
        public void convert(BaseViewHolder helper, HomeResultEntity item) {
            if (helper.getItemViewType() == HomeResultEntity.ITEM_VIDEO_ONE) {
                VideoEntity video = item.getVideo();
                ImageLoader.INSTANCE.loadVertical((ImageView) helper.getView(R.id.ivImg), video.getPic());
                TextView tvTags = helper.getView(R.id.tvTags);
                // Tag style depends on the mark text: a mark containing 热 uses style 1 with white
                // text, one containing 新 uses style 2, and any other non-empty mark uses style 3.
                if (!TextUtils.isEmpty(video.getMark())) {
                    String mark = video.getMark();
                    tvTags.setVisibility(View.VISIBLE);
                    int textColor = 0;
                    int backgroundId = 0;
                    if (mark.contains("热")) {
                        textColor = ContextCompat.getColor(BaseApplication.getInstance(), R.color.white);
                        backgroundId = R.drawable.shape_video_tag_1;
                    } else if (mark.contains("新")) {
                        textColor = ContextCompat.getColor(BaseApplication.getInstance(), R.color.white);
                        backgroundId = R.drawable.shape_video_tag_2;
                    } else {
                        textColor = ContextCompat.getColor(BaseApplication.getInstance(), R.color._846643);
                        backgroundId = R.drawable.shape_video_tag_3;
                    }
                    tvTags.setBackgroundResource(backgroundId);
                    tvTags.setTextColor(textColor);
                    tvTags.setText(mark);
                } else {
                    tvTags.setVisibility(View.GONE);
                }
                // Type 1 rows show only the score; all other types show only the episode or
                // collection text.
                helper.setVisible(R.id.tvScore, video.getType_pid() == 1);
                helper.setVisible(R.id.tvNum, video.getType_pid() != 1);
                String number = "";
                if (video.getType_pid() == 1) {
                    // A score of exactly "0.0" is shown as blank; any other string is shown as it
                    // is.
                    if (Objects.equals(video.getScore(), "0.0")) {
                        helper.setText(R.id.tvScore, "");
                    } else {
                        helper.setText(R.id.tvScore, video.getScore());
                    }
                } else if (video.getType_pid() == 2 ||  video.getType_pid() == 4) {
                    // For types 2 and 4, a finished show (vod_isend 1) shows its total episode
                    // count, and an ongoing show shows the latest serial number.
                    if (video.getVod_isend() == 1) {
                        number = video.getTotal() + "集全";
                    } else {
                        number = "更新至" + video.getSerial() + "集";
                    }
                } else {
                    number = video.getCollection_new_title();
                }
                helper.setText(R.id.tvNum, number);
                TextView tvSort = helper.getView(R.id.tvSort);
                // The first three adapter positions get distinct rank colours and every later row
                // gets the common colour; the number shown is the position plus one.
                if (helper.getAdapterPosition() == 0) {
                    tvSort.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color._D63888));
                } else if (helper.getAdapterPosition() == 1) {
                    tvSort.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color._5756F3));
                } else if (helper.getAdapterPosition() == 2) {
                    tvSort.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color._846643));
                } else {
                    tvSort.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.common_h0));
                }
                tvSort.setText((helper.getAdapterPosition() + 1) + ".");
                helper.setText(R.id.tvName, video.getTitle());
                helper.setText(R.id.tvYear, video.getYear());
                String type = "";
                // Type ids 1 to 4 map to fixed category labels; any other id leaves the label
                // empty.
                if (video.getType_pid() == 1) {
                    type = "电影";
                } else if (video.getType_pid() == 2) {
                    type = "电视剧";
                } else if (video.getType_pid() == 3) {
                    type = "综艺";
                } else if (video.getType_pid() == 4) {
                    type = "动漫";
                }
                helper.setText(R.id.tvType, type);
                helper.setText(R.id.tvArea, video.getArea());
                helper.setText(R.id.tvDirector, "导演：" + video.getDirector());
                helper.setText(R.id.tvActor, "主演：" + video.getActor());
            } else if (helper.getItemViewType() == HomeResultEntity.ITEM_AD_INFO) {
                Logger.info("==========>>> 加载排行榜信息流广告");
                // Ad rows ask AdManager to fill the container with a feed ad for slot "5", the
                // same slot checked before the row is inserted.
                AdManager.INSTANCE.showFeedAd(RankNewItemFg.this.getActivity(), (ViewGroup) helper.getView(R.id.flAdContainer), "5");
            }
        }

    }
}
