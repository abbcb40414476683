/*
 * Lists the user's saved videos from CollectListApi and lets them be removed singly from a bottom
 * sheet or several at once in a selection mode. The status string doubles as both the right-hand
 * title and the mode: 编辑 (edit) is normal browsing, 取消 (cancel) shows checkboxes with none ticked,
 * 删除 (delete) means at least one is ticked, and an empty string means nothing was loaded. The
 * bottom-sheet removal uses one position for both collectVods and the adapter, so the two must
 * stay index-aligned. Each removal reaches CollectDeleteApi as a comma-joined id string.
 */
package androidx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.request.PostRequest;
import com.http.api.CollectDeleteApi;
import com.http.api.CollectListApi;
import com.http.apibean.VideoEntity;
import com.http.model.HttpData;

import com.blankj.utilcode.util.GsonUtils;
import app.ads.AppConfig;
import app.ads.ImageLoader;
import app.ads.Logger;
import app.tianyi.medicine.xy.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的收藏
 */
public class CollectActivity extends ParentActivity {

    /**
     * Read by CollectAdapter.convert for checkbox visibility and by the item click to choose
     * between opening and ticking, so a change needs a redraw, as the title handler does.
     */
    public String status = "编辑";

    public TextView rightTitle;
    public TextView tvEmpty;
    public RecyclerView rvCollect;
    public CollectAdapter adapter;

    /**
     * Loaded videos; apiCollect appends to it, and the ticked flags on its items decide what a
     * batch delete removes.
     */
    public List<VideoEntity> collectVods = new ArrayList<>();

