// Stand-in for xUtils' LogUtils (not served on Maven Central): logs to android.util.Log, tagged with
// the calling class's simple name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void d(String content) {
        Log.d(callerTag(), content);
    }

    private static String callerTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String name = caller.getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
