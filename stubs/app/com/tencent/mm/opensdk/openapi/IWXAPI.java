// Stand-in for the WeChat open SDK's IWXAPI (not served on Maven Central).
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean openWXApp();
}
