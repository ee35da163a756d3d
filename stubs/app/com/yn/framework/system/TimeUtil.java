// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.system;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers and a small stopwatch: an instance remembers when it last looked at the clock.
 */
public class TimeUtil {
    private long mLastTime = System.currentTimeMillis();

    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** Logs the message with the milliseconds since the previous mark, then marks now. */
    public void println(String msg) {
        long now = System.currentTimeMillis();
        SystemUtil.printlnInfo(msg + " " + (now - mLastTime) + "ms");
        mLastTime = now;
    }

    /** true when the previous check was less than {@code millis} ago; marks now either way. */
    public boolean checkoutTime(int millis) {
        long now = System.currentTimeMillis();
        boolean within = now - mLastTime < millis;
        mLastTime = now;
        return within;
    }
}
