// Stand-in for the Renren SDK's location callback (not served on Maven Central).
package com.renren.mobile.rmsdk.locate.listener;

import com.renren.mobile.rmsdk.locate.RenRenLocation;

public interface RenRenLocationListener {
    void onLocationChanged(RenRenLocation location);

    /** No position could be had; errorCode says why. */
    void onLocateFailed(int errorCode);
}
