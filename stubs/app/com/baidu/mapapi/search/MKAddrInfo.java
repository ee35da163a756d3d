// Stand-in for the Baidu map SDK's geocode result (not served on Maven Central). The stand-in search
// never produces one.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
