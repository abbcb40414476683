package com.event;

/** Switch playback to the episode at this list position. */
public class VideoSeekToPosition {

    private final int position;

    public VideoSeekToPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
