package app.ads;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    /** Date "yyyy-MM-dd" the given number of days from today (0 = today). */
    public static String getDate(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    public static String getTomorrowDate() {
        return getDate(1);
    }

    /** Seconds as "1小时30分钟", "30分钟" or "45秒". */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return hours + "小时" + (minutes > 0 ? minutes + "分钟" : "");
        }
        return minutes > 0 ? minutes + "分钟" : seconds + "秒";
    }

    /** Milliseconds as "yyyy-MM-dd HH:mm". */
    public static String formatDateTime(Long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(millis);
    }
}
