/*
 * Shows a video's detail panel: its title, score, area and year line, episode count, favourite
 * state, a horizontal episode list and feed ads. onViewCreated must bind the views before loadData
 * fills them from a VideoEntity. loadData builds one of two episode adapters, chosen by type, over
 * the shared videoBeanList; tapping an episode posts VideoSeekToPosition on EventBus, and
 * vodPositionChange later moves the checked item. The download and episode-sort popups receive the
 * same videoBeanList and currentPosition. While fewer than three reward ads have been counted
 * today, a one-second runnable refreshes the remaining-time text, and the favourite button
 * switches between add and delete requests that update the icon and the AppConfig tag state.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.event.VideoSeekToPosition;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.request.PostRequest;
import com.http.api.CollectAddApi;
import com.http.api.CollectDeleteApi;
import com.http.api.VideoFeedbackApi;
import com.http.apibean.VideoBean;
import com.http.apibean.VideoEntity;
import com.http.model.HttpData;

import app.AdKeys;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;

import app.ads.ActionThrottle;
import app.ads.AdManager;
import app.ads.AppConfig;
import app.ads.Logger;
import app.ads.TimeUtil;
import app.dialog.DownloadNumPopup;
import app.dialog.EpisodeSortPopup;
import app.dialog.FeedbackPop;
import app.dialog.IntroPop;
import app.dialog.PreloadAdPopup;
import app.dialog.UrgeUpdateDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

/**
 * 视频详情
 */
@SuppressLint("ValidFragment")
public class DetailFg extends BaseFg implements View.OnClickListener {
    /**
     * Episode list shared by both adapters and the popups. Only loadData adds to it, and the
     * checked flag on its items marks the episode being played.
     */
    private List<VideoBean> videoBeanList = new ArrayList<>();
    public View viewAnchor;
    public TextView tvTitle;
    public TextView tvScore;
    public TextView tvYearTime;
    public TextView tvSetNum;
    public TextView tvNotice;
    public TextView tvCollection;
    public LinearLayout llComic;
    public LinearLayout llVariety;
    public RecyclerView rvComic;
    public RecyclerView rvVariety;
    public FrameLayout flAdContainer;

    /**
     * Stays null until loadData runs, and onClick ignores every tap while it is null.
     */
    public VideoEntity videosEntity;
    /**
     * Index into videoBeanList and into the entity's map_list. It starts at 0 and is changed only
     * by vodPositionChange, so it must be a valid index before loadData or a feedback submit.
     */
    public int currentPosition;
    /**
     * Only one of the two adapters is created for a given video, and vodPositionChange uses that
     * to decide which list to refresh.
     */
    public ComicAdapter comicAdapter;
    public VarietyAdapter varietyAdapter;
    /**
     * Kept so that downRewardCallBack can confirm the download on the popup that was last opened.
     */
    public DownloadNumPopup downloadPop;

