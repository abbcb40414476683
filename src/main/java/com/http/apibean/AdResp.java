package com.http.apibean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The ad configuration: per ad slot ("1" splash, "2", ...) the SDK rotation, plus each SDK's app keys and placement ids. */
public class AdResp {

    private HashMap<String, InfoBean> adsconf;
    private AdConf adspos;

    public HashMap<String, InfoBean> getAdsconf() {
        return adsconf;
    }

    public AdConf getAdspos() {
        return adspos;
    }

    /** One slot: its config hash (changes when the slot is edited) and the ads to rotate through. */
    public static class InfoBean {
        private String md5;
        private List<AdBean> sdk_list;

        public String getMd5() {
            return md5;
        }

        public List<AdBean> getSdk_list() {
            return sdk_list;
        }
    }

    /** One ad of a slot: which SDK (or the app's own image ad, sdk_type 0), where a click goes, how many shows (-1 = no limit). */
    public static class AdBean {
        private int tag_id;
        private int sdk_id;
        private int sdk_type;
        private String img_url;
        private int jump_id;
        private String jump_url;
        private int num;

        public int getTag_id() {
            return tag_id;
        }

        public int getSdk_id() {
            return sdk_id;
        }

        public int getSdk_type() {
            return sdk_type;
        }

        public String getImg_url() {
            return img_url;
        }

        public int getJump_id() {
            return jump_id;
        }

        public String getJump_url() {
            return jump_url;
        }

        public int getNum() {
            return num;
        }
    }

    /** The per-SDK settings. */
    public static class AdConf {
        private SdkConf taodou;
        private SdkConf osetsdk;
        private SdkConf huijing;

        public SdkConf getTaodou() {
            return taodou;
        }

        public SdkConf getOsetsdk() {
            return osetsdk;
        }

        public SdkConf getHuijing() {
            return huijing;
        }
    }

    /** An SDK's app id and key, and its placement ids by name. */
    public static class SdkConf {
        private String app_id;
        private String key;
        private Map<String, String> value;

        public String getApp_id() {
            return app_id;
        }

        public String getKey() {
            return key;
        }

        public Map<String, String> getValue() {
            return value;
        }
    }
}
