/*
 * Shows the server's list of invite records in a RecyclerView. onCreate inflates the layout,
 * initView wires the title, back button and list, and apiRecord then posts InviteRecordApi with
 * the loading dialog shown. The response list replaces the adapter's data and hides the empty view
 * only when it holds at least one record. initView must run before apiRecord, because the success
 * callback uses tvEmpty and adapter.
 */
package androidx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.InviteRecordApi;
import com.http.model.HttpData;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import app.ads.ImageLoader;
import app.ads.Logger;
import app.tianyi.medicine.xy.R;

import java.util.List;

import okhttp3.Call;

public class PromotionRecordActivity extends ParentActivity {

    public RecyclerView recyclerView;
    public TextView tvEmpty, tvTitle;
    public RecordAdapter adapter;
    /**
     * Fills one item_extension_record row per record with the nickname, the creation time and an
     * avatar loaded into a circular image from the record's pic value.
     */
    public class RecordAdapter extends BaseQuickAdapter<InviteRecordApi.Bean, BaseViewHolder> {

        public RecordAdapter() {
            super(R.layout.item_extension_record);
        }

        @Override
        public void convert(BaseViewHolder helper, InviteRecordApi.Bean item) {
            helper.setText(R.id.tvId, item.getNickname());
            helper.setText(R.id.tvTime, item.getCreate_time());

            ImageLoader.INSTANCE.loadCircle(helper.getView(R.id.ivHead), item.getPic());
        }
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("推广记录");
        tvEmpty = findViewById(R.id.tvEmpty);
        recyclerView = findViewById(R.id.recyclerView);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new RecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached to the list here, so the later replaceData call shows up on
        // screen.
        adapter.bindToRecyclerView(recyclerView);
    }

    public void apiRecord() {
        showDialog();
        // The proxy wraps this activity as its listener, so the super calls in the overrides below
        // reach ParentActivity's empty callbacks.
        EasyHttp.post(this).api(new InviteRecordApi()).request(new HttpCallbackProxy<HttpData<List<InviteRecordApi.Bean>>>(this) {
            @Override
            public void onHttpEnd(Call call) {
                super.onHttpEnd(call);
                // The dialog is hidden when the request ends, and the success path hides it as
                // well; a second hideDialog call does nothing once the dialog is no longer
                // showing.
                hideDialog();
            }

            @Override
            public void onHttpFail(Throwable throwable) {
                super.onHttpFail(throwable);
                // Every failure gets the same network toast, whatever the throwable is.
                ToastUtils.showShort(R.string.str_network_bad);
            }

            @Override
            public void onHttpSuccess(HttpData<List<InviteRecordApi.Bean>> result) {
                Logger.info("===========>>>> " + GsonUtils.toJson(result));

                hideDialog();
                // An empty list changes nothing: with 0 records tvEmpty keeps its layout
                // visibility and the adapter keeps its earlier rows, while with 3 records tvEmpty
                // is gone and three rows are shown.
                if (result.getResult().size() > 0) {
                    tvEmpty.setVisibility(View.GONE);
                    adapter.replaceData(result.getResult());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension_record);
        initView();
        // The request is sent on every creation, including when the activity is recreated.
        apiRecord();
    }
}
