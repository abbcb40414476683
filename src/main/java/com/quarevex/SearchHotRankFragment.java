/*
 * Shows a fixed list of videos handed in through the constructor as ranked VideoRowAdapter rows,
 * with tvEmpty shown when the list is empty; it makes no request of its own.
 */
package com.quarevex;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.http.apibean.VideoEntity;

import app.tianyi.medicine.xy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One hot-search board on the search screen: its videos in rank order; a tap opens the video.
 */
public class SearchHotRankFragment extends BaseFg {

    /**
     * Starts as an empty list, so a null argument or the no-argument constructor shows the empty
     * label instead of failing.
     */
    private List<VideoEntity> vodList = new ArrayList<>();

    public SearchHotRankFragment() {
    }

    public SearchHotRankFragment(Context context, List<VideoEntity> vodList) {
        if (vodList != null) this.vodList = vodList;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fg_search_content_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SearchContentListFg.VideoRowAdapter.bind(view.findViewById(R.id.recyclerView), true).replaceData(vodList);
        view.findViewById(R.id.tvEmpty).setVisibility(vodList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
