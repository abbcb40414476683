package com.event;

/** Queue the download of the episode at this list position. */
public class VideoDownloadPosition {

    private final int position;

    public VideoDownloadPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
