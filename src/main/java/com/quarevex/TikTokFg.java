/*
 * Runs a vertical ViewPager2 of videos in which only the current page holds the single VideoView.
 * onViewCreated fetches the channel list, takes the first channel's id and calls loadPage, which
 * appends up to PAGE_SIZE videos per request and plays page 0 after the first batch. Playing a
 * page releases the player and rebinds the old and new pages, so TikTokAdapter.convert moves the
 * VideoView into the current page's frame; it then asks DetailApi for the first episode and
 * VodUrlApi for its URL. Each callback checks current, so a late reply for a page already swiped
 * away is dropped.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import app.tianyi.medicine.xy.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.http.api.BlockApi;
import com.http.api.ChannelApi;
import com.http.api.DetailApi;
import com.http.api.VodUrlApi;
import com.http.apibean.NavConf;
import com.http.apibean.VideoBean;
import com.http.apibean.VideoEntity;
import com.http.model.HttpData;
import com.other.AppUtils;

import app.ads.ImageLoader;

import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Short-video tab of audit mode: the videos of the first home channel in a vertical pager; the
 * page in view plays its first episode in one shared VideoView, looping. More load at the last page.
 */
public class TikTokFg extends BaseFg {

    public static final int PAGE_SIZE = 10;
    public ViewPager2 vpTikTok;
    public VideoView videoView;
    /**
     * Created with the fragment rather than the view, so the pager and play share one list for the
     * fragment's whole life.
     */
    public TikTokAdapter adapter = new TikTokAdapter();
    public int channelId;
    public int page = 1;
    /**
     * Page that holds the player; it starts at 0, matching the first play(0).
     */
    public int current = 0;
    /**
     * Cleared when a batch comes back shorter than PAGE_SIZE, which stops further loads from the
     * last page.
     */
    public boolean hasMore = true;

    @Override
    public int getLayoutId() {
        return R.layout.fg_tiktok;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = new VideoView(requireContext());
        // One player serves all pages; looping restarts the video when it reaches its end.
        videoView.setLooping(true);
        vpTikTok = view.findViewById(R.id.vpTikTok);
        vpTikTok.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        vpTikTok.setAdapter(adapter);
        vpTikTok.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Skips replay when the pager reports the page that is already current, such as
                // page 0 after the first play(0).
                if (position != current) {
                    play(position);
                }
                // Reaching the last loaded page asks for the next batch. With 10 videos loaded,
                // landing on page index 9 requests page 2 of the channel.
                if (position == adapter.getItemCount() - 1 && hasMore) {
                    loadPage();
                }
            }
        });
        EasyHttp.post(this).api(new ChannelApi()).request(new HttpCallbackProxy<HttpData<List<NavConf>>>(this) {
            @Override
            public void onHttpSuccess(HttpData<List<NavConf>> data) {
                if (data.isRequestSuccess() && !data.getResult().isEmpty()) {
                    channelId = data.getResult().get(0).getNav_id();
                    loadPage();
                }
            }
        });
    }

    public void loadPage() {
        EasyHttp.post(this).api(new BlockApi().setParams(channelId, page, PAGE_SIZE)).request(new HttpCallbackProxy<HttpData<List<VideoEntity>>>(this) {
            @Override
            public void onHttpSuccess(HttpData<List<VideoEntity>> data) {
                if (data.isRequestSuccess()) {
                    // Read before addData, so play(0) runs only for the first batch that brings
                    // any rows.
                    boolean first = adapter.getData().isEmpty();
                    // A batch of exactly 10 keeps hasMore true, so an empty next batch is what
                    // ends loading.
                    hasMore = data.getResult().size() >= PAGE_SIZE;
                    page++;
                    adapter.addData(data.getResult());
                    if (first && !adapter.getData().isEmpty()) {
                        play(0);
                    }
                }
            }
        });
    }

    /** Moves the player into page position and plays that video's first episode. */
    public void play(int position) {
        int old = current;
        current = position;
        // The player is released before the two notify calls, so the rebinds move a stopped view;
        // convert then attaches it to the new page.
        videoView.release();
        adapter.notifyItemChanged(old);
        adapter.notifyItemChanged(position);
        int vodId = adapter.getItem(position).getVod_id();
        EasyHttp.post(this).api(new DetailApi().setParams(vodId)).request(new HttpCallbackProxy<HttpData<VideoEntity>>(this) {
            @Override
            public void onHttpSuccess(HttpData<VideoEntity> data) {
                // The reply is dropped if the user has swiped on or the video has no episodes;
                // only map_list entry 0 is played.
                if (data.isRequestSuccess() && !data.getResult().getMap_list().isEmpty() && current == position) {
                    VideoBean episode = data.getResult().getMap_list().get(0);
                    apiVodUrl(vodId, episode, position);
                }
            }
        });
    }

    public void apiVodUrl(int vodId, VideoBean episode, int position) {
        EasyHttp.post(this).api(new VodUrlApi(vodId, episode.getId(), episode.getCollection())).request(new HttpCallbackProxy<HttpData<VideoBean>>(this) {
            @Override
            public void onHttpSuccess(HttpData<VideoBean> data) {
                // Plays only if current still equals position and the fragment is visible;
                // otherwise the URL is ignored and the player stays released.
                if (data.isRequestSuccess() && current == position && isVisible()) {
                    videoView.setUrl(AppUtils.buildVideoUri(data.getResult().getVod_url(), data.getResult().getCk()));
                    videoView.start();
                }
            }
        });
    }

    public void vodResume() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    public void vodPause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        vodPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when visible, so a hidden tab does not restart the player.
        if (isVisible()) {
            vodResume();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the player before the view goes; the next onViewCreated creates a new
        // VideoView.
        videoView.release();
        super.onDestroyView();
    }

    public class TikTokAdapter extends BaseQuickAdapter<VideoEntity, BaseViewHolder> {

        public TikTokAdapter() {
            super(R.layout.it_tiktok);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoEntity item) {
            ImageLoader.INSTANCE.loadVertical((ImageView) helper.getView(R.id.ivCover), item.getPic());
            helper.setText(R.id.tvTitle, item.getTitle());
            FrameLayout flVideo = helper.getView(R.id.flVideo);
            // Each bind puts the shared VideoView into the current page's flVideo, first removing
            // it from any other parent because a view can have only one. It also pulls the player
            // out of a recycled frame whose page is no longer current.
            if (helper.getAdapterPosition() == current) {
                if (videoView.getParent() != flVideo) {
                    if (videoView.getParent() != null) {
                        ((ViewGroup) videoView.getParent()).removeView(videoView);
                    }
                    flVideo.addView(videoView);
                }
            } else if (videoView.getParent() == flVideo) {
                flVideo.removeView(videoView);
            }
        }
    }
}
