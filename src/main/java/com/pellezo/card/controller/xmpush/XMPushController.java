/*
 * Registers Xiaomi push for the app and reports the resulting registration id to the server.
 * register() acts only in the app's main process and only on devices whose manufacturer is Xiaomi;
 * uploadRegId later reads the id held by the push client and sends it with the current user id.
 */
package com.pellezo.card.controller.xmpush;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.SystemUtil;

import java.util.List;

/**
 * 小米推送
 */

public class XMPushController {
    // 替换成开发者自己申请到的小米push App ID和App Key
    private static final String XM_APP_ID = "YOUR_XM_APP_ID";
    private static final String XM_APP_KEY = "YOUR_XM_APP_KEY";
    private Context mContext;

    public XMPushController(Context context) {
        this.mContext = context;
    }

    public void register() {
        // Both checks must pass: registration is skipped in secondary processes and on every other
        // manufacturer.
        if (shouldInit()){
            if (isXiaomi()) {
                MiPushClient.registerPush(mContext, XM_APP_ID, XM_APP_KEY);
            }
        }
    }

    /**
     * Looks up this process's pid in the running-process list and returns true only when its
     * process name equals the package name, the name of the app's default process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = mContext.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void uploadRegId(){
        String regId = MiPushClient.getRegId(mContext);
        SystemUtil.printlnInfo("XMPush uploadRegId:" + regId);
        // An empty id means the client holds none yet, so no request is sent.
        if (!TextUtils.isEmpty(regId)) {
            YNController manager = new YNController(null);
            manager.sendMessage(R.array.jw_mi_register, UserSharePreferences.getId(), regId);
        }
    }

    /**
     * 小米手机处理
     */
    private boolean isXiaomi() {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }
}
