// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.system;

import android.os.Environment;
import android.os.StatFs;

public class MemorySizeUtil {

    /** Free internal storage (the data partition) in megabytes. */
    public static double getAvailableInternalMemorySizeM() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() / (1024.0 * 1024.0);
    }
}
