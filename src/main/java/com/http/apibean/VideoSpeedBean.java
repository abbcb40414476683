/*
 * Pairs a playback rate multiplier with its label. Both are final, so each choice is fixed once
 * built.
 */
package com.http.apibean;

/** A playback speed choice. */
public class VideoSpeedBean {

    private final float speed;
    private final String title;

    public VideoSpeedBean(float speed, String title) {
        this.speed = speed;
        this.title = title;
    }

    public float getSpeed() {
        return speed;
    }

    public String getTitle() {
        return title;
    }
}
