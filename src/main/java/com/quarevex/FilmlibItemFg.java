/*
 * Builds the film-library tab. lazyLoad fetches the channel list with ChannelApi, fills llCate
 * with one tappable label per channel, then selects the channel at the "position" argument.
 * Selecting a channel recolors the labels and hands its nav id to the inherited HomeItemFg paging
 * through channelId and loadData(true).
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.tianyi.medicine.xy.R;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.ChannelApi;
import com.http.apibean.NavConf;
import com.http.model.HttpData;

import java.util.List;

/**
 * Film library list: the channels as a row of categories over the paged video grid of the chosen
 * one ("position" = the category chosen first).
 */
public class FilmlibItemFg extends HomeItemFg {

    public LinearLayout llCate;

    public static FilmlibItemFg newInstance(int position) {
        FilmlibItemFg fragment = new FilmlibItemFg();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fg_filmlib_item;
    }

    @Override
    public void lazyLoad() {
        // Marks the tab as loaded directly instead of calling HomeItemFg.lazyLoad. Because of
        // that, position stays 0 and HomeItemFg.setUserVisibleHint never starts a second load.
        isLoaded = true;
        llCate = rootView.findViewById(R.id.llCate);
        int first = getArguments().getInt("position");
        EasyHttp.post(this).api(new ChannelApi()).request(new HttpCallbackProxy<HttpData<List<NavConf>>>(null) {
            @Override
            public void onHttpFail(Throwable t) {
                // With no channels loaded, the grid shows the no-network view instead of rows.
                adapter.setEmptyView(noNetView);
            }

            @Override
            public void onHttpSuccess(HttpData<List<NavConf>> data) {
                // There must be more channels than first, or nothing is drawn or loaded. With 3
                // channels, position 2 works and position 3 leaves the row empty.
                if (data.isRequestSuccess() && data.getResult().size() > first) {
                    llCate.removeAllViews();
                    for (int i = 0; i < data.getResult().size(); i++) {
                        NavConf cate = data.getResult().get(i);
                        TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.it_filmlib_cate, llCate, false);
                        tv.setText(cate.getNav_name());
                        // Copied into an effectively final local so the click lambda captures this
                        // iteration's index.
                        int index = i;
                        tv.setOnClickListener(v -> selectCate(index, cate.getNav_id()));
                        llCate.addView(tv);
                    }
                    selectCate(first, data.getResult().get(first).getNav_id());
                }
            }
        });
    }

    /**
     * Colors the label at index with colorPrimary and every other label with common_h1, then
     * reloads page 1 of that channel. An index past the last label leaves all labels in common_h1.
     */
    public void selectCate(int index, int navId) {
        for (int i = 0; i < llCate.getChildCount(); i++) {
            ((TextView) llCate.getChildAt(i)).setTextColor(ContextCompat.getColor(requireContext(), i == index ? R.color.colorPrimary : R.color.common_h1));
        }
        channelId = navId;
        loadData(true);
    }
}
