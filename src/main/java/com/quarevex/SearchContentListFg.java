/*
 * Shows keyword search results for one type. onViewCreated binds a VideoRowAdapter to the list and
 * calls apiSearch with the "type" and "keyword" arguments. The response is filtered on the client
 * by type_pid unless type is 0, the kept rows replace the list, and tvEmpty shows when none are
 * left. VideoRowAdapter is shared with SearchHotRankFragment, which binds it in ranked mode.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.DataActivity;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.SearchSuggestApi;
import com.http.apibean.VideoEntity;
import com.http.model.HttpData;

import app.ads.AppConfig;
import app.ads.ImageLoader;
import app.tianyi.medicine.xy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One result tab of the search screen: the videos matching the keyword, all of them for type 0, else
 * only those of the type (1 film, 2 TV, 3 variety, 4 anime). A tap opens the video.
 */
public class SearchContentListFg extends BaseFg {

    public VideoRowAdapter adapter;
    public TextView tvEmpty;

    /**
     * Arguments are read with requireArguments, so a fragment built without this factory throws in
     * onViewCreated.
     */
    public static SearchContentListFg newInstance(int type, String keyword) {
        SearchContentListFg fg = new SearchContentListFg();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("keyword", keyword);
        fg.setArguments(bundle);
        return fg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fg_search_content_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        adapter = VideoRowAdapter.bind(view.findViewById(R.id.recyclerView), false);
        apiSearch(requireArguments().getInt("type"), requireArguments().getString("keyword"));
    }

    private void apiSearch(int type, String keyword) {
        EasyHttp.post(this)
                .api(new SearchSuggestApi().setParams(keyword))
                .request(new HttpCallbackProxy<HttpData<List<VideoEntity>>>(this) {
                    @Override
                    public void onHttpSuccess(HttpData<List<VideoEntity>> data) {
                        // A failed result or a null list leaves rows empty, which still clears the
                        // old list and shows tvEmpty.
                        List<VideoEntity> rows = new ArrayList<>();
                        if (data.isRequestSuccess() && data.getResult() != null) {
                            for (VideoEntity entity : data.getResult()) {
                                // Type 0 keeps every row; any other type keeps only rows whose
                                // type_pid equals it, so type 2 drops a row with type_pid 1.
                                if (type == 0 || entity.getType_pid() == type) rows.add(entity);
                            }
                        }
                        adapter.replaceData(rows);
                        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Video rows (cover, title, episode text) opening the detail screen; ranked rows lead with their place.
     */
    public static class VideoRowAdapter extends BaseQuickAdapter<VideoEntity, BaseViewHolder> {

        /**
         * Set once at construction; when true, each title is prefixed by its 1-based place.
         */
        private final boolean ranked;

        public VideoRowAdapter(boolean ranked) {
            super(R.layout.item_video_row);
            this.ranked = ranked;
        }

        /**
         * Sets a vertical LinearLayoutManager, attaches the adapter and opens DataActivity with
         * the tapped row's vod id, so callers only need to call replaceData afterwards.
         */
        public static VideoRowAdapter bind(RecyclerView recyclerView, boolean ranked) {
            VideoRowAdapter adapter = new VideoRowAdapter(ranked);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            adapter.bindToRecyclerView(recyclerView);
            adapter.setOnItemClickListener((a, view, position) ->
                    DataActivity.invoke(view.getContext(), adapter.getData().get(position).getVod_id()));
            return adapter;
        }

        @Override
        public void convert(BaseViewHolder helper, VideoEntity item) {
            // The place is the row's list index plus one, found with indexOf. The third row reads
            // "3  Title", with two spaces before the title.
            helper.setText(R.id.tvTitle, ranked ? (getData().indexOf(item) + 1) + "  " + item.getTitle() : item.getTitle());
            helper.setText(R.id.tvSub, AppConfig.INSTANCE.getSerialText(item));
            ImageLoader.INSTANCE.loadImage((ImageView) helper.getView(R.id.ivPic), item.getPic());
        }
    }
}
