/*
 * Shows finished downloads with one row per entity id, listing the episode count, the cover, the
 * title and the summed size. A caller passes the full entity list to loadData, which groups it
 * into DownloadCompleteBean rows and hands them to the adapter. Tapping a row opens either a list
 * screen for the group or the single entity. The ivMore icon opens a bottom-sheet menu; its delete
 * option removes the row, sends one local HTTP request and one database delete per entity, then
 * posts a DownloadStatusChangeEvent. loadData dereferences views assigned in initViews, so it must
 * not run before onViewCreated.
 */
package com.quarevex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.DownloadCompleteActivity;
import androidx.activity.OfflineActivity;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.event.DownloadStatusChangeEvent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.http.apibean.DownloadCompleteBean;
import com.other.xgltable.XgloVideoDownloadEntity;

import app.ads.HttpClient;
import app.ads.ImageLoader;
import com.blankj.utilcode.util.GsonUtils;
import app.ads.Logger;
import app.ads.SizeUtil;

import com.blankj.utilcode.util.SDCardUtils;
import app.player.db.DownloadDbHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class DownloadCompleteFg extends BaseFg {

    /**
     * tvsdcard shows used and free external storage; it is filled once in initViews and never
     * refreshed.
     */
    public TextView tvEmpty, tvsdcard;

    public RecyclerView recyclerView;

    public CompleteAdapter completeAdapter;

    /**
     * Keeps the reference of the last list that was rendered, so loadData can skip a rebuild when
     * equals reports the same content.
     */
    public List<XgloVideoDownloadEntity> completeListOld;

    /**
     * This list is reused across loadData calls: it is cleared and refilled, then passed to the
     * adapter through replaceData.
     */
    public List<DownloadCompleteBean> downloadCompleteBeans = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_download_complete;
    }

    private void initViews(View inflate) {

        tvEmpty = inflate.findViewById(R.id.tvEmpty);
        tvsdcard = inflate.findViewById(R.id.tvsdcard);

        recyclerView = inflate.findViewById(R.id.recyclerView);

        completeAdapter = new CompleteAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // bindToRecyclerView attaches the adapter, so the recyclerView.setAdapter call is not
        // needed.
        completeAdapter.bindToRecyclerView(recyclerView);

        completeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DownloadCompleteBean data = (DownloadCompleteBean) adapter.getData().get(position);
                // A group with several entities opens the list screen. A group with one entity
                // opens that entity directly; get(0) is always present because loadData creates a
                // group only when it adds an entry.
                if(data.getListBeans().size()>1){
                    DownloadCompleteActivity.invoke(getActivity(),data.getListBeans());
                } else{
                    OfflineActivity.invoke(getActivity(),data.getListBeans().get(0));

                }
            }
        });

        // The only child view registered for clicks is ivMore, set in convert, so this listener
        // serves as the entry to the delete menu.
        completeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DownloadCompleteBean data = (DownloadCompleteBean) adapter.getData().get(position);
                showDeleteDialog(data, position);
            }
        });

        // Used space is total minus available. For example, 64 GB total with 20 GB free shows 44
        // GB used and 20 GB available, each formatted by SizeUtil.
        tvsdcard.setText("已用" + SizeUtil.formatSize(SDCardUtils.getExternalTotalSize() - SDCardUtils.getExternalAvailableSize())
                + "，可用" + SizeUtil.formatSize(SDCardUtils.getExternalAvailableSize()));

    }

    /**
     * position is the adapter index at the moment ivMore was tapped; the delete click removes the
     * row at that index.
     */
    private void showDeleteDialog(DownloadCompleteBean bean, int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), com.google.android.material.R.style.Theme_Design_Light_BottomSheetDialog);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_delete, null);
        dialog.setContentView(inflate);
        dialog.show();

        inflate.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row leaves the adapter first, so the UI updates at once, and the empty label
                // appears when the last row goes. The requests and database deletes below run
                // whatever their outcome.
                completeAdapter.remove(position);
                if (completeAdapter.getData().size() > 0) {
                    tvEmpty.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                List<XgloVideoDownloadEntity> listBeans = bean.getListBeans();
                // Every entity in the group gets its own type=5 request keyed by its stream id and
                // its own database delete, so a three-episode group sends three requests.
                for (int i = 0; i < listBeans.size(); i++) {
                    String streamid = listBeans.get(i).getStreamid();
                    handleDelete("http://127.0.0.1:" + BaseApplication.port + "/download_control?resource=" + streamid + "&type=5");
                    DownloadDbHelper.getInstance().delete(listBeans.get(i));

                }

                // The event is posted right after the requests are queued; because handleDelete is
                // asynchronous, those requests may still be in flight when listeners react.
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
     * Sends the GET without waiting for it; success and failure are only logged, with no retry and
     * no UI change.
     */
    public void handleDelete(String url) {
        Log.i("===dev", "下载链接为：" + url);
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

    /**
     * The type is stored under "resourceType"; nothing in this class reads that argument back.
     */
    public static DownloadCompleteFg newInstance(int type) {
        DownloadCompleteFg fg = new DownloadCompleteFg();
        Bundle bundle = new Bundle();
        bundle.putInt("resourceType", type);
        fg.setArguments(bundle);
        return fg;
    }

    /**
     * An empty list only toggles visibility and forgets completeListOld, so the next non-empty
     * list is shown again.
     */
    public void loadData(List<XgloVideoDownloadEntity> downloadManyEntries) {
        if (downloadManyEntries.size() > 0) {

            // List equals compares element by element using the entity equals, so an identical
            // list skips both the regrouping and the visibility changes.
            if (completeListOld != null && completeListOld.equals(downloadManyEntries)) {
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);

                completeListOld = downloadManyEntries;
                downloadCompleteBeans.clear();
                Logger.info("============>>> 已下载视频：" + GsonUtils.toJson(downloadManyEntries));

                // Entities are bucketed by getId. For example, ids [7, 7, 9] give two rows: id 7
                // with two entities and id 9 with one. HashMap iteration has no defined order, so
                // row order need not follow the input.
                Map<Integer, List<XgloVideoDownloadEntity>> groupedMap = new HashMap<>();
                for (XgloVideoDownloadEntity entry : downloadManyEntries) {
                    List<XgloVideoDownloadEntity> group = groupedMap.get(entry.getId());
                    if (group == null) {
                        group = new ArrayList<>();
                        groupedMap.put(entry.getId(), group);
                    }
                    group.add(entry);
                }

                for (Map.Entry<Integer, List<XgloVideoDownloadEntity>> groupEntry : groupedMap.entrySet()) {

                    List<XgloVideoDownloadEntity> sameDowns = groupEntry.getValue();
                    DownloadCompleteBean downloadCompleteBean = new DownloadCompleteBean();
                    downloadCompleteBean.setListBeans(sameDowns);
                    // The sizes are summed into a long. For example, entities of 300 MB and 250 MB
                    // give a countSize of 550 MB.
                    long total = 0;
                    for (int i = 0; i < sameDowns.size(); i++) {
                        total = total + sameDowns.get(i).getSize();
                    }
                    downloadCompleteBean.setCountSize(total);
                    downloadCompleteBeans.add(downloadCompleteBean);
                }
                completeAdapter.replaceData(downloadCompleteBeans);
            }
        } else {
            completeListOld = null;
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public class CompleteAdapter extends BaseQuickAdapter<DownloadCompleteBean, BaseViewHolder> {

        public CompleteAdapter() {
            super(R.layout.item_downnload_complete_video);
        }

        @Override
        public void convert(BaseViewHolder helper, DownloadCompleteBean item) {


            // The first entity of the group supplies the cover and the title for the whole row.
            XgloVideoDownloadEntity xgloVideoDownloadEntity = item.getListBeans().get(0);

            ImageView imageView = helper.getView(R.id.ivPic);
              ImageLoader.INSTANCE.loadSigned(imageView, xgloVideoDownloadEntity.getCoverUrl());
            // A group of several entities shows "共N集" with the series name. A single entity shows
            // a blank count and its complete name instead.
            if (item.getListBeans().size() > 1) {
                helper.setText(R.id.tvSetNum, "共" + item.getListBeans().size() + "集");
                helper.setText(R.id.tvTitle, xgloVideoDownloadEntity.getName());
            } else {
                helper.setText(R.id.tvSetNum, "");
                helper.setText(R.id.tvTitle, xgloVideoDownloadEntity.getComplete_name());
            }

            helper.setText(R.id.tvSize, SizeUtil.formatSize(item.getCountSize()));
            helper.addOnClickListener(R.id.ivMore);


        }
    }
}