    public LinearLayout llRemainTime;
    public TextView tvRemainTime;
    public TextView tvRemainTip;
    public TextView tvSpaceLine;
    //今日看广告次数
    public int rewardAdCount = 0;
    /**
     * Reschedules itself one second later on each run while rewardAdCount is below three. When the
     * count reaches three it hides the timer and does not post again, which ends the loop.
     */
    public Runnable remainTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (rewardAdCount >= 3) {
                tvRemainTime.setVisibility(View.GONE);
                tvSpaceLine.setVisibility(View.GONE);
                if (preloadAdPop != null) {
                    preloadAdPop.tvTipDes.setVisibility(View.GONE);
                    preloadAdPop.tvTip.setText(getTipDes());
                }
            } else {
                String remainTimeText = TimeUtil.vipRemainingText();
                // The next tick is posted before the text is set, so the timer keeps running after
                // this call. onDestroyView removes it so it does not keep running once the view is
                // gone.
                tvRemainTime.postDelayed(remainTimeRunnable, 1000);
                tvRemainTime.setText(remainTimeText);
                // The preload popup is created only when llRemainTime is tapped. Until then only
                // the fragment's own text is updated.
                if (preloadAdPop != null) {
                    preloadAdPop.tvTip.setText(remainTimeText);
                }
            }
            // Runs on both branches, so the tip always matches the current count.
            tvRemainTip.setText(getTipDes());
        }
    };
    /**
     * Created lazily in onClick and then reused, so later taps show the same popup instance
     * instead of a new one.
     */
    public PreloadAdPopup preloadAdPop;

    public DetailFg() {
    }
    @Override
    public int getLayoutId() {
        return R.layout.fg_detail;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        view.findViewById(R.id.llIntro).setOnClickListener(this);
        view.findViewById(R.id.tvUrge).setOnClickListener(this);
        view.findViewById(R.id.tvDownload).setOnClickListener(this);
        view.findViewById(R.id.tvFeedback).setOnClickListener(this);

        // The shop entry is shown only when this ad placement is enabled. Otherwise it is hidden
        // and gets no click listener.
        if (AppConfig.INSTANCE.hasAd("15")) {
            view.findViewById(R.id.tvInsertShop).setOnClickListener(this);
        } else {
            view.findViewById(R.id.tvInsertShop).setVisibility(View.GONE);
        }

        view.findViewById(R.id.rlComic).setOnClickListener(this);
        view.findViewById(R.id.rlVariety).setOnClickListener(this);
        // With debugEnabled the share icon is hidden, and onClick checks the same flag again
        // before opening the share screen.
        if (AppConfig.INSTANCE.debugEnabled) {
            view.findViewById(R.id.ivShare).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ivShare).setOnClickListener(this);
        }

        llRemainTime = view.findViewById(R.id.llRemainTime);
        tvSpaceLine = view.findViewById(R.id.tvSpaceLine);
        tvRemainTime = view.findViewById(R.id.tvRemainTime);
        tvRemainTip = view.findViewById(R.id.tvRemainTip);
        // The remaining-time row is wired only when this placement is enabled, so when it is
        // disabled the runnable is never posted and has nothing to remove.
        if (AppConfig.INSTANCE.hasAd("12")) {
            rewardAdCount = SPUtils.getInstance().getInt(AdKeys.rewardCountKey(), 0);
            Logger.info("==========>>>> 今日全免广告位次数 " + rewardAdCount);
            // Three matches the threshold in remainTimeRunnable and getTipDes. At that count the
            // timer is never started.
            if (rewardAdCount >= 3) {
                tvRemainTime.setVisibility(View.GONE);
                tvSpaceLine.setVisibility(View.GONE);
            } else {
                llRemainTime.setVisibility(View.VISIBLE);
                tvRemainTime.postDelayed(remainTimeRunnable, 1000);//1秒执行一次
            }
            tvRemainTip.setText(getTipDes());
            // The click listener is set even after the count reaches three, so the preload popup
            // can still be opened at that point.
            llRemainTime.setOnClickListener(this);
        } else {
            llRemainTime.setVisibility(View.GONE);
        }

        viewAnchor = view.findViewById(R.id.viewAnchor);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvScore = view.findViewById(R.id.tvScore);
        tvYearTime = view.findViewById(R.id.tvYearTime);
        tvSetNum = view.findViewById(R.id.tvSetNum);

        tvNotice = view.findViewById(R.id.tvNotice);
        tvCollection = view.findViewById(R.id.tvCollection);
        tvCollection.setOnClickListener(this);

        llComic = view.findViewById(R.id.llComic);
        llVariety = view.findViewById(R.id.llVariety);
        rvComic = view.findViewById(R.id.rvComic);
        rvVariety = view.findViewById(R.id.rvVariety);

        flAdContainer = view.findViewById(R.id.flAdContainer);
    }

    /**
     * Must run after onViewCreated, because it writes to views bound in initViews. It appends the
     * entity's episodes to videoBeanList without clearing it first.
     */
    public void loadData(VideoEntity videosEntity) {
        this.videosEntity = videosEntity;
        tvTitle.setText(videosEntity.getTitle());
        // An empty score or the exact string "0.0" falls back to the serial text from AppConfig. A
        // score such as "8.5" is shown as "8.5分".
        if (StringUtils.isEmpty(videosEntity.getScore()) || Objects.equals(videosEntity.getScore(), "0.0")) {
            tvScore.setText(AppConfig.INSTANCE.getSerialText(videosEntity));
        } else {
            tvScore.setText(videosEntity.getScore() + "分");
        }

        // Area is followed by the year when there is one. Otherwise tags are appended to the area
        // instead. Two spaces separate the parts.
        String areaYearTags = StringUtils.null2Length0(videosEntity.getArea());
        if (!StringUtils.isEmpty(videosEntity.getYear())) {
            areaYearTags = areaYearTags + "  " + videosEntity.getYear();
        } else {
            if (!StringUtils.isEmpty(videosEntity.getTags())) {
                areaYearTags = areaYearTags + "  " + videosEntity.getTags();
            }
        }
        tvYearTime.setText(areaYearTags);

        // The favourite icon comes from AppConfig's per-id tag state. The same flag decides in
        // onClick whether to send an add or a delete request.
        if (AppConfig.INSTANCE.isTagEnabled(videosEntity.getVod_id())) {
            tvCollection.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(BaseApplication.getInstance(), R.mipmap.icon_video_collection_select), null, null);
        } else {
            tvCollection.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(BaseApplication.getInstance(), R.mipmap.icon_video_collection), null, null);
        }

        // Episode counts are shown only for type_pid 2 or 4. A finished series with total 24 shows
        // "24集全", and an ongoing one with serial 12 shows "更新至12集". Every other type gets empty
        // text.
        if (videosEntity.getType_pid() == 2 || videosEntity.getType_pid() == 4) {
            if (videosEntity.getVod_isend() == 1) {
                tvSetNum.setText(videosEntity.getTotal() + "集全");
            } else {
                tvSetNum.setText("更新至" + videosEntity.getSerial() + "集");
            }
        } else {
            tvSetNum.setText("");
        }

        // The notice text from the system config is set only when it is non-empty. Otherwise
        // tvNotice keeps its text from the layout.
        String tips = BaseApplication.getInstance().getSysConf().getFilm_notice();
        if (!TextUtils.isEmpty(tips)) {
            AppConfig.INSTANCE.setLinkText(tips, tvNotice);
        }

        // getMap_list must not be null here, because size() is called on it directly.
        if (videosEntity.getMap_list().size() > 0) {
            videoBeanList.addAll(videosEntity.getMap_list());
        }

        // Type 3 uses the variety list. Every other type uses the comic list, and the layout for
        // the unused type is hidden.
        if (videosEntity.getType_pid() != 3) {//漫画
            llVariety.setVisibility(View.GONE);
            comicAdapter = new ComicAdapter();
            rvComic.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            comicAdapter.bindToRecyclerView(rvComic);
            // Marks the current episode in the shared list before the adapter receives it, so the
            // first bind already shows it as selected. This throws when the list is empty.
            handleSetNum(currentPosition);
            comicAdapter.replaceData(videoBeanList);
            comicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The position is the adapter index, which equals the index in videoBeanList.
                    // The highlight itself changes only when vodPositionChange is called.
                    EventBus.getDefault().post(new VideoSeekToPosition(position));
                    loadFeedAd();
                }
            });
        } else {
            llComic.setVisibility(View.GONE);
            varietyAdapter = new VarietyAdapter();
            rvVariety.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            varietyAdapter.bindToRecyclerView(rvVariety);
            handleSetNum(currentPosition);
            varietyAdapter.replaceData(videoBeanList);
            varietyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    EventBus.getDefault().post(new VideoSeekToPosition(position));
                    loadFeedAd();
                }
            });
        }
        // Loads a feed ad once per loadData call. Each episode tap loads it again.
        loadFeedAd();
    }

    /**
     * 加载信息流广告
     */
    public void loadFeedAd() {
        // Fills flAdContainer using the string placement key. The insert-shop button uses the same
        // container with a different key.
        AdManager.INSTANCE.showFeedAd(getActivity(), flAdContainer, "7");
    }

    /**
     * 选中当前集
     */
    private void handleSetNum(int position) {
        // position must be inside videoBeanList. No other item is unchecked here, unlike in
        // vodPositionChange.
        videoBeanList.get(position).setCheck(true);
    }

    @Override
    public void onClick(View v) {
        if (videosEntity == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.llIntro) {//简介
            IntroPop introPop = new IntroPop(getContext(), videosEntity);
            introPop.showAsDropDown(viewAnchor);
        } else if (id == R.id.tvUrge) {//催更
            UrgeUpdateDialog urgeUpdateDialog = new UrgeUpdateDialog(getActivity());
            urgeUpdateDialog.show();

        } else if (id == R.id.tvCollection) {//收藏
            // ActionThrottle drops rapid repeated taps so that only one add or delete request
            // starts per burst.
            if (ActionThrottle.isThrottled()) {
                return;
            }
            // 收藏或取消收藏
            if (AppConfig.INSTANCE.isTagEnabled(videosEntity.getVod_id())) {
                apiCollectionDelete(videosEntity.getVod_id());
            } else {
                apiCollectionAdd(videosEntity.getVod_id());
            }

        } else if (id == R.id.tvDownload) {//下载
            // A new popup is built on each tap and stored in downloadPop so the reward callback
            // can reach it.
            downloadPop = new DownloadNumPopup(getActivity(), videosEntity.getVod_id(), videosEntity.getType_pid(), videoBeanList, currentPosition);
            downloadPop.showAsDropDown(viewAnchor);

        } else if (id == R.id.tvFeedback) {//反馈
            FeedbackPop feedbackPop = new FeedbackPop(this, videosEntity);
            feedbackPop.show();
        } else if (id == R.id.tvInsertShop) {
            AdManager.INSTANCE.showFeedAd(getActivity(), flAdContainer, "15");
        } else if (id == R.id.ivShare) {//分享
            if (!AppConfig.INSTANCE.debugEnabled) {
                startContainerActivity(HomePushFg.class.getCanonicalName(), null);
            }
        } else if (id == R.id.rlComic || id == R.id.rlVariety) {//选集
            EpisodeSortPopup episodeSortPopup = new EpisodeSortPopup(getContext(), videosEntity.getType_pid(), videoBeanList, currentPosition);
            episodeSortPopup.showAsDropDown(viewAnchor);
        } else if (id == R.id.llRemainTime) {
            //全免预加载
            if (preloadAdPop == null) {
                // Built with this fragment so the popup can call back into it. The isShowing check
                // prevents showing the same popup twice.
                preloadAdPop = new PreloadAdPopup(DetailFg.this, videosEntity);
            }
            if (!preloadAdPop.isShowing()) {
                preloadAdPop.showAsDropDown(viewAnchor);
            }
        }
    }

    /**
     * Maps the reward count to the tip text. A count of 0, 1 or 2 asks for three, two or one more
     * video, and any higher count shows the ad-free message.
     */
    public String getTipDes() {
        String tipDes;
        if (rewardAdCount == 0) {
            tipDes = "点我看视频全天免广告";
        } else if (rewardAdCount == 1) {
            tipDes = "再看2个视频全天免广告";
        } else if (rewardAdCount == 2) {
            tipDes = "再看1个视频全天免广告";
        } else {
            tipDes = "今日全天免广告中";
        }
        return tipDes;
    }

    /**
     * 广告解锁下载回调
     */
    public void downRewardCallBack(boolean isComplete) {
        // Nothing happens when the reward ad was not completed or when no download popup has been
        // opened yet.
        if (isComplete) {
            if (downloadPop != null) {
                downloadPop.onDownloadConfirmed();
            }
        }
    }

    /**
     * 切换当前播放集
     */
    @SuppressLint("NotifyDataSetChanged")
    public void vodPositionChange(int position) {
        Logger.info("===============>>>> vodPositionChange -->> " + videoBeanList.get(position).getTitle());
        for (int i = 0; i < videoBeanList.size(); i++) {
            videoBeanList.get(i).setCheck(false);
        }
        this.currentPosition = position;
        videoBeanList.get(position).setCheck(true);

        if (comicAdapter != null) {
            comicAdapter.notifyDataSetChanged();
            // Keeps a few earlier episodes in view. Position 7 scrolls to 4, while positions 0 to
            // 3 do not scroll at all.
            if (position > 3) {
                rvComic.scrollToPosition(position - 3);
            }
        } else if (varietyAdapter != null) {
            varietyAdapter.notifyDataSetChanged();
            // The variety list scrolls straight to the selected index, with no offset.
            rvVariety.scrollToPosition(position);
        }
    }

    /**
     * 漫画列表
     */
    public class ComicAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {

        public ComicAdapter() {
            super(R.layout.item_video_comic);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoBean item) {
            helper.setText(R.id.tvTitle, item.getTitle());
            if (item.isCheck()) {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num_selector);
                // The checked item gets the selected background and shows the play animation.
                // Unchecked items reset all three properties, because recycled holders keep the
                // previous state.
                helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(DetailFg.this.getContext(), R.color.translucent));
                helper.setVisible(R.id.ivPlayAnim, true);
                Glide.with(DetailFg.this.getContext()).load(R.mipmap.icon_video_is_play).into((ImageView) helper.getView(R.id.ivPlayAnim));
            } else {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num);
                helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(DetailFg.this.getContext(), R.color.common_h0));
                helper.setVisible(R.id.ivPlayAnim, false);
            }

        }

    }

    /**
     * 综艺列表
     */
    public class VarietyAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {

        public VarietyAdapter() {
            super(R.layout.item_video_variety);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoBean item) {
            helper.setText(R.id.tvTitle, item.getTitle());
            if (item.isCheck()) {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num_selector);
                // Same selected and unselected styling as the comic items, but with the variety
                // item layout.
                helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(DetailFg.this.getContext(), R.color.translucent));
                helper.setVisible(R.id.ivPlayAnim, true);
                Glide.with(DetailFg.this.getContext()).load(R.mipmap.icon_video_is_play).into((ImageView) helper.getView(R.id.ivPlayAnim));
            } else {
                helper.setBackgroundRes(R.id.tvTitle, R.drawable.bg_home_search_tv_set_num);
                helper.setTextColor(R.id.tvTitle, ContextCompat.getColor(DetailFg.this.getContext(), R.color.common_h0));
                helper.setVisible(R.id.ivPlayAnim, false);
            }
        }
    }

    /**
     * 添加收藏
     *
     * @param vodId -vodId
     */
    public void apiCollectionAdd(int vodId) {
        // The progress dialog is dismissed in onHttpEnd, which runs on both success and failure.
        showDialog("");
        PostRequest request = EasyHttp.post(this).api(new CollectAddApi().setParams(vodId));
        request.request(new HttpCallbackProxy<HttpData<String>>(this) {
            @Override
            public void onHttpEnd(Call call) {
                super.onHttpEnd(call);
                dismissDialog();
            }

            @Override
            public void onHttpSuccess(HttpData<String> data) {
                LogUtils.d("==========>>>> apiVideoCollection " + GsonUtils.toJson(data.getResult()));
                // Shows a success or failure toast. On success the server message is shown as a
                // second toast.
                ToastUtils.showShort(data.isRequestSuccess() ? "收藏成功" : "收藏失败");
                if (data.isRequestSuccess()) {
                    ToastUtils.showShort(data.getMessage());
                    tvCollection.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(BaseApplication.getInstance(), R.mipmap.icon_video_collection_select), null, null);
                    // Writing the tag state makes the next tap on tvCollection send a delete
                    // request for this id.
                    AppConfig.INSTANCE.setTagEnabled(vodId, true);
                } else {
                    tvCollection.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(BaseApplication.getInstance(), R.mipmap.icon_video_collection), null, null);
                    AppConfig.INSTANCE.setTagEnabled(vodId, false);
                }
            }

        });
    }

    /**
     * 删除收藏
     *
     * @param vodId -vodId
     */
    public void apiCollectionDelete(int vodId) {
        showDialog("");
        // The delete API takes the id as a String, while the add API takes an int.
        PostRequest request = EasyHttp.post(this).api(new CollectDeleteApi().setParams(String.valueOf(vodId)));
        request.request(new HttpCallbackProxy<HttpData<Object>>(this) {
            @Override
            public void onHttpEnd(Call call) {
                super.onHttpEnd(call);
                dismissDialog();
            }

            @Override
            public void onHttpSuccess(HttpData<Object> data) {
                LogUtils.d("==========>>>> apiCollectionDelete " + GsonUtils.toJson(data.getResult()));
                if (data.isRequestSuccess()) {
                    ToastUtils.showShort(data.getMessage());
                    AppConfig.INSTANCE.setTagEnabled(vodId, false);
                    tvCollection.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(BaseApplication.getInstance(), R.mipmap.icon_video_collection), null, null);
                } else {
                    // When the server rejects the delete, the item stays marked as a favourite,
                    // and the icon is set back to match.
                    AppConfig.INSTANCE.setTagEnabled(vodId, true);
                    tvCollection.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(BaseApplication.getInstance(), R.mipmap.icon_video_collection_select), null, null);
                }
            }

        });
    }

    /**
     * 视频播放反馈
     */
    public void apiFeedBackSubmit(int errorType, String message) {
        // The episode collection value comes from the entity's map_list at currentPosition, not
        // from videoBeanList. Both videosEntity and that index must be valid when this is called.
        EasyHttp.post(this)
                .api(new VideoFeedbackApi(errorType, message, videosEntity.getVod_id(), videosEntity.getTitle(), videosEntity.getMap_list().get(currentPosition).getCollection()))
                .request(new HttpCallbackProxy<HttpData<String>>(this) {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        // A transport failure shows a long retry toast, while a rejected request
                        // reaches onHttpSuccess and shows "反馈失败".
                        super.onHttpFail(throwable);
                        ToastUtils.showLong("提交失败，请稍后再试");
                    }

                    @Override
                    public void onHttpSuccess(HttpData<String> data) {
                        ToastUtils.showShort(data.isRequestSuccess() ? "反馈成功" : "反馈失败");
                    }
                });
    }

    @Override
    public void onDestroyView() {
        if (tvRemainTime != null) {
            // Stops the self-posting timer before the view is torn down, because otherwise it
            // would keep running after the view is destroyed.
            tvRemainTime.removeCallbacks(remainTimeRunnable);
        }
        super.onDestroyView();
    }

}
