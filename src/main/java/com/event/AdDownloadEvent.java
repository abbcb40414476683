package com.event;

/** The download reward ad finished; reward = the download is unlocked. */
public class AdDownloadEvent {

    private final boolean reward;

    public AdDownloadEvent(boolean reward) {
        this.reward = reward;
    }

    public boolean isReward() {
        return reward;
    }
}
