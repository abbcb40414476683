/*
 * Logs msg at info level under the tag "Logger"; null is logged as "null".
 */
package app.ads;

import android.util.Log;

public class Logger {

    public static void info(String msg) {
        Log.i("Logger", String.valueOf(msg));
    }
}
