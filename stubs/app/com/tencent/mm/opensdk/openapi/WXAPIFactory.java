// Stand-in for the WeChat open SDK's WXAPIFactory (not served on Maven Central). WeChat is never
// installed here: the API it makes registers nothing, reports WeChat missing and opens nothing.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean openWXApp() {
                return false;
            }
        };
    }
}
