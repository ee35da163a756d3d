// Stand-in for the Baidu map SDK's MapController (not served on Maven Central): the map view's
// settings, kept as plain values.
package com.baidu.mapapi.map;

public class MapController {

    private boolean mClickEnabled;
    private float mZoom = 12f;

    public void enableClick(boolean enabled) {
        mClickEnabled = enabled;
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
    }

    public float getZoom() {
        return mZoom;
    }
}
