/*
 * Shows the user's watch history as a list loaded from HistoryDbHelper and lets each entry be
 * opened or deleted. onCreate must call initViews before xgloloadHistory, because loading fills
 * the adapter and empty-state view that initViews creates. Row taps open the video only when the
 * launching intent allows it, and the delete button removes the record from both the database and
 * the adapter. The empty-state text is shown or hidden after every load and every delete so that
 * it matches the list.
 */
package androidx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.player.db.HistoryDbHelper;
import app.entity.WatchHistoryRecord;
import app.ads.ImageLoader;
import app.ads.Logger;
import app.ads.TimeUtil;

import app.tianyi.medicine.xy.R;

import java.util.ArrayList;
import java.util.List;

public class ViewhistoryActivity extends ParentActivity {

    /**
     * List of history rows, filled through HistoryAdapter.
     */
    public RecyclerView rvHistory;

    /**
     * Last result of queryAll; deletes change only the adapter's data, not this list.
     */
    private List<WatchHistoryRecord> historyList = new ArrayList<>();

    public HistoryAdapter adapter;

    /**
     * Empty-state label, visible only while the adapter has no rows.
     */
    public TextView tvEmpty;

    private void onBackClick(View v) {
        finish();
    }

    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(this::onBackClick);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvEmpty = findViewById(R.id.tvEmpty);
        tvTitle.setText("观看历史");
        rvHistory = findViewById(R.id.rvHistory);
        adapter = new HistoryAdapter();
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        adapter.bindToRecyclerView(rvHistory);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // When opened with isClick = false, playback from history is disabled
                boolean isClick = getIntent().getBooleanExtra("isClick", true);
                // The extra defaults to true, so launches that do not pass it still open the
                // video.
                if (isClick) {
                    WatchHistoryRecord record = (WatchHistoryRecord) adapter.getData().get(position);
                    Logger.info("=========>>>> 历史 " + record.getVideoId() + " -- " + record.getTitle());
                    DataActivity.invoke(ViewhistoryActivity.this, record.getVideoId());
                }else {
                    ToastUtils.showShort("当前APP已停止使用，请下载新版APP观看本片");
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                WatchHistoryRecord record = (WatchHistoryRecord) adapter.getData().get(position);
                // The row is deleted from storage first and then from the adapter, so the list and
                // the database stay in step.
                HistoryDbHelper.getInstance().delete(record);
                adapter.remove(position);
                List<WatchHistoryRecord> list = adapter.getData();
                // Rechecks the adapter's remaining rows, so removing the last entry brings back
                // the empty-state text.
                if (list.size() > 0) {
                    tvEmpty.setVisibility(View.GONE);
                }else {
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * isClick is read back in the row click handler and decides whether tapping an entry opens the
     * video.
     */
    public static void invoke(Context context, boolean isClick) {
        Intent intent = new Intent(context, ViewhistoryActivity.class);
        intent.putExtra("isClick", isClick);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initViews();
        xgloloadHistory();
    }

    /**
     * Replaces the adapter's rows with every stored record and shows the empty-state text when the
     * query returns none.
     */
    public void xgloloadHistory() {
        historyList = HistoryDbHelper.getInstance().queryAll();
        adapter.replaceData(historyList);
        if (historyList.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
        }else {
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    public class HistoryAdapter extends BaseQuickAdapter<WatchHistoryRecord, BaseViewHolder> {
        public HistoryAdapter() {
            super(R.layout.item_mine_history);
        }

        @Override
        public void convert(BaseViewHolder holder, WatchHistoryRecord item) {
            holder.setText(R.id.tvTitle, item.getTitle());
            TextView tvSeeTime = holder.getView(R.id.tvSeeTime);
            // Remaining time is duration minus position, in the record's own units. A remaining
            // time of exactly 0 gets one fixed label, and 1 to 100 gets another; anything over 100
            // is formatted, e.g. 5000 − 1000 = 4000 is passed to formatDuration.
            if ((item.getDuration() - item.getPosition()) <= 100) {
                if (item.getDuration() - item.getPosition() == 0) {
                    tvSeeTime.setText("已观看至00:00");
                }else {
                    tvSeeTime.setText("已看完");
                }
            }else {
                tvSeeTime.setText("剩余"+ TimeUtil.formatDuration(item.getDuration() - item.getPosition()) +"未看");
            }
            ImageLoader.INSTANCE.loadSigned(holder.getView(R.id.ivPic), item.getCover());
            // Registers the delete icon as a child view, so its taps reach the item-child listener
            // set in initViews.
            holder.addOnClickListener(R.id.ivDelete);
        }
    }

}
