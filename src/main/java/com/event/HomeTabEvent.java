package com.event;

/** Asks HomeActivity to switch to a tab (one of the TAB_ ids). */
public class HomeTabEvent {

    public static final int TAB_HOME = 1;
    public static final int TAB_RANK = 2;
    public static final int TAB_CATE = 3;
    public static final int TAB_SHARE = 4;
    public static final int TAB_MINE = 5;

    private final int tab;

    public HomeTabEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
