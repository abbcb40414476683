package app.util;

import android.util.DisplayMetrics;

/**
 * Keeps the DisplayMetrics reference it is given; later changes to that object show through.
 */
public final class DisplayMetricsHolder implements MetricsSource {

    public final DisplayMetrics displayMetrics;

    /**
     * Create this display metrics holder.
     *
     * @param displayMetrics The holding display metrics.
     */
    public DisplayMetricsHolder(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }
}
