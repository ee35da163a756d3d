package com.pellezo.card.controller.tencentim;

import android.text.TextUtils;
import android.util.Log;

import com.pellezo.card.app.PreferenceWrapper;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.ContextManager;

/**
 * The IM session of the signed-in user: logs in to the IM SDK with the user id and the sign the
 * server issued for it (kept per user under "tim_sign").
 */
public class TIMController {

    private static final String TAG = "TIMController";

    /** Set when the account was signed in on another device and this one was sent offline. */
    public static boolean TIM_FORCE_OFFLINE;

    public void init() {
        TIMManager manager = TIMManager.getInstance();
        manager.init(ContextManager.getContext());
        String userId = UserSharePreferences.getId();
        manager.login(userId, PreferenceWrapper.get(userId, "tim_sign", ""), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.w(TAG, "IM login failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "IM login done");
            }
        });
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser());
    }

    /** Sends a text message to the user peer. */
    public void send(String peer, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).sendMessage(message, null);
    }

    public void logout() {
        TIMManager.getInstance().logout(null);
    }
}
