package com.event;

/** A reward ad finished; reward = playback may start. */
public class AdPlayEvent {

    private final boolean reward;

    public AdPlayEvent(boolean reward) {
        this.reward = reward;
    }

    public boolean isReward() {
        return reward;
    }
}
