package com.welrara.teacheronething.utils;

/**
 * 防止快速重复点击
 */
public class DoubleClickUtils {
    private static final long INTERVAL = 500;
    private static long lastClickTime;

    /**
     * 距上次有效点击不足 500ms 返回 true（本次忽略），否则记下本次时间并返回 false
     */
    public static boolean check() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
