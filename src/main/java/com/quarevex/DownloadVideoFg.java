/*
 * Shows downloads in progress, one row per entity, with a progress bar and either a transfer rate
 * or a status label. Tapping a row changes its status locally and redraws the list at once; the
 * change is then sent out as a GET. An active or waiting item gets a type=4 request to the local
 * server. Any other item gets a request to its own download URL, followed by a
 * DownloadStatusChangeEvent. The ivMore menu deletes an entity, and loadData replaces the rows
 * with whatever list it receives, which overwrites these local status edits. The views come from
 * initViews, run in onViewCreated.
 */
package com.quarevex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.event.DownloadStatusChangeEvent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.http.apibean.DownloadInfoEntry;
import com.other.xgltable.XgloVideoDownloadEntity;

import app.player.db.DownloadDbHelper;
import app.ads.HttpClient;
import app.ads.ImageLoader;
import app.ads.Logger;
import app.ads.SizeUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public class DownloadVideoFg extends BaseFg {

    public TextView tvEmpty;

    public RecyclerView recyclerView;

    public DownloadAdapter downloadAdapter;
      /**
       * Only delegates to super; there is no cleanup of its own.
       */
      @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_video;
    }

    private void initViews(View inflate) {

        tvEmpty = inflate.findViewById(R.id.tvEmpty);

        recyclerView = inflate.findViewById(R.id.recyclerView);

        downloadAdapter = new DownloadAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        downloadAdapter.bindToRecyclerView(recyclerView);

        downloadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                XgloVideoDownloadEntity xgloVideoDownloadEntity = (XgloVideoDownloadEntity) adapter.getData().get(position);
                int download_status = xgloVideoDownloadEntity.getDownloadInfoEntry().getDownload_status();
                // Status 2 (downloading) or 1 (waiting) becomes 3, so a downloading row, for
                // example, switches to the "暂停中" label at once.
                if (download_status == 2 || download_status == 1) {
                    xgloVideoDownloadEntity.getDownloadInfoEntry().setDownload_status(3);
                    String url = "http://127.0.0.1:" + BaseApplication.port + "/download_control?resource=" + xgloVideoDownloadEntity.getDownloadInfoEntry().getResource() + "&type=4";
                    changeStatus(url);
                } else {
                    xgloVideoDownloadEntity.getDownloadInfoEntry().setDownload_status(2);
                    changeStatus(xgloVideoDownloadEntity.getDown_url());
                    EventBus.getDefault().post(new DownloadStatusChangeEvent());
                }
                // The status was changed in place on the entity, so a full redraw is needed for
                // the row to show it.
                downloadAdapter.notifyDataSetChanged();
            }
        });

        downloadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                XgloVideoDownloadEntity inVideo = (XgloVideoDownloadEntity) adapter.getData().get(position);
                showDeleteDialog(inVideo, position);
            }
        });

    }


    private void showDeleteDialog(XgloVideoDownloadEntity entity, int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), com.google.android.material.R.style.Theme_Design_Light_BottomSheetDialog);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_delete, null);
        dialog.setContentView(inflate);
        dialog.show();
        inflate.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed before the request and database delete, and the empty label
                // follows the remaining count.
                downloadAdapter.remove(position);
                if (downloadAdapter.getData().size() > 0) {
                    tvEmpty.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                // The delete request names the entity by its stream id, while the type=4 request
                // in the row click uses the resource from its DownloadInfoEntry.
                String url = "http://127.0.0.1:" + BaseApplication.port + "/download_control?resource=" + entity.getStreamid() + "&type=5";
                changeStatus(url);
                DownloadDbHelper.getInstance().delete(entity);
                EventBus.getDefault().post(new DownloadStatusChangeEvent());

                dialog.dismiss();
            }
        });
        inflate.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Asynchronous GET whose result is only logged; callers never learn whether it succeeded.
     */
    public void changeStatus(String url) {
        Logger.info("=========>>> 下载链接为：" + url);
        HttpClient.get(url, new HttpClient.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
                Log.i("==dev", "get失败：" + e.toString());
            }

            @Override
            public void onSuccess(Response response) {
                Log.i("==dev", "成功");

            }
        });
    }

    public static DownloadVideoFg newInstance(int type) {
        DownloadVideoFg fg = new DownloadVideoFg();
        Bundle bundle = new Bundle();
        bundle.putInt("resourceType", type);
        fg.setArguments(bundle);
        return fg;
    }

    /**
     * There is no equality check here, so every non-empty call replaces the adapter data. An empty
     * list hides the RecyclerView but leaves the old rows in the adapter.
     */
    public void loadData(List<XgloVideoDownloadEntity> downloadManyEntries) {
        if (downloadManyEntries.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            downloadAdapter.replaceData(downloadManyEntries);

        } else {
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public class DownloadAdapter extends BaseQuickAdapter<XgloVideoDownloadEntity, BaseViewHolder> {

        public DownloadAdapter() {
            super(R.layout.item_downnloading_video);
        }

        @Override
        public void convert(BaseViewHolder helper, XgloVideoDownloadEntity item) {

            helper.setText(R.id.tvTitle, item.getComplete_name());
            ImageView imageView = helper.getView(R.id.ivPic);
            ImageLoader.INSTANCE.loadSigned(imageView, item.getCoverUrl());
            DownloadInfoEntry downloadInfoEntry = item.getDownloadInfoEntry();

            // The download percent is passed straight to setProgress, so it is used on the bar's
            // own scale.
            helper.setProgress(R.id.progressBar, downloadInfoEntry.getDownload_percent());

            // Only status 2 gets the active bar background and the rate, shown as a SizeUtil size
            // followed by "/s". Every other status gets a grey bar and a text label.
            if (downloadInfoEntry.getDownload_status() == 2) {
                helper.setBackgroundRes(R.id.progressBar, R.drawable.shape_download_video_progress);
                helper.setVisible(R.id.tvState, false);
                helper.setVisible(R.id.tvRate, true);
                helper.setText(R.id.tvRate, SizeUtil.formatSize(downloadInfoEntry.getDownload_rate()) + "/s");
            } else {
                helper.setBackgroundRes(R.id.progressBar, R.drawable.shape_download_video_progress_grey);
                helper.setVisible(R.id.tvState, true);
                helper.setText(R.id.tvState, getStatusText(downloadInfoEntry.getDownload_status()));
                helper.setVisible(R.id.tvRate, false);
            }

            helper.setText(R.id.tvSize, SizeUtil.formatSize(downloadInfoEntry.getDownload_size()));
            helper.addOnClickListener(R.id.ivMore);

        }

        /**
         * Maps 2, 3, 1 and 5 to their labels. Any other code, such as 0 or 4, returns an empty
         * string, so the state text shows blank.
         */
        public final String getStatusText(int downloadStatus) {
            String statusText = "";
            if (downloadStatus == 2) {
                statusText = "下载中";
            } else if (downloadStatus == 3) {
                statusText = "暂停中";
            } else if (downloadStatus == 1) {
                statusText = "等待中...";
            } else if (downloadStatus == 5) {
                statusText = "下载错误,点击重试";
            }

            return statusText;
        }
    }
}
