// Stand-in for the Renren SDK's RenRenLocationManager (not served on Maven Central). There is no
// location service here: the position is the one the system properties pellezo.lat and pellezo.lon
// give (decimal degrees). It is reported once per start, on the main thread; without a usable
// setting the start reports onLocateFailed(ERROR_NO_LOCATION) instead.
package com.renren.mobile.rmsdk.locate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renren.mobile.rmsdk.locate.listener.RenRenLocationListener;

import java.util.HashSet;
import java.util.Set;

public class RenRenLocationManager {

    public static final int ERROR_NO_LOCATION = 1;

    private static RenRenLocationManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<RenRenLocationListener> mActive = new HashSet<>();

    public static synchronized RenRenLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RenRenLocationManager();
        }
        return sInstance;
    }

    /** Starts locating for listener; maxCount is how many fixes it may get (one here). */
    public void startLocateContinues(int maxCount, final RenRenLocationListener listener) {
        mActive.add(listener);
        final RenRenLocation location = readSetting();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mActive.remove(listener)) {
                    return; // stopped before the result came
                }
                if (location != null) {
                    listener.onLocationChanged(location);
                } else {
                    listener.onLocateFailed(ERROR_NO_LOCATION);
                }
            }
        });
    }

    public void stopLocateContinues(RenRenLocationListener listener) {
        mActive.remove(listener);
    }

    private static RenRenLocation readSetting() {
        try {
            String lat = System.getProperty("pellezo.lat");
            String lon = System.getProperty("pellezo.lon");
            if (lat == null || lon == null) {
                return null;
            }
            RenRenLocation location = new RenRenLocation();
            location.latitude = Double.parseDouble(lat.trim());
            location.longitude = Double.parseDouble(lon.trim());
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
