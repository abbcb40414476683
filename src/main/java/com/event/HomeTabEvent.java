package com.event;

/** Asks HomeActivity to switch to a tab (one of the Companion TAB_ ids). */
public class HomeTabEvent {

    public static final Companion Companion = new Companion();

    private final int tab;

    public HomeTabEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }

    public static final class Companion {

        private Companion() {
        }

        public int getTAB_HOME() {
            return 1;
        }

        public int getTAB_RANK() {
            return 2;
        }

        public int getTAB_CATE() {
            return 3;
        }

        public int getTAB_SHARE() {
            return 4;
        }

        public int getTAB_MINE() {
            return 5;
        }
    }
}
