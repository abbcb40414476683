package com.widget;

import android.content.Context;

import xyz.doikki.videocontroller.component.ErrorView;

/**
 * The player's error view: shown on a playback error, its retry button replays.
 */
public class PlayErrorView extends ErrorView {

    public PlayErrorView(Context context) {
        super(context);
    }
}
