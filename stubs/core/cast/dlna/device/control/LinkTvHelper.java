// Stand-in for the DLNA cast library: it does no LAN search here, so a search never finds a TV device.
package core.cast.dlna.device.control;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class LinkTvHelper {

    public static class LinkTvManager {
        private static final List<String> devices = new ArrayList<>();

        /** Starts a device search; the list begins empty and nothing answers. */
        public static void start(Activity activity) {
            devices.clear();
        }

        public static void stop(Activity activity) {
            devices.clear();
        }

        /** Names of the devices found so far. */
        public static List<String> getDevices() {
            return devices;
        }
    }
}
