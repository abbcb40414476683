/*
 * Shows a full-screen popup that lists a video's episodes for download, marks each one with its
 * stored download state, and queues a new download when the user taps one. The constructor copies
 * the episode list and flags every episode whose collection matches a DownloadDbHelper record for
 * the same vodId. It then uses a single-column list for show type 3 and a six-column grid for
 * every other type. Tapping an unflagged episode either starts the download at once through
 * startDownload, or, when AppConfig reports an ad for "3" and the host is a DataActivity, opens
 * ConfirmDownloadDialog. onDownloadConfirmed later finishes that confirmed path, using the
 * selectedPosition and gridMode saved at tap time.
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

import androidx.activity.DataActivity;
import androidx.activity.DownloadStatusActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tianyi.medicine.xy.R;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.event.VideoDownloadPosition;
import com.http.apibean.VideoBean;
import com.other.AppUtils;
import com.other.xgltable.XgloVideoDownloadEntity;

import app.AdKeys;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import app.ads.AppConfig;
import app.ads.Logger;
import app.ads.SizeUtil;
import app.player.db.DownloadDbHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表中弹框 PopupWindow
 */
public class DownloadNumPopup extends PopupWindow {
    public Context                context;
    public RecyclerView           recyclerView;
    /**
     * addAll copies only references, so the download flags set below change the same VideoBean
     * objects the caller passed in.
     */
    public List<VideoBean>        videoList       = new ArrayList<>();
    public GridDownloadAdapter    gridAdapter;    // 漫画使用
    public LinearDownloadAdapter  listAdapter;    // 综艺使用

    /**
     * Selects which adapter onDownloadConfirmed refreshes: true for the grid, and false once the
     * list branch is built.
     */
    public boolean gridMode     = true;
    /**
     * Index into videoList of the last tapped episode, saved before the ad check so that
     * onDownloadConfirmed acts on that same tap; it starts at 0.
     */
    public int selectedPosition = 0;

    /**
     * Built on the first tap that needs confirmation and reused after that, so its listener is
     * always the one from the branch that created it.
     */
    public ConfirmDownloadDialog confirmDialog;

    public DownloadNumPopup(Context activity, int vodId, int showType, List<VideoBean> dataList, int initialPosition) {
        super(activity);
        this.context = activity;
        //设置1.加载我们写好popupwindow的布局文件；
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_detail_set_download_num, null);
        recyclerView = contentView.findViewById(R.id.recyclerView);

        videoList.addAll(dataList);
        // For each stored record with this vodId, every episode with an equal collection value is
        // flagged as downloading, and also as complete when the record's complete field is 1. For
        // example, records for this vod with collections 2 (complete 1) and 4 (complete 0) flag
        // episode 2 as downloaded and complete and episode 4 as downloaded only. When any records
        // exist, flags are only ever set here and never cleared.
        List<XgloVideoDownloadEntity> downloadList = DownloadDbHelper.getInstance().getAll();
        if (downloadList.size() > 0) {
            for (int j = 0; j < downloadList.size(); j++) {
                if (downloadList.get(j).getId() == vodId) {      // 判断是否为一个视频的集数
                    for (int i = 0; i < videoList.size(); i++) {
                        if (downloadList.get(j).getCollection() == videoList.get(i).getCollection()) {
                            videoList.get(i).setDownload(true);     // 设置该集数已下载
                            if (downloadList.get(j).getComplete() == 1) {
                                videoList.get(i).setCompleteDownload(true);     // 设置该集数下载完成
                            }
                        }
                    }
                }
            }
        } else {
            // With no stored records at all, any download flag left on the beans is cleared so
            // that no episode shows the status icon; the complete flag is left untouched.
            for (int l = 0; l < videoList.size(); l++) {
                if (videoList.get(l).isDownload()) {
                    videoList.get(l).setDownload(false);
                }
            }
        }


