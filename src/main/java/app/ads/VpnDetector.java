package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

/** Its callers warn when this is true: a VPN or an HTTP proxy is in use. */
public class VpnDetector {

    public static boolean isVpnOrProxyInUse(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return true;
        }
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }
}
