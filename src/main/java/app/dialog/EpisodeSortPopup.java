/*
 * Shows a full-screen episode picker that posts a VideoSeekToPosition event with the chosen
 * episode's index and then closes. Show type 3 gets a single-column list and other types a
 * six-column grid, and a sort control switches between the given order and its reverse. The grid
 * reverses videoList itself and so must map a tapped position back to the original index. The list
 * only reverses its layout manager, so its positions never change. isDescending holds which order
 * is on screen and is read by both the click handler and the sort handler.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tianyi.medicine.xy.R;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.event.VideoSeekToPosition;
import com.http.apibean.VideoBean;
import com.other.AppUtils;

import com.blankj.utilcode.util.StringUtils;
import app.ads.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选集列表中弹框 PopupWindow
 */
public class EpisodeSortPopup extends PopupWindow {

    public TextView               sortLabel;
    public RecyclerView           recyclerView;
    public Context                context;
    public List<VideoBean>        videoList      = new ArrayList<>();
    /**
     * True while episodes appear in the order they were passed in.
     */
    public boolean                isDescending   = true;    // 标记排序状态（正序/倒序）
    public ImageView              sortIcon;                 // 排序按钮图标
    public GridEpisodeAdapter     gridAdapter;              // 漫画使用
    public LinearEpisodeAdapter   listAdapter;              // 综艺使用


    public EpisodeSortPopup(Context activity, int showType, List<VideoBean> dataList, int initialPosition) {
        super(activity);
        this.context = activity;
        //设置1.加载我们写好popupwindow的布局文件；
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_detail_set_position_num, null);
        sortLabel = contentView.findViewById(R.id.xglotv_catalog_sort);
        recyclerView = contentView.findViewById(R.id.xglorv_list);
        sortIcon = contentView.findViewById(R.id.xgloiv_catalog_sort);
        // Only references are copied, so reversing this list never reorders dataList.
        videoList.addAll(dataList);

        if (showType != 3) {    // 漫画
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 6, RecyclerView.VERTICAL, false));
            gridAdapter = new GridEpisodeAdapter();
            recyclerView.setAdapter(gridAdapter);

            gridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    Logger.info("==============>>>> 点击 " + gridAdapter.getData().get(position).getTitle());
                    // When the grid is reversed, positions count from the end: with 20 episodes,
                    // tapped position 0 is original index 19 and position 5 is index 14.
                    if (isDescending) {
                        EventBus.getDefault().post(new VideoSeekToPosition(position));
                    } else {
                        EventBus.getDefault().post(new VideoSeekToPosition(gridAdapter.getData().size() - (position + 1)));
                    }
                    dismiss();
                }
            });
            gridAdapter.replaceData(videoList);
        }
        // 综艺
        else {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            listAdapter = new LinearEpisodeAdapter();
            recyclerView.setAdapter(listAdapter);

            listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Logger.info("==============>>>> 点击 " + listAdapter.getData().get(position).getTitle());
                    // The list data is never reordered, so the tapped position is the original
                    // index in either sort state.
                    EventBus.getDefault().post(new VideoSeekToPosition(position));
                    dismiss();
                }
            });
            listAdapter.replaceData(videoList);
        }


        // Each tap flips isDescending, the label and the icon rotation. The grid reverses
        // videoList in place and reloads it. The list instead gets a new LinearLayoutManager whose
        // reverseLayout flag draws the same data from the bottom up. Both cases then scroll back
        // near the current episode.
        contentView.findViewById(R.id.xgloll_catalog_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换排序状态
                if (isDescending) {
                    // 切换到正序
                    isDescending = false;
                    sortLabel.setText("正序");
                    sortIcon.setRotation(180);          // 旋转排序图标

                    if (gridAdapter != null) {
                        // Both grid paths reverse the same list, so two taps bring back the
                        // original order.
                        Collections.reverse(videoList);         // 统一通过 videoList 反转
                        gridAdapter.replaceData(videoList);
                    } else {
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, true));
                    }
                } else {
                    // 切换到倒序
                    isDescending = true;
                    sortLabel.setText("倒序");
                    sortIcon.setRotation(0);      // 旋转排序图标

                    if (gridAdapter != null) {
                        Collections.reverse(videoList);         // 统一通过 videoList 反转
                        gridAdapter.replaceData(videoList);
                    } else {
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                    }
                }

                // The current episode's place in the shown order, less 3. For example, position 10
                // scrolls to 7; in a reversed grid of 20 it is at 9 and scrolls to 6.
                int current = isDescending || gridAdapter == null ? initialPosition : videoList.size() - 1 - initialPosition;
                if (current > 3) {
                    recyclerView.scrollToPosition(current - 3);
                }

            }
        });
        contentView.findViewById(R.id.xgloiv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏pop
                dismiss();
            }
        });

        //设置2.pop的外部属性；
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full screen by default; showAsDropDown resets the height on API 24 and above.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        //设置3.pop的动画效果；
        this.setAnimationStyle(R.style.pop_shop_anim);
        this.setBackgroundDrawable(activity.getResources().getDrawable(R.color.popupwindow_background));

        // 默认滚动到指定位置
        if (initialPosition > 3) {
            // Uses the given order, since the popup always opens with isDescending true; position
            // 10 scrolls to item 7, and 0 to 3 stay at the top.
            recyclerView.scrollToPosition(initialPosition - 3);
        }
    }

    /**
     * On API 24 and above the height runs from the anchor's visible bottom to the screen bottom,
     * plus the navigation bar height; for example, 2000 − 600 + 120 = 1520 px.
     */
    @Override
    public void showAsDropDown(View anchor) {
        //解决7.0 以上设置height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom + AppUtils.getNavigationBarHeight(context);
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * Highlights the checked episode with the selected background, primary colour and a
     * Glide-loaded playing image. Other episodes get grey text when their URL is empty and black
     * otherwise, with the image hidden. The title is set last in each case.
     */
    public class GridEpisodeAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {

        public GridEpisodeAdapter() {
            super(R.layout.item_comic_pop);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoBean item) {

            if (item.isCheck()) {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num_selector);
                helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.colorPrimary));

                helper.setVisible(R.id.ivPlaying, true);
                ImageView gifImageView = helper.getView(R.id.ivPlaying);
                Glide.with(context)
                        .load(R.mipmap.icon_video_is_play)
                        .into(gifImageView);
            } else {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num);
                if (StringUtils.isEmpty(item.getVod_url())) {
                    helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.color_999999));
                } else {
                    helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.black));
                }
                helper.setVisible(R.id.ivPlaying, false);
            }
            helper.setText(R.id.tvTitle, item.getTitle());

        }
    }

    /**
     * Uses the same rules as the grid adapter, applied to single-column rows.
     */
    public class LinearEpisodeAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {

        public LinearEpisodeAdapter() {
            super(R.layout.item_variety_pop);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoBean item) {

            if (item.isCheck()) {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num_selector);
                helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.colorPrimary));

                helper.setVisible(R.id.ivPlaying, true);
                ImageView gifImageView = helper.getView(R.id.ivPlaying);
                Glide.with(context)
                        .load(R.mipmap.icon_video_is_play)
                        .into(gifImageView);
            } else {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num);
                if (StringUtils.isEmpty(item.getVod_url())) {
                    helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.color_999999));
                } else {
                    helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.black));
                }
                helper.setVisible(R.id.ivPlaying, false);
            }
            helper.setText(R.id.tvTitle, item.getTitle());

        }
    }
}
