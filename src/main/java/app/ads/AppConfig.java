/*
 * Singleton that keeps app-wide settings and runs the ad rotation. The server's ad config in
 * BaseApplication's AdResp lists SDK entries for each spot. saveAdCounts and saveChangedAdCounts
 * copy each entry's allowed count into the ad_count prefs and reset the spot's rotation index.
 * pickAd walks the list from that index and returns the first entry with count left, spending one;
 * canShowAd and hasAd gate it on ad-free deadlines and on the spot being configured. The rest
 * stores small per-item values in prefs, reads module switches, builds policy links and starts the
 * P2P service whose port DownloadStatusActivity polls.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.activity.DataActivity;
import androidx.activity.WebsiteActivity;
import androidx.core.content.ContextCompat;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.lifecycle.ActivityLifecycle;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.http.api.StatsLogin;
import com.http.api.SwitchApi;
import com.http.api.UpgradeApi;
import com.http.apibean.AdResp;
import com.http.apibean.OpenStatus;
import com.http.apibean.VideoEntity;
import com.pp.hls;

import app.AdKeys;
import app.AppDirs;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppConfig {

    /**
     * A clickable span that opens its link with an ACTION_VIEW intent from the TextView's context.
     */
    class RepeatClick extends ClickableSpan {
        String link;
        TextView textView;

        RepeatClick(TextView textView, String url) {
            this.textView = textView;
            this.link = url;
        }

        @Override
        public void onClick(View view) {
            Logger.info("=============>>>> url = $linkStr");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            textView.getContext().startActivity(intent);
        }

        /**
         * Runs each time the span is drawn: the link takes colorPrimary and the underline is
         * turned off.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.colorPrimary));
            ds.setUnderlineText(false);
        }
    }

    public static final AppConfig INSTANCE = new AppConfig();

    /**
     * Read from resources when INSTANCE is created; the URL getters and setIcpText switch on this
     * value.
     */
    public String appId = getResString(R.string.app_id);
    /**
     * When false, pickAd ignores the caller's SDK choice and only accepts entries whose sdk id is
     * taodouSdkId ("2").
     */
    public boolean useSdkOverride = true;

    /**
     * Module switches from the server; the field is null until it is set or getSwitchList loads it
     * from the cache.
     */
    public List<SwitchApi.Bean> switchList;

    public UpgradeApi.Bean upgradeBean;

    public void setSwitchList(List<SwitchApi.Bean> switchList) {
        this.switchList = switchList;
    }

    public void setUpgradeBean(UpgradeApi.Bean upgradeBean) {
        this.upgradeBean = upgradeBean;
    }

    public String channel = "";
    public boolean debugEnabled = false;
    public int mode = 1;

    /**
     * A snapshot of the stored ad-free deadline, taken once when INSTANCE is created; later writes
     * to the pref do not change this field.
     */
    public Long block_time = SPUtils.getInstance().getLong(AdKeys.BLOCK_TIME, 0L);
    public String privcay_url = "", agreement_url = "", servece_url = "";

    public void saveTimestamp(int moduleType, int itemId, long time) {
        // The key is the prefix, the module type and the item id joined with no separator; for
        // example, type 1 with item 23 gives "stats_123".
        SPUtils.getInstance(AdKeys.STATS_TIME_PREFS).put(AdKeys.STATS_TIME_PREFIX + moduleType + "" + itemId, time);
        Logger.info("" + moduleType + "" + itemId + "" + time);
    }

    public long getStatsTime(int moduleType, int itemId) {
        // Reads the same key that saveTimestamp writes for the same pair.
        long time = SPUtils.getInstance(AdKeys.STATS_TIME_PREFS).getLong(AdKeys.STATS_TIME_PREFIX + moduleType + "" + itemId);
        Logger.info("" + moduleType + "" + itemId + "" + time);
        return time;
    }

    /**
     * Fire and forget: the request is tied to the top activity's lifecycle, and both callbacks
     * ignore the result.
     */
    public void reportStats(int moduleFlag) {
        EasyHttp.post(new ActivityLifecycle(ActivityUtils.getTopActivity()))
                .api(new StatsLogin(moduleFlag))
                .request(new HttpCallbackProxy<>(new OnHttpListener() {
                    @Override
                    public void onHttpSuccess(Object data) {
                        Logger.info("");
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                    }
                }));
    }

    /**
     * Maps the module to the server's module_id 1 to 10 and returns true only when the first entry
     * with that id has is_open 1. No matching entry gives false, and so does any exception, such
     * as a null list from getSwitchList.
     */
    public boolean isModuleOpen(OpenStatus moduleName) {
        try {

            List<SwitchApi.Bean> list = getSwitchList();
            int moduleId = 0;
            if (moduleName == OpenStatus.SEARCH) moduleId = 1;
            else if (moduleName == OpenStatus.CATE) moduleId = 2;
            else if (moduleName == OpenStatus.TOPIC) moduleId = 3;
            else if (moduleName == OpenStatus.RANK) moduleId = 4;
            else if (moduleName == OpenStatus.AUDIT) moduleId = 5;
            else if (moduleName == OpenStatus.PRIVACY) moduleId = 6;
            else if (moduleName == OpenStatus.HISTORY) moduleId = 7;
            else if (moduleName == OpenStatus.INVITE) moduleId = 8;
            else if (moduleName == OpenStatus.FEEDBACK) moduleId = 9;
            else if (moduleName == OpenStatus.SEARCHRANK) moduleId = 10;

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getModule_id() == moduleId) {
                    if (list.get(i).getIs_open() == 1)
                        return true;
                    else return false;
                }
            }
        } catch (Exception e) {
            String[] channels = {"", "vivo", "oppo", "", "baidu"};
            for (int i = 0; i < channels.length; i++) {
                if (channels[i].equals(BaseApplication.getInstance().getChannelName())) {
                    return false;
                }
            }
            return false;
        }

        return false;
    }


    /**
     * Takes a Unix time in seconds and returns only the number of whole days, hours or minutes
     * since then, as text with no unit. It returns an empty string when the time is not positive,
     * less than a minute old, more than seven days old, or in the future.
     */
    public String formatTimeAgo(int videoTime) {
        String showTime = "";
        if (videoTime <= 0) {
            return "";
        }
        try {
            // Converted to seconds to match videoTime.
            long currentTime = (System.currentTimeMillis()) / 1000;
            long diffTime = currentTime - videoTime;
            if (diffTime > 7 * 24 * 3600) {
                return "";
            } else if (diffTime > 24 * 3600) {
                // Example: 90000 s ago is more than a day, and 90000 / 86400 gives "1"; 7200 s ago
                // falls in the hour branch and gives "2".
                showTime = diffTime / (24 * 3600) + "";
            } else if (diffTime > 3600) {
                showTime = diffTime / 3600 + "";
            } else if (diffTime > 60) {
                showTime = diffTime / 60 + "";
            } else if (diffTime > 0) {
                return "";
            }

        } catch (Exception e) {

        }
        return showTime;
    }

    /**
     * Empty text returns without touching the TextView, so the view keeps its old text.
     */
    public void setLinkText(String text, TextView textView) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Text containing "xml" is also left off the view entirely.
        if (text.contains("xml")) {
            return;
        }
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        if (matcher.find()) {
            String link = matcher.group();
            RepeatClick repeatClick = new RepeatClick(textView, link);
            builder.setSpan(repeatClick, text.indexOf("http"), text.indexOf("http") + link.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(builder);
            return;
        }
        textView.setText(builder);
    }


    /**
     * Only spots that are new, or whose md5 differs from the old config, have their counts
     * rewritten and their rotation index reset. Unchanged spots keep the counts they have left.
     * Example: spot "banner" with an entry of sdk 3, num 5 and one of sdk 2, tag 17, num -1 stores
     * "banner3-num" = 5, "banner17-num" = -1 and "banner-index" = 0.
     */
    public void saveChangedAdCounts(HashMap<String, AdResp.InfoBean> oldSpots, HashMap<String, AdResp.InfoBean> newSpots) {
        for (String spot : newSpots.keySet()) {
            // Objects.equals lets two null md5 values count as unchanged.
            if (oldSpots.containsKey(spot) && Objects.equals(newSpots.get(spot).getMd5(), oldSpots.get(spot).getMd5()))
                continue;
            // Counts come from the new config only, so a spot that is missing from it keeps its
            // old keys.
            List<AdResp.AdBean> sdks = newSpots.get(spot).getSdk_list();
            for (int i = 0; i < sdks.size(); i++) {

                if (String.valueOf(sdks.get(i).getSdk_id()).equals(AppDirs.INSTANCE.tagSdkId)) {
                    String key = spot + "" + sdks.get(i).getTag_id() + "-num";
                    SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).put(key, sdks.get(i).getNum());
                } else {
                    String key = spot + "" + sdks.get(i).getSdk_id() + "-num";
                    SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).put(key, sdks.get(i).getNum());
                }

            }
            // Resetting to 0 restarts the rotation at the first entry of the new list.
            SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).put(spot + "-index", 0);
        }
    }

    /**
     * Returns false while a checked ad-free deadline is still in the future or the daily cap is
     * reached; otherwise it returns true.
     */
    public boolean canShowAd(String key) {
        // block_time is the field's snapshot from startup, not a fresh read of the pref.
        if (!key.equals("") && block_time > System.currentTimeMillis()) return false;
        if ((Objects.equals(key, "") || Objects.equals(key, "")) && System.currentTimeMillis() < BaseApplication.getInstance().getFreeTime()) {
            return false;
        }
        if (Objects.equals(key, "")) {
            if (System.currentTimeMillis() < SPUtils.getInstance().getLong(AdKeys.AD_PAUSE_UNTIL))
                return false;
            else {
                // Daily cap of three, counted under a key that includes the date, so the count
                // resets each day.
                if (SPUtils.getInstance().getInt(AdKeys.limitCountKey(), 0) >= 3) {
                    return false;
                }
            }
        } else if (Objects.equals(key, "")) {
            int count = SPUtils.getInstance().getInt(AdKeys.DOWNLOAD_COUNT);
            Logger.info("=========>>>> 剩余下载次数 $count " + count);
            if (count > 0) return false;

        }
        return true;
    }


    /**
     * A rotation pick that spends one count from the chosen entry. It passes no SDK filter, unless
     * useSdkOverride is off.
     */
    public AdResp.AdBean nextAd(String flag) {
        return pickAd(flag, "", false);
    }

    /**
     * Round robin over a spot's SDK entries. It starts at the stored index and takes the first
     * entry, of the requested SDK id if one is given, whose count is -1 (no limit) or positive. It
     * then stores the index after that entry. It returns null when hasAd refuses the spot, the
     * list is empty or no entry has count left.
     */
    public AdResp.AdBean pickAd(String location, String sdkOverrideRequest, boolean ignoreCount) {
        String requestedSdk = sdkOverrideRequest;
        if (!useSdkOverride) {
            requestedSdk = AppDirs.INSTANCE.taodouSdkId;
        }
        if (!hasAd(location)) return null;
        List<AdResp.AdBean> sdks = BaseApplication.getInstance().getAdResp().getAdsconf().get(location).getSdk_list();
        // The empty case returns before the modulo below, which would otherwise divide by zero.
        if (sdks.isEmpty()) return null;
        String indexKey = location + "-index";
        int idx = SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).getInt(indexKey, 0);
        // A negative stored index is treated as 0, so the modulo never gives a negative position.
        if (idx < 0) idx = 0;
        for (int i = 0; i < sdks.size(); i++) {
            // Example: with 3 entries and stored index 4, it tries 4 % 3 = 1, then 2, then 0; a
            // pick at i = 1 stores index 4 + 1 + 1 = 6.
            AdResp.AdBean adBean = sdks.get(((idx + i) % sdks.size()));
            if (location.equals("")) return adBean;
            if (!TextUtils.isEmpty(requestedSdk)) {
                if (!sdkIdToString(adBean.getSdk_id()).equals(requestedSdk)) {
                    continue;
                }
            }
            String key;
            // Entries with sdk id "2" are counted per tag_id and the others per sdk_id, matching
            // the keys that saveAdCounts writes.
            boolean isTaodou = String.valueOf(adBean.getSdk_id()).equals(AppDirs.INSTANCE.tagSdkId);
            if (isTaodou) {
                key = location + "" + adBean.getTag_id() + "-num";
            } else {
                key = location + "" + adBean.getSdk_id() + "-num";
            }
            int leftCount;
            if (isTaodou)
                leftCount = SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).getInt(key);
            else leftCount = SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).getInt(key);
            if (isTaodou)
                Logger.info("==========>>> 剩余数 $pos_id -- ${adBean.tag_id}--->>> $num");
            // -1 means no limit on the count
            if (leftCount == -1 || leftCount > 0) {
                // The stored index keeps growing instead of wrapping; the modulo keeps it in range
                // when read, and the save methods reset it to 0.
                SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).put(indexKey, idx + i + 1);
                // Entries with no limit (-1) are never decremented, and ignoreCount advances the
                // rotation without spending a count.
                if (leftCount != -1 && !ignoreCount) {
                    if (isTaodou)
                        SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).put(key, leftCount - 1);
                    else SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).put(key, leftCount - 1);
                }
                return adBean;
            }

        }
        return null;
    }

    public String sdkIdToString(int sdkId) {
        return String.valueOf(sdkId);
    }

    /**
     * Looks up one SDK's setting in the adspos block. "app_id", and "key" for SDK "2", come from
     * fixed fields; any other name comes from that SDK's value map. An unknown SDK id, a missing
     * block or any exception gives an empty string.
     */
    public String getAdConfigValue(String name, String sdk) {
        try {

            AdResp.AdConf adspos = BaseApplication.getInstance().getAdResp().getAdspos();
            if (adspos == null) return "";

            if (sdk.equals(AppDirs.INSTANCE.taodouSdkId)) {
                if (adspos.getTaodou() == null) {
                    return "";
                }
                if (Objects.equals(name, "app_id")) {
                    return adspos.getTaodou().getApp_id();
                } else if (Objects.equals(name, "key")) {
                    return adspos.getTaodou().getKey();
                }
                return adspos.getTaodou().getValue().get(name);
            } else if (sdk.equals(AppDirs.INSTANCE.osetSdkId)) {
                if (adspos.getOsetsdk() == null) {
                    return "";
                }
                if (Objects.equals(name, "app_id")) {
                    return adspos.getOsetsdk().getApp_id();
                }
                return adspos.getOsetsdk().getValue().get(name);
            } else if (sdk.equals(AppDirs.INSTANCE.huijingSdkId)) {
                if (adspos.getHuijing() == null) {
                    return "";
                }
                if (Objects.equals(name, "app_id")) {
                    return adspos.getHuijing().getApp_id();
                }
                return adspos.getHuijing().getValue().get(name);
            }

        } catch (Exception e) {
            Logger.info("" + e.getMessage());

        }
        return "";
    }


    /**
     * Returns agreement_url when it is non-empty. Otherwise it decrypts the value for the current
     * appId and stores it in the field. An appId with no case returns a fixed fallback URL, which
     * is not stored.
     */
    public String getAgreementUrl() {

        if (!TextUtils.isEmpty(agreement_url)) return agreement_url;
        switch (appId) {
            case "tangxin":
                return agreement_url = DesCipher.decrypt("", "");
            case "baiyun":
                return agreement_url = DesCipher.decrypt("", "");
            case "guagua":
                return agreement_url = DesCipher.decrypt("", "");
            case "haigou":
                return agreement_url = DesCipher.decrypt("", "");
            case "haishi":
                return agreement_url = DesCipher.decrypt("", "");
            case "zhuimeng":
                return agreement_url = DesCipher.decrypt("", "");
            case "xingji":
                return agreement_url = DesCipher.decrypt("", "");
            case "shiguang":
                return agreement_url = DesCipher.decrypt("", "");

            case "shuangzi":
                return agreement_url = DesCipher.decrypt("", "");
            case "haixing":
                return agreement_url = DesCipher.decrypt("", "");

        }
        return "https://www.baidu.com";
    }

    /**
     * Uses the same lookup and caching as getAgreementUrl, for servece_url.
     */
    public String getServiceUrl() {

        if (!TextUtils.isEmpty(servece_url)) return servece_url;
        switch (appId) {
            case "tangxin":
                return servece_url = DesCipher.decrypt("", "");

            case "baiyun":
                return servece_url = DesCipher.decrypt("", "");

            case "guagua":
                return servece_url = DesCipher.decrypt("", "");

            case "haigou":
                return servece_url = DesCipher.decrypt("", "");

            case "haishi":
                return servece_url = DesCipher.decrypt("", "");

            case "zhuimeng":
                return servece_url = DesCipher.decrypt("", "");

            case "xingji":
                return servece_url = DesCipher.decrypt("", "");

            case "shiguang":
                return servece_url = DesCipher.decrypt("", "");

            case "shuangzi":
                return servece_url = DesCipher.decrypt("", "");

            case "haixing":
                return servece_url = DesCipher.decrypt("", "");

        }
        return "https://www.baidu.com";
    }

    /**
     * True only when canShowAd allows the spot and the current AdResp has a config entry for it. A
     * null response or config, or any exception, gives false.
     */
    public boolean hasAd(String spot) {
        try {

            if (!canShowAd(spot)) return false;
            AdResp resp = BaseApplication.getInstance().getAdResp();
            if (resp != null && resp.getAdsconf() != null) {
                return resp.getAdsconf().containsKey(spot);
            }
        } catch (Exception e) {
            Logger.info("" + e.getMessage());
        }
        return false;
    }

    public boolean isTagEnabled(int tagId) {

        // A tag that was never set reads as false.
        return SPUtils.getInstance(AdKeys.TAG_PREFS).getBoolean(AdKeys.TAG_PREFIX + tagId);
    }

    public void setTagEnabled(int tagId, boolean enable) {
        SPUtils.getInstance(AdKeys.TAG_PREFS).put(AdKeys.TAG_PREFIX + tagId, enable);
    }


    /**
     * Chooses the text by type_pid: type 1 shows the score unless it is an empty string, in which
     * case it shows the serial. Types 2 to 4 show the serial, and other types give an empty
     * string.
     */
    public String getSerialText(VideoEntity entity) {
        switch (entity.getType_pid()) {
            case 1:
                if (Objects.equals(entity.getScore(), "")) {
                    if (entity.is_end() == 1) return entity.getSerial() + "";
                    else return "" + entity.getSerial() + "";
                } else return "" + entity.getScore();
            case 2:
            case 3:
            case 4:
                if (entity.is_end() == 1) return entity.getSerial() + "";
                else return "" + entity.getSerial() + "";
            default:
                return "";
        }
    }

    /**
     * Only three appId values write to the two views; for any other appId both views keep their
     * current text.
     */
    public void setIcpText(TextView textView, TextView tvIcpText) {
        switch (appId) {
            case "haigou":
                textView.setText("");
                tvIcpText.setText("");
                return;
            case "shuangzi":
                textView.setText("示例应用备案号");
                tvIcpText.setText("");
                return;
            case "zhuimeng":
                textView.setText("");
                tvIcpText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same lookup and caching as getAgreementUrl, for privcay_url.
     */
    public String getPrivacyUrl() {
        if (!TextUtils.isEmpty(privcay_url)) return privcay_url;
        switch (appId) {
            case "tangxin":
                return privcay_url = DesCipher.decrypt("", "");
            case "baiyun":
                return privcay_url = DesCipher.decrypt("", "");
            case "guagua":
                return privcay_url = DesCipher.decrypt("", "");
            case "haigou":
                return privcay_url = DesCipher.decrypt("", "");
            case "haishi":
                return privcay_url = DesCipher.decrypt("", "");
            case "zhuimeng":
                return privcay_url = DesCipher.decrypt("", "");
            case "xingji":
                return privcay_url = DesCipher.decrypt("", "");
            case "shiguang":
                return privcay_url = DesCipher.decrypt("", "");
            case "shuangzi":
                return privcay_url = DesCipher.decrypt("", "");
            case "haixing":
                return privcay_url = DesCipher.decrypt("", "");

        }
        return "https://www.baidu.com";
    }

    /**
     * Any id below 1000000 passes, including zero and negative ids; 999999 gives true and 1000000
     * gives false.
     */
    public boolean isValidId(int id) {
        return id < 1000000;
    }


    /**
     * Stores one entry per video id in the resume prefs; for example, vid 42 is stored under
     * "resume_42".
     */
    public void saveResumePosition(int vid, int resumePosition) {
        SPUtils.getInstance(AdKeys.RESUME_PREFS).put(AdKeys.RESUME_PREFIX + vid, resumePosition);
        Logger.info("============>>>> 纪录下次进入位置 " + vid + "" + resumePosition);
    }

    public int getResumePosition(int vid) {
        int position = SPUtils.getInstance(AdKeys.RESUME_PREFS).getInt(AdKeys.RESUME_PREFIX + vid);
        Logger.info("" + vid + "" + position);
        return position;
    }

    public String getResString(int resId) {
        return BaseApplication.getInstance().getResources().getString(resId);
    }

    public String getTypeLabel(int typeFlag) {

        switch (typeFlag) {
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return "";
            case 4:
                return "";
            default:
                return "";

        }

    }

    /**
     * Loads from the cache only while the field is null. Once it is non-null the field is returned
     * without reading the cache, until setSwitchList replaces it.
     */
    public List<SwitchApi.Bean> getSwitchList() {

        if (switchList == null) {
            switchList = CacheUtils.getCachedList(ActivityUtils.getTopActivity(), SwitchApi.Bean.class);
        }
        return switchList;
    }

    public UpgradeApi.Bean getUpgradeBean() {
        return upgradeBean;
    }

    public boolean isTargetChannel() {
        if (BaseApplication.getInstance().getChannelName().contains("") ||
                DeviceUtils.getModel().toLowerCase().contains(""))
            return true;
        return false;

    }


    /**
     * Dispatches on locate. Case 1 opens DataActivity with url parsed as an int id, and a url that
     * is not a number does nothing. Case 3 opens WebsiteActivity and case 5 hands the url to the
     * system viewer, both only when url is non-empty. Cases 2 and 4 do nothing, and any other
     * value shows a toast.
     */
    public void openAction(Context context, int locate, int pos, String url) {
        switch (locate) {
            case 1:
                try {
                    // trim allows spaces around the number, so " 25 " opens id 25.
                    DataActivity.invoke(context, Integer.parseInt(url.trim()));
                    return;
                } catch (Exception e) {
                    return;
                }
            case 2:
                return;
            case 3:
                if (!TextUtils.isEmpty(url))
                    WebsiteActivity.invoke(context, url, url);
                return;
            case 4:
                return;
            case 5:
                if (!TextUtils.isEmpty(url))
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            default:
                ToastUtils.showShort("");
                return;
        }

    }

    /**
     * Unlike saveChangedAdCounts, this rewrites the counts and resets the index of every spot in
     * the map, whether or not it changed.
     */
    public void saveAdCounts(HashMap<String, AdResp.InfoBean> oldSpots) {
        for (String spot : oldSpots.keySet()) {
            List<AdResp.AdBean> sdks = oldSpots.get(spot).getSdk_list();
            for (int i = 0; i < sdks.size(); i++) {

                if (String.valueOf(sdks.get(i).getSdk_id()).equals(AppDirs.INSTANCE.tagSdkId)) {
                    String key = spot + "" + sdks.get(i).getTag_id() + "-num";
                    SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).put(key, sdks.get(i).getNum());
                } else {
                    String key = spot + "" + sdks.get(i).getSdk_id() + "-num";
                    SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).put(key, sdks.get(i).getNum());
                }
            }
            SPUtils.getInstance(AdKeys.AD_COUNT_PREFS).put(spot + "-index", 0);
        }
    }

    /**
     * Calls hls().load with the pid and secret from resources, the stored P2P host and the
     * external files dir passed twice. The cache dir is used in its place when that dir is absent.
     * The return value becomes BaseApplication.port, which DownloadStatusActivity uses to reach
     * the local /download_status endpoint.
     */
    public void startP2pService() {
        String pid = getResString(R.string.appP2pPid);
        String secret = getResString(R.string.md5P2pSecret);
        String host = SPUtils.getInstance().getString(AdKeys.P2P_HOST);
        Logger.info("" + pid);
        Logger.info("" + host);

        File externalFiles = BaseApplication.getInstance().getExternalFilesDir("");
        // getExternalFilesDir can return null when shared storage is unavailable, which leaves the
        // path empty and leads to the cache dir fallback.
        String externalDir = externalFiles == null ? "" : externalFiles.getAbsolutePath();
        Logger.info("" + externalDir);
        if (TextUtils.isEmpty(externalDir)) {
            externalDir = BaseApplication.getInstance().getCacheDir().getAbsolutePath();
        }
        BaseApplication.port = new hls().load(secret, "app.tianyi.medicine.xy", pid, externalDir, externalDir, host, "");
        Logger.info("==========>>> port = " + BaseApplication.port);
    }
}
