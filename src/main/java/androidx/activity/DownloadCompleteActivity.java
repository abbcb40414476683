/*
 * Lists the downloaded episodes passed in through invoke and opens OfflineActivity for the one
 * tapped. invoke copies the list into an ArrayList so it can travel as a Serializable extra under
 * "episodes". onCreate reads that extra back, titles the screen with the first episode's name and
 * gives the same list to an EpisodeAdapter. The adapter's convert fills each row with the episode
 * name, a formatted size and a signed cover image.
 */
package androidx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.other.xgltable.XgloVideoDownloadEntity;

import app.ads.ImageLoader;
import app.ads.SizeUtil;
import app.tianyi.medicine.xy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded episodes of one video; a tap plays the episode offline.
 */
public class DownloadCompleteActivity extends ParentActivity {

    /**
     * The list must not be empty, because onCreate takes the screen title from element 0 and would
     * fail with an index error.
     */
    public static void invoke(Context context, List<XgloVideoDownloadEntity> episodes) {
        Intent intent = new Intent(context, DownloadCompleteActivity.class);
        // ArrayList is Serializable, which putExtra needs, and the copy keeps the caller's list
        // apart from the extra; the key must match the one read in onCreate.
        intent.putExtra("episodes", new ArrayList<>(episodes));
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_complete);
        // The cast is unchecked; the extra holds the list that invoke stored.
        List<XgloVideoDownloadEntity> episodes = (List<XgloVideoDownloadEntity>) getIntent().getSerializableExtra("episodes");
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvTitle)).setText(episodes.get(0).getName());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        EpisodeAdapter adapter = new EpisodeAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.replaceData(episodes);
        // The click reads from the same episodes list that was given to replaceData, so a row's
        // position picks the matching episode as long as the adapter's data is not replaced
        // elsewhere.
        adapter.setOnItemClickListener((a, view, position) -> OfflineActivity.invoke(this, episodes.get(position)));
    }

    public static class EpisodeAdapter extends BaseQuickAdapter<XgloVideoDownloadEntity, BaseViewHolder> {

        public EpisodeAdapter() {
            super(R.layout.item_video_row);
        }

        @Override
        public void convert(BaseViewHolder helper, XgloVideoDownloadEntity item) {
            helper.setText(R.id.tvTitle, item.getComplete_name());
            helper.setText(R.id.tvSub, SizeUtil.formatSize(item.getSize()));
            ImageLoader.INSTANCE.loadSigned(helper.getView(R.id.ivPic), item.getCoverUrl());
        }
    }
}
