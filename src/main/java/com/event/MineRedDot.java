package com.event;

/** Shows or hides the red dot on the mine tab. */
public class MineRedDot {

    private final boolean show;

    public MineRedDot(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