    /**
     * isClick false keeps the list browsable but turns taps in normal mode into a toast instead of
     * opening DataActivity; a missing extra counts as true.
     */
    public static void invoke(Context context, boolean isClick) {
        Intent intent = new Intent(context, CollectActivity.class);
        intent.putExtra("isClick", isClick);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_collection_list);
        initViews();
        apiCollect();
    }

    private void goBack(View view) {
        finish();
    }

    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(this::goBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("我的收藏");
        tvEmpty = findViewById(R.id.tvEmpty);
        rightTitle = findViewById(R.id.right_title);
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no videos the status is left alone and only the label is re-set. Repeated
                // taps toggle between 编辑 and 取消, while 删除 performs the batch removal and returns
                // to 编辑.
                if (collectVods.size() > 0) {
                    if ("编辑".equals(status)) {
                        status = "取消";
                        adapter.notifyDataSetChanged();
                    } else if ("取消".equals(status)) {
                        status = "编辑";
                        adapter.notifyDataSetChanged();
                    } else if ("删除".equals(status)) {
                        //删除收藏
                        List<VideoEntity> vodList = new ArrayList<>();
                        // Walking from the end keeps the indices still to be checked valid; with
                        // ticked items at 1 and 3, index 3 goes first and 1 still points to the
                        // right item.
                        for (int i = collectVods.size() - 1; i >= 0; i--) {
                            if (collectVods.get(i).isChecked()) {
                                vodList.add(collectVods.remove(i));
                            }
                        }
                        // With nothing ticked no request is sent, yet the status still returns to
                        // 编辑.
                        if (vodList.size() > 0) {
                            apiCollectionDelete(vodList);
                            adapter.replaceData(collectVods);
                            tvEmpty.setVisibility(collectVods.isEmpty() ? View.VISIBLE : View.GONE);
                        }

                        //重置状态
                        status = "编辑";
                    }
                }

                //更新右侧标题
                rightTitle.setText(status);
            }
        });

        rvCollect = findViewById(R.id.rvCollect);
        adapter = new CollectAdapter();
        rvCollect.setLayoutManager(new LinearLayoutManager(this));
        adapter.bindToRecyclerView(rvCollect);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VideoEntity videoEntity = (VideoEntity) adapter.getData().get(position);
                if ("编辑".equals(status)) {
                    //跳转到播放详情
                    boolean isClick = getIntent().getBooleanExtra("isClick", true);
                    if (isClick) {
                        DataActivity.invoke(CollectActivity.this, videoEntity.getVod_id());
                    } else {
                        ToastUtils.showShort("当前APP已停止使用，请下载新版APP观看本片");
                    }
                } else {
                    // Outside 编辑 a tap only flips the tick; the scan then sets 删除 if any item is
                    // ticked and 取消 if none, so unticking the last one brings back the cancel
                    // label.
                    videoEntity.setChecked(!videoEntity.isChecked());
                    boolean isChecked = false;
                    for (int i = 0; i < collectVods.size(); i++) {
                        if (collectVods.get(i).isChecked()) {
                            isChecked = true;
                            break;
                        }
                    }
                    if (isChecked) {
                        status = "删除";
                    } else {
                        status = "取消";
                    }
                    //更新右侧标题
                    rightTitle.setText(status);
                    // Only the tapped row is rebound, since the mode stays outside 编辑 and other
                    // rows keep their checkboxes.
                    adapter.notifyItemChanged(position);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                //取消收藏
                VideoEntity videoEntity = (VideoEntity) adapter.getData().get(position);
                // Reached from the ivMore child registered in convert, in every mode.
                showDeleteDialog(position, videoEntity.getTitle());
            }
        });
    }

    /**
     * Delete removes the row from the adapter and collectVods at the same position before sending
     * its id, then closes the sheet; cancel only closes it. The position is fixed when the sheet
     * opens.
     */
    private void showDeleteDialog(int position, String title) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, com.google.android.material.R.style.Theme_Design_Light_BottomSheetDialog);
        View bottomSheet = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_delete, null);
        bottomSheetDialog.setContentView(bottomSheet);
        bottomSheetDialog.show();
        //删除
        TextView tvDelete = bottomSheet.findViewById(R.id.tvDelete);
        tvDelete.setText("取消收藏：" + title);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.remove(position);
                if (adapter.getData().size() > 0) {
                    tvEmpty.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                //请求删除收藏
                List<VideoEntity> vodList = new ArrayList<>();
                vodList.add(collectVods.remove(position));
                apiCollectionDelete(vodList);
                //dialog消失
                bottomSheetDialog.dismiss();
            }
        });
        //取消
        bottomSheet.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
    }

    public void apiCollect() {
        showDialog();
        // showDialog is paired with hideDialog in onHttpEnd, which runs whether the request
        // succeeds or fails.
        EasyHttp.post(this).api(new CollectListApi()).request(new HttpCallbackProxy<HttpData<List<VideoEntity>>>(this) {
            @Override
            public void onHttpEnd(Call call) {
                super.onHttpEnd(call);
                hideDialog();
            }

            @Override
            public void onHttpSuccess(HttpData<List<VideoEntity>> data) {
                Logger.info("==========>>>> apiCollect " + GsonUtils.toJson(data.getResult()));
                if (data.isRequestSuccess()) {
                    // Results are appended without clearing, so a second call would list each
                    // video twice; an empty result sets the status to an empty string, leaving the
                    // right title blank.
                    if (data.getResult().size() > 0) {
                        collectVods.addAll(data.getResult());
                        adapter.replaceData(collectVods);
                        tvEmpty.setVisibility(View.GONE);
                        status = "编辑";
                    } else {
                        tvEmpty.setVisibility(View.VISIBLE);
                        status = "";
                    }
                    //更新右侧标题
                    rightTitle.setText(status);
                }
            }
        });
    }

    /**
     * Both callers remove the items locally first, so the list does not wait on the server; on
     * success each deleted id is passed to AppConfig.INSTANCE.setTagEnabled with false.
     */
    public void apiCollectionDelete(List<VideoEntity> vodList) {
        showDialog();
        //用逗号拼接要删除的id
        String ids;
        if (vodList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Ids are joined with commas and no trailing separator; ids 12, 7 and 30 give
            // "12,7,30".
            for (int i = 0; i < vodList.size(); i++) {
                if (i == 0) {
                    sb.append(vodList.get(i).getVod_id());
                } else {
                    sb.append(",").append(vodList.get(i).getVod_id());
                }
            }
            ids = sb.toString();
        } else {
            ids = String.valueOf(vodList.get(0).getVod_id());
        }
        Logger.info("===============>>> 删除的收藏 " + ids);
        EasyHttp.post(this).api(new CollectDeleteApi().setParams(ids)).request(new HttpCallbackProxy<HttpData>(this) {
            @Override
            public void onHttpEnd(Call call) {
                super.onHttpEnd(call);
                hideDialog();
            }

            @Override
            public void onHttpSuccess(HttpData data) {
                if (vodList.size() > 0) {
                    for (int i = 0; i < vodList.size(); i++){
                        AppConfig.INSTANCE.setTagEnabled(vodList.get(i).getVod_id(),false);
                    }
                }else{
                    AppConfig.INSTANCE.setTagEnabled(vodList.get(0).getVod_id(),false);
                }
                Logger.info("==========>>>> apiCollectionDelete " + GsonUtils.toJson(data.getResult()));
            }
        });
    }

    /**
     * Binds item_collect rows; notifyDataSetChanged rebinds them all, which is how a status change
     * reaches every row.
     */
    public class CollectAdapter extends BaseQuickAdapter<VideoEntity, BaseViewHolder> {

        public CollectAdapter() {
            super(R.layout.item_collect);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoEntity item) {
            // The checkbox is hidden only in 編辑 mode, and its tick is read from the item, so ticks
            // are restored whenever a row is rebound.
            if ("编辑".equals(status)) {
                helper.setGone(R.id.cbCollect, false);
            } else {
                helper.setGone(R.id.cbCollect, true);
            }
            helper.setChecked(R.id.cbCollect, item.isChecked());
            helper.setText(R.id.tvTitle, item.getTitle());
            ImageView imageView = helper.getView(R.id.ivPic);
            ImageLoader.INSTANCE.loadImage(imageView,item.getPic());
            helper.setText(R.id.tvSet, AppConfig.INSTANCE.getSerialText(item));
            //取消收藏
            helper.addOnClickListener(R.id.ivMore);
        }
    }
}
