// Stand-in for the Xiaomi push SDK's MiPushClient (not served on Maven Central). Push never
// registers on its own here: registering does nothing, so there is no registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    /** The registration id, null while not registered (always, here). */
    public static String getRegId(Context context) {
        return null;
    }

    public static void unregisterPush(Context context) {
    }
}
