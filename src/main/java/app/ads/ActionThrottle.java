package app.ads;

/**
 * 操作节流<br>
 * 间隔时间以内，不处理当前的操作，算作同一次<br>
 * 设置一个间隔时间判断
 */
public class ActionThrottle {

    /**
     * The state is static, so every caller shares one window.
     */
    public static long lastCheckTime;

    // 默认1000毫秒
    public static long intervalMillis = 1000;

    /**
     * true: under throttled mode <br>
     * false: out of throttled mode
     */
    public static boolean isThrottled() {
        // The window counts from the last call that was let through; throttled calls do not extend
        // it. Calls at 0, 900 and 1100 ms return false, true and false.
        if (System.currentTimeMillis() - lastCheckTime < intervalMillis) {
            return true;
        }
        lastCheckTime = System.currentTimeMillis();
        return false;
    }
}
