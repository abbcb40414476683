/*
 * Callback interface that hands an Activity to its single method.
 */
package app.util;

import android.app.Activity;

public interface ActivityCallback {
    void onActivity(Activity activity);
}
