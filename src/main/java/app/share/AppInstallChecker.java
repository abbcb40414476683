/*
 * Supplies the installed check WeChatShare consults; it returns true for every context.
 */
package app.share;

import android.content.Context;

public class AppInstallChecker {

    public static boolean isWeChatInstalled(Context context) {
        return true;
    }
}
