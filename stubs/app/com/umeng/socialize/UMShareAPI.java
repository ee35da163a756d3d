// Stand-in for the Umeng share SDK's UMShareAPI (not served on Maven Central).
// No third-party platform is installed or authorised here, so there is never an authorisation to
// delete: deleteOauth reports a cancel to the listener, if one is given.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onCancel(platform, 1);
        }
    }
}
