// Stand-in for the Baidu map SDK's search callback (not served on Maven Central).
package com.baidu.mapapi.search;

public interface MKSearchListener {
    /** A geocode result; error is 0 on success, else the result is null. */
    void onGetAddrResult(MKAddrInfo result, int error);
}