        // Show type 3 gets a vertical single-column list; any other value gets a vertical grid of
        // six columns.
        if (showType != 3) {
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 6, RecyclerView.VERTICAL, false));
            gridAdapter = new GridDownloadAdapter();
            recyclerView.setAdapter(gridAdapter);

            gridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // 判断网络是否可用
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showShort("网络不可用，请检查网络");
                        return;
                    }
                    Logger.info("=============>>>> position " + position);
                    // 这里进行一个前置判断 视频是否已经存在
                    selectedPosition = position;
                    // Tapping an episode that is already flagged does nothing. Without the ad
                    // condition, the episode is flagged, the grid is redrawn so the icon appears,
                    // and the download is queued. With the ad condition, only the dialog is shown
                    // and nothing is flagged yet. If the host is not a DataActivity, that tap has
                    // no effect.
                    if (!videoList.get(position).isDownload()) {
                        if (!AppConfig.INSTANCE.hasAd("3")) {
                            videoList.get(position).setDownload(true);
                            gridAdapter.notifyDataSetChanged();
                            startDownload(position);
                        } else {
                            if (activity instanceof DataActivity) {
                                if (confirmDialog == null) {
                                    confirmDialog = new ConfirmDownloadDialog((DataActivity) activity, new ConfirmDownloadDialog.ConfirmDownloadListener() {
                                        @Override
                                        public void onConfirmed(boolean isComplete) {
                                            // A false isComplete leaves gridMode as it was.
                                            if (isComplete) {
                                                // gridMode tells onDownloadConfirmed which adapter
                                                // to refresh.
                                                gridMode = true;
                                            }
                                        }
                                    });
                                }
                                confirmDialog.show();
                            }
                        }
                    }
                }
            });
            gridAdapter.replaceData(videoList);
        }
        // 综艺
        else {
            // Set before any tap so that onDownloadConfirmed refreshes listAdapter instead of the
            // null gridAdapter.
            gridMode = false;
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            listAdapter = new LinearDownloadAdapter();
            recyclerView.setAdapter(listAdapter);
            listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // 判断网络是否可用
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showShort("网络不可用，请检查网络");
                        return;
                    }
                    selectedPosition = position;
                    // Same flow as the grid branch, but it redraws listAdapter.
                    if (!videoList.get(position).isDownload()) {
                        if (!AppConfig.INSTANCE.hasAd("3")) {
                            videoList.get(position).setDownload(true);
                            listAdapter.notifyDataSetChanged();
                            startDownload(position);
                        } else {
                            if (activity instanceof DataActivity) {
                                if (confirmDialog == null) {
                                    confirmDialog = new ConfirmDownloadDialog((DataActivity) activity, new ConfirmDownloadDialog.ConfirmDownloadListener() {
                                        @Override
                                        public void onConfirmed(boolean isComplete) {
                                            if (isComplete) {
                                                gridMode = false;
                                            }
                                        }
                                    });
                                }
                                confirmDialog.show();
                            }
                        }


                    }

                }
            });
            listAdapter.replaceData(videoList);
        }


        contentView.findViewById(R.id.xgloiv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏pop
                dismiss();
            }
        });
        contentView.findViewById(R.id.tvDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download status screen and closes this popup.
                ActivityUtils.startActivity(DownloadStatusActivity.class);
                dismiss();
            }
        });
        //设置2.pop的外部属性；
        this.setContentView(contentView);
        // Full screen by default; showAsDropDown replaces the height on API 24 and above.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTouchable(true);
        // Because a background drawable is set below, touches outside the window and the back key
        // dismiss the popup.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        //设置3.pop的动画效果；
        this.setAnimationStyle(R.style.pop_shop_anim);
        this.setBackgroundDrawable(activity.getResources().getDrawable(R.color.popupwindow_background));

        TextView xglotv_sdcard = contentView.findViewById(R.id.xglotvSdcard);
        // Used space is total external storage minus available storage, and both figures are
        // formatted by SizeUtil; for example, 64 GB total with 20 GB free shows 44 GB used and 20
        // GB available.
        xglotv_sdcard.setText("已用" + SizeUtil.formatSize(SDCardUtils.getExternalTotalSize() - SDCardUtils.getExternalAvailableSize()) + "，可用" + SizeUtil.formatSize(SDCardUtils.getExternalAvailableSize()));

        // This control only closes the popup.
        contentView.findViewById(R.id.hdsrl_open_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 默认滚动到指定位置
        if (initialPosition > 3) {
            // Scrolls so the chosen episode sits a little below the top, with three items ahead of
            // it; position 10 scrolls to item 7, and positions 0 to 3 keep the list at its start.
            recyclerView.scrollToPosition(initialPosition - 3);
        }
    }

    /**
     * Does not change flags or redraw an adapter; callers do both before calling it. The posted
     * event carries only the index into videoList. The stored count drops by one only when it is
     * non-zero, so 3 becomes 2 and 0 stays 0.
     */
    public final void startDownload(int position) {
        VideoBean videoBean = videoList.get(position);
        Logger.info("========>>>> 去下载 " + videoBean.getTitle() + " -->> " + videoBean.getCollection());
        ToastUtils.showShort("已添加到下载队列");
        EventBus.getDefault().post(new VideoDownloadPosition(position));
        // 更新剩余下载次数
        int leftNum = SPUtils.getInstance().getInt(AdKeys.KEY_DOWNLOAD_COUNT);
        Logger.info("=========>>>> 剩余下载次数 $count " + leftNum);
        if (leftNum != 0) {
            SPUtils.getInstance().put(AdKeys.KEY_DOWNLOAD_COUNT, leftNum - 1);
        }
    }

    /**
     * Closes the confirmation dialog if it is still showing, then flags selectedPosition, redraws
     * the adapter that gridMode names, and queues the download, repeating the direct path of the
     * tap handlers.
     */
    public void onDownloadConfirmed() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (gridMode) {
            videoList.get(selectedPosition).setDownload(true);
            gridAdapter.notifyDataSetChanged();
            startDownload(selectedPosition);
        } else {
            videoList.get(selectedPosition).setDownload(true);
            listAdapter.notifyDataSetChanged();
            startDownload(selectedPosition);
        }
    }

    /**
     * On API 24 and above, the height becomes the screen height minus the anchor's visible bottom
     * edge plus the navigation bar height, so the popup fills the space from the anchor down. For
     * example, a 2000 px screen, an anchor bottom of 600 and a 120 px bar give 1520. Below API 24
     * the MATCH_PARENT height stays.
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
     * Draws one grid cell. A checked episode gets the selected background and primary colour; any
     * other gets grey text when its URL is empty and black otherwise. The status view shows the
     * complete image for finished downloads, a Glide-loaded in-progress image for unfinished ones,
     * and is hidden when the episode is not flagged.
     */
    public class GridDownloadAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {

        public GridDownloadAdapter() {
            super(R.layout.item_comic_pop);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoBean item) {
            helper.setText(R.id.tvTitle, item.getTitle());

            if (item.isCheck()) {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num_selector);
                helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num);
                if (StringUtils.isEmpty(item.getVod_url())) {
                    helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.color_999999));
                } else {
                    helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.black));
                }
            }

            if (item.isDownload()) {
                helper.setVisible(R.id.ivPlaying, true);

                if (item.isCompleteDownload()) {
                    helper.setImageResource(R.id.ivPlaying, R.mipmap.icon_video_download_complete);
                } else {
                    ImageView gifImageView = helper.getView(R.id.ivPlaying);
                    Glide.with(context)
                            .load(R.mipmap.icon_video_is_download)
                            .into(gifImageView);
                }

            } else {
                helper.setVisible(R.id.ivPlaying, false);
            }


        }
    }

    /**
     * Follows the grid adapter's rules for list rows. The hide step in the unchecked branch is
     * overridden by the download check that follows, so the status view depends only on the
     * download flags.
     */
    public class LinearDownloadAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {

        public LinearDownloadAdapter() {
            super(R.layout.item_variety_pop);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoBean item) {
            helper.setText(R.id.tvTitle, item.getTitle());

            if (item.isCheck()) {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num_selector);
                helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num);
                if (StringUtils.isEmpty(item.getVod_url())) {
                    helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.color_999999));
                } else {
                    helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.black));
                }
                helper.setVisible(R.id.ivPlaying, false);
            }
            if (item.isDownload()) {
                helper.setVisible(R.id.ivPlaying, true);
                if (item.isCompleteDownload()) {
                    helper.setImageResource(R.id.ivPlaying, R.mipmap.icon_video_download_complete);
                } else {
                    ImageView gifImageView = helper.getView(R.id.ivPlaying);
                    Glide.with(context)
                            .load(R.mipmap.icon_video_is_download)
                            .into(gifImageView);
                }
            } else {
                helper.setVisible(R.id.ivPlaying, false);
            }
        }
    }
}
