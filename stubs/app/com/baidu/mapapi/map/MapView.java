// Stand-in for the Baidu map SDK's MapView (not served on Maven Central). No map tiles can be had
// here: it is a plain empty view that keeps the zoom level and click setting its controller is given.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final MapController mController = new MapController();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return mController;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat("mapview_zoom", mController.getZoom());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mController.setZoom(savedInstanceState.getFloat("mapview_zoom", mController.getZoom()));
    }
}
