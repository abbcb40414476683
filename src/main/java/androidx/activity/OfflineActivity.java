/*
 * Plays a downloaded video full screen in a VideoView created in code. invoke passes the download
 * entity as a serializable extra. initView picks the play URL, assembles the controller's
 * components and starts playback. The lifecycle methods pause, resume and release the player, and
 * each onPause first saves a watch-history record with the current position.
 */
package androidx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.other.xgltable.XgloVideoDownloadEntity;
import com.widget.MineVideoController;
import com.widget.PlayVodControlView;
import com.widget.VideoFastView;

import app.dialog.SpeedPopup;
import app.ads.Base64Codec;
import app.ads.Logger;
import app.player.db.HistoryDbHelper;
import app.entity.WatchHistoryRecord;

import com.blankj.utilcode.util.StringUtils;

import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class OfflineActivity extends ParentActivity implements View.OnClickListener {
    private VideoView mVideoView;
    private MineVideoController mController;
    /**
     * Read from the intent in initView, then reused by insertHistory for the record's id, name,
     * cover and episode data.
     */
    public XgloVideoDownloadEntity downloadEntity;

    /**
     * On Android P and later lets the window draw into the short-edge display cutout, so the video
     * can use that area.
     */
    private void adaptCutoutAboveAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            getWindow().setAttributes(lp);
        }
    }

    /**
     * The entity goes in as a Serializable extra under "videoDownloadEntry", the key that initView
     * reads it back with.
     */
    public static void invoke(Context context, XgloVideoDownloadEntity downloadEntity) {
        Intent intent = new Intent(context, OfflineActivity.class);
        intent.putExtra("videoDownloadEntry", downloadEntity);
        context.startActivity(intent);
    }

    public void initView() {
        // Expects the activity to be started through invoke so that this extra is present; the
        // entity is used right away below.
        downloadEntity = (XgloVideoDownloadEntity) getIntent().getSerializableExtra("videoDownloadEntry");
        String url;
        // When an original URL exists, it is Base64-encoded into the src query of resource.m3u8 on
        // the local server at the application port; otherwise the entity's own url is played
        // directly.
        if(!StringUtils.isEmpty(downloadEntity.getOrginal_url())){
            url = "http://127.0.0.1:"+ (BaseApplication.getInstance().port)+"/resource.m3u8?src="+ Base64Codec.encodeString(downloadEntity.getOrginal_url());
        }else{
            url = downloadEntity.getUrl();
        }

        Logger.info("===================>>>> 播放地址 "+url);
        // Full screen is entered before the URL and controller are set, and start at the end
        // begins playback once the controller is attached.
        this.mVideoView.startFullScreen();
        this.mVideoView.setUrl(url);
        this.mController = new MineVideoController(this);
        CompleteView completeView = new CompleteView(this);
        this.mController.addControlComponent(completeView);
        ErrorView errorView = new ErrorView(this);
        this.mController.addControlComponent(errorView);
        PrepareView prepareView = new PrepareView(this);
        this.mController.addControlComponent(prepareView);
        TitleView titleView = new TitleView(this);
        titleView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                OfflineActivity.this.finish();
            }
        });
        titleView.setTitle(this.downloadEntity.getComplete_name());
        this.mController.addControlComponent(titleView);
        PlayVodControlView playControlView = new PlayVodControlView(this);
        playControlView.findViewById(R.id.ivFastForward).setOnClickListener(this);
        playControlView.findViewById(R.id.tvSpeed).setOnClickListener(this);
        // Next-episode and episode-choice controls are made INVISIBLE, so they keep their space in
        // the control bar.
        playControlView.findViewById(R.id.ivNextSet).setVisibility(View.INVISIBLE);
        playControlView.findViewById(R.id.tvChoiceSet).setVisibility(View.INVISIBLE);
        View ivFullScreen = playControlView.findViewById(R.id.fullscreen);
        ivFullScreen.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                if (mVideoView.isFullScreen()) {
                    mVideoView.stopFullScreen();
                } else {
                    mVideoView.startFullScreen();
                }
            }
        });
        // Gives the total-time label a 16 dp right margin; the cast relies on that label sitting
        // in a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playControlView.findViewById(R.id.total_time).getLayoutParams();
        layoutParams.rightMargin = PlayerUtils.dp2px(this, 16.0F);
        this.mController.addControlComponent(playControlView);
        this.mController.addControlComponent(new GestureView(this));
        VideoFastView videoFastView = new VideoFastView(this);
        this.mController.addControlComponent(videoFastView);
        // Long-press speed-up: onSpeed remembers the current speed and jumps to 2.5x, and
        // onCancelSpeed restores it. Example: at 1.25x, holding sets 2.5x and releasing returns to
        // 1.25x. curSpeed starts at 1.0, which is what a cancel restores if no onSpeed came first.
        this.mController.setOnSpeedListener(new MineVideoController.SpeedListener() {
            public float curSpeed = 1.0F;

            public void onSpeed() {
                this.curSpeed = mVideoView.getSpeed();
                mVideoView.setSpeed(2.5F);
                videoFastView.showFastSpeed();
            }

            public void onCancelSpeed() {
                mVideoView.setSpeed(this.curSpeed);
                videoFastView.hideFastSpeed();
            }
        });

        this.mVideoView.setVideoController(this.mController);
        this.mVideoView.start();
    }

    /**
     * Saves nothing when the position is 0 or less. Video types 2, 3 and 4 store the complete name
     * and other types store the plain name. The record keeps the download's episode position
     * together with the player's current position and duration.
     */
    public void insertHistory() {
        if(mVideoView.getCurrentPosition() <= 0  ){
            return;
        }
        WatchHistoryRecord record = new WatchHistoryRecord();
        record.setId(downloadEntity.getId());
        if (downloadEntity.getVideoType() == 2 || downloadEntity.getVideoType() == 4 || downloadEntity.getVideoType() == 3){
            record.setName( downloadEntity.getComplete_name());
        }else{
            record.setName( downloadEntity.getName());
        }

        record.setCoverUrl(downloadEntity.getCoverUrl());
        record.setPlaySource("");
        record.setVideoType(downloadEntity.getVideoType());
        record.setUrl(downloadEntity.getUrl());
        record.setWatchTime(System.currentTimeMillis());
        record.setVideoPosition(downloadEntity.getVideo_position());
        record.setPlayPosition(mVideoView.getCurrentPosition());
        record.setDuration(mVideoView.getDuration());
        record.setTotal(downloadEntity.getTotal());
        HistoryDbHelper.getInstance().insert(record);
    }

    /**
     * Lets the VideoView handle back first and runs the default handling only if it does not.
     * Afterwards the activity finishes unless the controller is locked.
     */
    @Override
    public void onBackPressed() {
        if (mVideoView == null || !mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
        if (!mController.isLocked()) {
            finish();
        }
    }

    /**
     * Fast forward jumps 15000 only while that stays before the end. At 50000 of 110000 it seeks
     * to 65000; at 100000 the sum of 115000 is not below 110000, so nothing happens. The speed
     * label opens a SpeedPopup at the right.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivFastForward) {
            long timeStamp = mVideoView.getCurrentPosition() + 15000;
            if (timeStamp < mVideoView.getDuration()) {
                mVideoView.seekTo(timeStamp);
            }
        } else if (id == R.id.tvSpeed) {
            new SpeedPopup(this, mVideoView, ((TextView) view)).showAtLocation(view, Gravity.RIGHT, 0, 0);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The VideoView is the whole content view. The cutout mode is set before setContentView,
        // and initView runs last because it needs mVideoView.
        this.mVideoView = new VideoView(this);
        adaptCutoutAboveAndroidP();
        this.setContentView(this.mVideoView);

        this.initView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Frees the player when the activity is destroyed; the null check covers a VideoView
            // that was never created.
            mVideoView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes history on every pause, before the player itself is paused.
        insertHistory();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null) {
            // Resumes the player when the activity comes back to the foreground.
            mVideoView.resume();
        }
    }

}
