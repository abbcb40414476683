package com.http.apibean;

/** The server-side app settings (init and config replies). */
public class SysConf {

    private String p2p_config_str = "";
    private String cloud_share = "";
    private String host_main = "";
    /** Comma-separated. */
    private String host_main_backup = "";
    /** "1" hides the share tab. */
    private String hide_share = "";
    /** "1" shows the filing row in settings. */
    private String show_beian = "";
    private String package_name = "";
    private String film_notice = "";
    /** Seconds of free choice one rewarded ad grants. */
    private int video_selected_switch;
    /** Download credits one rewarded ad grants. */
    private int video_download_count;
    /** Seconds between two interstitial ads. */
    private int insertad_holiday;

    public String getP2p_config_str() {
        return p2p_config_str;
    }

    public String getCloud_share() {
        return cloud_share;
    }

    public String getHost_main() {
        return host_main;
    }

    public String getHost_main_backup() {
        return host_main_backup;
    }

    public String getHide_share() {
        return hide_share;
    }

    public String getShow_beian() {
        return show_beian;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getFilm_notice() {
        return film_notice;
    }

    public int getVideo_selected_switch() {
        return video_selected_switch;
    }

    public int getVideo_download_count() {
        return video_download_count;
    }

    public int getInsertad_holiday() {
        return insertad_holiday;
    }
}
