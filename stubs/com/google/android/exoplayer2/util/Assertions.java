// Stand-in for ExoPlayer's Assertions (ExoPlayer 2 is not served here): the one check the app calls.
package com.google.android.exoplayer2.util;

public final class Assertions {

    private Assertions() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
