package com.widget;

import android.content.Context;

import app.tianyi.medicine.xy.R;

import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * DKPlayer's bottom bar (play, time, seek bar, full screen) with the app's extra controls:
 * ivFastForward, ivNextSet, tvSpeed, tvChoiceSet, and flPauseAd for the pause ad.
 */
public class PlayVodControlView extends VodControlView {
    private boolean mSpeedEnabled = true;

    public PlayVodControlView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_play_vod_control;
    }

    /**
     * Whether the speed button shows in the small player; in full screen it always shows.
     */
    public void setSpeedEnabled(boolean enabled) {
        mSpeedEnabled = enabled;
        showSpeed(mControlWrapper != null && mControlWrapper.isFullScreen());
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        showSpeed(playerState == VideoView.PLAYER_FULL_SCREEN);
    }

    private void showSpeed(boolean fullScreen) {
        findViewById(R.id.tvSpeed).setVisibility(mSpeedEnabled || fullScreen ? VISIBLE : GONE);
    }
}
