package com.other;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.BaseApplication;
import com.blankj.utilcode.util.BarUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ads.ActionThrottle;
import app.ads.Base64Codec;
import app.tianyi.medicine.xy.R;

public class AppUtils {

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /** Marks every occurrence of keyword (ignoring case) in the primary colour. */
    public static CharSequence highlightKeyword(String text, String keyword) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return span;
        }
        int color = ContextCompat.getColor(BaseApplication.getInstance(), R.color.colorPrimary);
        String lower = text.toLowerCase();
        String key = keyword.toLowerCase();
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Numbers bold and larger, units as they are: "3人", "20天 ". */
    public static CharSequence styleText(String text) {
        SpannableString span = new SpannableString(text);
        Matcher m = NUMBER.matcher(text);
        while (m.find()) {
            span.setSpan(new RelativeSizeSpan(1.5f), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    // Local P2P/HLS service URLs: query values are raw (not URL-encoded) standard Base64, as OfflineActivity builds them.
    private static String localUrl(String path, String url, String ck) {
        return "http://127.0.0.1:" + BaseApplication.port + path + "?src=" + Base64Codec.encodeString(url)
                + (TextUtils.isEmpty(ck) ? "" : "&ck=" + ck);
    }

    /** Stream URL for the player: /resource.m3u8?src=BASE64(url)[&ck=ck]. */
    public static String buildVideoUri(String url, String ck) {
        return localUrl("/resource.m3u8", url, ck);
    }

    /** Queues a download on the local service: /download?src=BASE64(url)[&ck=ck]; replies DownloadAddSuccessEntry JSON. */
    public static String buildDownloadUrl(String url, String ck) {
        return localUrl("/download", url, ck);
    }

    /** True while a repeat tap should be ignored (within the throttle window). */
    public static boolean isBusy() {
        return ActionThrottle.isThrottled();
    }

    public static int getNavigationBarHeight(Context context) {
        return BarUtils.getNavBarHeight();
    }
}
