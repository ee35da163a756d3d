// Stand-in for the Baidu map SDK's MKSearch (not served on Maven Central). Geocoding needs Baidu's
// service, which cannot be reached here: each geocode reports a network error to the listener,
// on the main thread, as the SDK reports a failed search.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

    /** The SDK's error code for a search that could not reach the service. */
    public static final int ERROR_NETWORK_CONNECT = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MKSearchListener mListener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        mListener = listener;
        return listener != null;
    }

    public int geocode(String address, String city) {
        if (mListener == null || address == null) {
            return -1;
        }
        final MKSearchListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == listener) {
                    listener.onGetAddrResult(null, ERROR_NETWORK_CONNECT);
                }
            }
        });
        return 0;
    }

    public void destory() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
