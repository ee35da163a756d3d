// Stand-in for the Renren SDK's RenRenLocation, one position fix (not served on Maven Central).
package com.renren.mobile.rmsdk.locate;

public class RenRenLocation {
    public double latitude;
    public double longitude;
    /** Radius of uncertainty in metres. */
    public float accuracy;
}
