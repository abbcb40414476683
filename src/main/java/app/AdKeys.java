/*
 * Holds the preference key strings and the names of the preference files used across the app, plus
 * a builder for a key that changes each day. Several constants are aliases for the same string, so
 * a write through one name and a read through another reach the same stored value. The prefix
 * constants are joined with an id to form per-item keys inside the matching prefs file.
 */
package app;

import app.ads.DateUtils;

/** Preference keys and pref file names. Names that stand for one value share it. */
public class AdKeys {

    public static final String AGREED_PROTOCOL = "agreed_protocol";
    public static final String LAUNCH_COUNT = "launch_count";
    public static final String INIT_PARAMS = "init_params";
    public static final String TOKEN = "token";
    public static final String USER_ID = "user_id";
    public static final String LOGIN_INFO = "login_info";
    public static final String BOUND_INVITE_CODE = "bound_invite_code";
    public static final String CLOUD_SHARE = "cloud_share";
    public static final String HOST_MAIN = "host_main";
    public static final String HOST_BACKUP = "host_backup";
    public static final String P2P_CONFIG = "p2p_config";
    /**
     * P2P_HOST reads the same entry as P2P_CONFIG; startP2pService loads the host through it.
     */
    public static final String P2P_HOST = P2P_CONFIG;
    /** Server time in ms, synced by AdManager. */
    public static final String SYS_TIME = "sys_time";
    public static final String KEY_BASE_TIME = SYS_TIME;
    /** Ad-free deadline (ms) that reward videos extend. */
    public static final String VIDEO_SELECTED_TIME = "video_selected_time";
    /**
     * VIP_EXPIRE_TIME and AD_PAUSE_UNTIL are the same key as VIDEO_SELECTED_TIME; canShowAd reads
     * it as AD_PAUSE_UNTIL.
     */
    public static final String VIP_EXPIRE_TIME = VIDEO_SELECTED_TIME;
    public static final String AD_PAUSE_UNTIL = VIDEO_SELECTED_TIME;
    public static final String INSERT_AD_TIME = "insert_ad_time";
    /** Download credits left. */
    public static final String VIDEO_DOWNLOAD_COUNT = "video_download_count";
    public static final String DOWNLOAD_COUNT = VIDEO_DOWNLOAD_COUNT;
    public static final String KEY_DOWNLOAD_COUNT = VIDEO_DOWNLOAD_COUNT;
    /** 24 h ad-free deadline (ms), AppConfig.block_time. */
    public static final String BLOCK_TIME = "block_time";
    public static final String KEY_BLOCK_UNTIL = BLOCK_TIME;
    public static final String KEY_WATCH_LIST = "watch_list";

    /**
     * These are file names for SPUtils.getInstance(name), and the prefix keys below are stored
     * inside their matching file rather than in the default prefs.
     */
    public static final String AD_COUNT_PREFS = "ad_count";
    public static final String STATS_TIME_PREFS = "stats_time";
    public static final String TAG_PREFS = "tag";
    public static final String RESUME_PREFS = "resume";
    public static final String STATS_TIME_PREFIX = "stats_";
    public static final String TAG_PREFIX = "tag_";
    public static final String RESUME_PREFIX = "resume_";

    public static final Key TIME_NOTICE = Key.TIME_NOTICE;

    public enum Key {
        TIME_NOTICE("time_notice");

        private final String key;

        Key(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /** Today's reward-ad count: today's date (yyyy-MM-dd, DateUtils.getDate(0)) + "_preload_three_rewardAd". */
    public static String getTodayAdCountKey() {
        // The date part changes each day, so canShowAd reads the count under a new key that starts
        // at its default 0. rewardCountKey and limitCountKey both return this same key.
        return DateUtils.getDate(0) + "_preload_three_rewardAd";
    }

    public static String rewardCountKey() {
        return getTodayAdCountKey();
    }

    public static String limitCountKey() {
        return getTodayAdCountKey();
    }
}
