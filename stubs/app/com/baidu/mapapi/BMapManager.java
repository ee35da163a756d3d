// Stand-in for the Baidu map SDK's BMapManager, the engine a search is bound to (not served on
// Maven Central).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }
}
