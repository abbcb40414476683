/*
 * Shows one channel's videos in a three-column grid backed by VideoAdapter. SmartRefreshLayout
 * drives loadData(true) on refresh and loadData(false) on load-more. page counts the next page to
 * request; refresh resets it to 1, and a page shorter than PAGE_SIZE turns load-more off. The
 * fragment at position 0 loads in lazyLoad, while the others wait until setUserVisibleHint reports
 * them visible, with isLoaded limiting that to one load. A failed request with no rows swaps in
 * noNetView.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.DataActivity;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tianyi.medicine.xy.R;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.BlockApi;
import com.http.apibean.VideoEntity;
import com.http.model.HttpData;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.ads.ActionThrottle;
import app.ads.AppConfig;
import app.ads.ImageLoader;

import java.util.List;

import okhttp3.Call;

/**
 * One home channel ("channel_id" = NavConf.nav_id): its videos 10 a page, pull to refresh, load
 * more until a short page; a tap opens the detail screen. Page 0 loads at once, the others when
 * first shown.
 */
public class HomeItemFg extends LazyLoadFragment {

    public static final int PAGE_SIZE = 10;
    public VideoAdapter adapter;
    public int position = 0;
    public int channelId = 0;
    /**
     * Next page to fetch, starting at 1. It advances only after a successful response, so a failed
     * load-more asks for the same page again.
     */
    public int page = 1;
    public SmartRefreshLayout refreshLayout;
    public View noNetView;

    @Override
    public int getLayoutId() {
        return R.layout.fg_home_item;
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.xglorecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new VideoAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener((a, view, pos) -> {
            // Taps while ActionThrottle.isThrottled() is true are ignored.
            if (!ActionThrottle.isThrottled()) {
                DataActivity.invoke(getActivity(), adapter.getItem(pos).getVod_id());
            }
        });
        refreshLayout = rootView.findViewById(R.id.xglosrlayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadData(true);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadData(false);
            }
        });
        noNetView = LayoutInflater.from(getActivity()).inflate(R.layout.vw_no_net, null);
        // Retry reloads page 1 only when NetworkUtils reports a connection; otherwise a toast asks
        // the user to check the network.
        noNetView.findViewById(R.id.xglotvbutton).setOnClickListener(v -> {
            if (NetworkUtils.isConnected()) {
                loadData(true);
            } else {
                ToastUtils.showShort("网络不可用，请检查网络");
            }
        });
    }

    public void loadData(boolean isRefresh) {
        // Refresh restarts at page 1 and re-enables load-more, which an earlier short page may
        // have turned off.
        if (isRefresh) {
            page = 1;
            refreshLayout.setEnableLoadMore(true);
        }
        EasyHttp.post(this).api(new BlockApi().setParams(channelId, page, PAGE_SIZE)).request(new HttpCallbackProxy<HttpData<List<VideoEntity>>>(null) {
            @Override
            public void onHttpEnd(Call call) {
                // Both finish calls run after success and failure alike, so whichever spinner
                // started is stopped.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onHttpFail(Throwable t) {
                // The no-network view appears only when the list is empty; a failed load-more
                // keeps the rows already shown.
                if (adapter.getData().isEmpty()) {
                    adapter.setEmptyView(noNetView);
                }
            }

            @Override
            public void onHttpSuccess(HttpData<List<VideoEntity>> data) {
                if (data.isRequestSuccess()) {
                    List<VideoEntity> results = data.getResult();
                    // Refresh replaces the rows and load-more appends them, so pages 1 and 2 of 10
                    // rows each give 20 rows.
                    if (isRefresh) {
                        adapter.replaceData(results);
                    } else {
                        adapter.addData(results);
                    }
                    // A short page marks the end. With PAGE_SIZE 10, a page of 7 rows disables
                    // load-more, while exactly 10 leaves it on, and the next page of 0 rows then
                    // disables it.
                    if (results.size() < PAGE_SIZE) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    page++;
                }
            }
        });
    }

    @Override
    public void lazyLoad() {
        // super sets isLoaded first. Non-zero positions then clear it so the visibility hint can
        // load later.
        super.lazyLoad();
        Bundle bundle = getArguments();
        position = bundle.getInt("position");
        channelId = bundle.getInt("channel_id");
        if (position == 0) {
            loadData(true);
        } else {
            isLoaded = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before lazyLoad has read the arguments, position is still 0, so an early hint does
        // nothing. Afterwards this fires at most once per instance, because isLoaded is set before
        // loading.
        if (isVisibleToUser && !isLoaded && position != 0) {
            isLoaded = true;
            loadData(true);
        }
    }

    public static class VideoAdapter extends BaseQuickAdapter<VideoEntity, BaseViewHolder> {

        public VideoAdapter() {
            super(R.layout.it_home_video);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoEntity item) {
            // Binds the cover, the title and the episode label from AppConfig.getSerialText for
            // each grid cell.
            ImageLoader.INSTANCE.loadVertical((ImageView) helper.getView(R.id.ivPic), item.getPic());
            helper.setText(R.id.tvTitle, item.getTitle());
            helper.setText(R.id.tvNum, AppConfig.INSTANCE.getSerialText(item));
        }
    }
}
