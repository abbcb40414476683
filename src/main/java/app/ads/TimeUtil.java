/*
 * Formats millisecond durations as clock text, either plain or with Chinese hour, minute and
 * second units. It also builds two countdown texts: the ad-free time left before
 * AppConfig.INSTANCE.block_time, and the VIP time left before the stored VIP_EXPIRE_TIME
 * preference. Each countdown subtracts the current time from a millisecond deadline and shows
 * zeros once the deadline has passed.
 */
package app.ads;

import app.AdKeys;
import com.blankj.utilcode.util.SPUtils;

public class TimeUtil {

    public static String formatDuration(long duration) {
        // The sub-second remainder is dropped; for example, 3,725,000 ms becomes 3725 s, which is
        // 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
        int sec = (int) (duration / 1000);

        int seconds = sec % 60;
        int minutes = sec / 60 % 60;
        int hours = sec / 3600;

        // Hours appear only when nonzero, so 65,000 ms prints "01:05".
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    // 把毫秒换算成中文格式
    public static String formatDurationChinese(long duration) {
        int sec = (int) (duration / 1000);

        int seconds = sec % 60;
        int minutes = sec / 60 % 60;
        int hours = sec / 3600;

        if (hours > 0) {
            return String.format("%02d时%02d分%02d秒", hours, minutes, seconds);
        } else {
            return String.format("%02d分%02d秒", minutes, seconds);
        }
    }

    /**
     * 广告到期时间文本
     */
    public static String adRemainingText() {
        // 时间戳是毫秒,单位是毫秒(1000毫秒=1秒)
        final long mss = AppConfig.INSTANCE.block_time - System.currentTimeMillis();
        final String timeText;
        if (mss > 0) {
            timeText = "剩余免广告时长：" + TimeUtil.formatDurationChinese(mss);
        } else {
            // A past or equal deadline shows plain zeros, without the prefix used above.
            timeText = "00时00分00秒";
        }
        return timeText;
    }

    /**
     * VIP影院到期时间文本
     */
    public static String vipRemainingText() {
        // 时间戳是毫秒,单位是毫秒(1000毫秒=1秒)
        final long mss = SPUtils.getInstance().getLong(AdKeys.VIP_EXPIRE_TIME) - System.currentTimeMillis();
        final String timeText;
        if (mss > 0) {
            // Unlike the ad text, this result carries no label prefix.
            timeText = formatDurationChinese(mss);
        } else {
            timeText = "00时00分00秒";
        }
        return timeText;
    }
}
