/*
 * Connects the signed-in user to Tencent IM and turns incoming IM text into SocketModel messages
 * for the app. startSocket, or a server registration reply in onRegisterSocketSuccess, initialises
 * TIM and calls receiveMsg, which keeps a single static listener shared by all instances. That
 * listener parses each text element with SocketInfoManager and hands the model to dealMessage.
 * dealMessage filters repeated bodies kept in mHistoryData, stores accepted CHAT messages in
 * ChatMessageStore and posts accepted models to the main-thread handler, which passes them to the
 * callback set through setOnSocketMessageBackCallMessage. A failed registration either logs the
 * user out or tries register() again later.
 */
package com.pellezo.card.controller.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.LogoutController;
import com.pellezo.card.controller.tencentim.TIMController;
import com.pellezo.card.entity.dao.ChatMessageStore;
import com.pellezo.card.model.socket.SocketModel;
import com.pellezo.card.util.manager.SocketInfoManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;

import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket信息处理类配置
 */

public class SocketController {
    /** A chat text from one user to another; its body holds "text" and the sending "time". */
    public static final String ACTION_CHAT = "CHAT";
    /**
     * Receiver of accepted messages; while it is null, dealMessage still filters repeats and
     * stores chats but posts nothing.
     */
    private OnSocketMessageBackCallMessage mOnSocketMessageBackCallMessage;
    private TimeUtil mTimeUtil = new TimeUtil();    //计时器
    /**
     * Bodies seen since the history was last reset; dealMessage compares each new body with them
     * and resets the set whenever mTimeUtil.checkoutTime(500) returns false.
     */
    private HashSet<String> mHistoryData = new HashSet<>(); //历史通信保存数据
    /**
     * Passed to YNController by register(); it stays null when the no-argument constructor is
     * used.
     */
    private YNCommonActivity mActivity;
    /**
     * Static so every instance shares one registration: receiveMsg removes the previous listener
     * before adding a new one, otherwise each repeated init would add another listener and each
     * message would reach dealMessage once per listener.
     */
    private static TIMMessageListener sMessageListener; //当前注册的消息监听器
    /**
     * Bound to the main looper, so onMessage runs on the main thread even though dealMessage is
     * called from the IM listener.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The Object[]{model, callback} built in dealMessage; the callback is captured
                    // when the message is posted, so replacing it later does not redirect messages
                    // already queued.
                    Object[] objects = (Object[]) msg.obj;
                    if (objects[0] instanceof SocketModel && objects[1] instanceof OnSocketMessageBackCallMessage) {
                        ((OnSocketMessageBackCallMessage) objects[1]).onMessage((SocketModel) objects[0]);
                    }
                    break;
            }
        }
    };

    public SocketController(YNCommonActivity activity) {
        this();
        mActivity = activity;
    }

    public SocketController() {
    }

    /**
     * TIM is initialised here only when register() returns true, which happens only for the stored
     * user id "0"; for any other id register() sends the registration request instead and this
     * method does nothing more. Init also requires TIMController to report that it is not logged
     * in.
     */
    public void startSocket() {
        if (register()) {
            TIMController controller = new TIMController();
            if (!controller.isLogin()) {
                new TIMController().init();
                receiveMsg();
            }
        }
    }

    public void logout() {
        // The stored socket data is cleared before the TIM logout is requested, and both the
        // success and the error result are ignored.
        UserSharePreferences.clearSocket();
        try {
            TIMManager.getInstance().logout(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess() {

                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the logout is printed and swallowed, so the
            // caller returns normally.
            e.printStackTrace();
        }
    }


    private void receiveMsg() {
        SystemUtil.printlnInfo("注册获取消息");
        if (sMessageListener != null) {
            TIMManager.getInstance().removeMessageListener(sMessageListener);
        }
        sMessageListener = new TIMMessageListener() {
            @Override //消息监听器
            public boolean onNewMessages(List<TIMMessage> list) { //收到新消息
                // Every element of every message is examined; only Text elements are parsed and
                // dealt with, other types are only logged.
                for (int j = 0; j < list.size(); j++) {
                    TIMMessage msg = list.get(j);
                    for (int i = 0, msgCount = msg.getElementCount(); i < msgCount; ++i) {
                        TIMElem elem = msg.getElement(i);
                        TIMElemType elemType = elem.getType(); //获取元素类型
                        SystemUtil.printlnInfo("TENCENTIM elem type: " + elemType.name());
                        if (elemType == TIMElemType.Text) {
                            //处理文本消息
                            String text = ((TIMTextElem) elem).getText();
                            SystemUtil.printlnInfo("通信：" + text);
                            SocketInfoManager manager = new SocketInfoManager();
                            SocketModel bean = manager.toModel(text);
                            dealMessage(bean);
                        }
                    }
                }
                return false;
            }
        };
        TIMManager.getInstance().addMessageListener(sMessageListener);
    }

    /**
     * 处理信息进行初步筛选操作和消息回调处理
     *
     * @param model 模版
     */
    public void dealMessage(SocketModel model) {
        // Repeat filter: while checkoutTime(500) returns true, a body equal to one already in
        // mHistoryData ends the call with no storing and no callback; when it returns false the
        // history is cut back to just this body. Example: bodies A, B, A arriving with true each
        // time drop the second A.
        if (mTimeUtil.checkoutTime(500)) {
            for (String str : mHistoryData) {
                if (model.getBody().equals(str)) {
                    return;
                }
            }
            mHistoryData.add(model.getBody());
        } else {
            mHistoryData.clear();
            mHistoryData.add(model.getBody());
        }

        SocketInfoManager manager = new SocketInfoManager();
        // startJson decides whether the model is accepted; a false result skips both the chat
        // store and the callback, though the body is already in the history.
        boolean is = manager.startJson(model);
        if (is && ACTION_CHAT.equals(model.getAction())) {
            // The body is parsed as JSON; receive is given the model's to before its from.
            JSON body = new JSON(model.getBody());
            ChatMessageStore.receive(ContextManager.getContext(), model.getTo(), model.getFrom(),
                    body.getString("text"), body.getString("time"));
        }
        if (is && mOnSocketMessageBackCallMessage != null) {
            // what 0 is the only case handleMessage processes.
            Message message = new Message();
            message.what = 0;
            message.obj = new Object[]{model, mOnSocketMessageBackCallMessage};
            mHandler.sendMessage(message);
        }
    }

    public void setOnSocketMessageBackCallMessage(OnSocketMessageBackCallMessage onSocketMessageBackCallMessage) {
        this.mOnSocketMessageBackCallMessage = onSocketMessageBackCallMessage;
    }

    /**
     * Returns true without any request when the stored user id equals "0"; otherwise it sends the
     * jw_socket_register request through YNController, built with this controller and mActivity,
     * and returns false.
     */
    public boolean register() {
        if (!"0".equals(UserSharePreferences.getId())) {
            YNController manager = new YNController(this, mActivity);
            manager.sendMessage(R.array.jw_socket_register);
            return false;
        }
        return true;
    }

    public void onRegisterSocketSuccess(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A reply missing judgeRegister or sign throws JSONException, which is printed, so
            // nothing is stored and TIM is left as it was.
            String sign = object.getJSONObject("judgeRegister").getString("sign");

            TIMController controller = new TIMController();
            boolean newSign = !TextUtils.equals(PreferenceWrapper.get(UserSharePreferences.getId(), "tim_sign", ""), sign);
            // The new sign is stored first: TIM logs in with the stored sign. TIM is re-initialised
            // when the sign saved for this user differed from the server's, or when TIM is logged
            // out, so a later identical reply while logged in skips the init.
            PreferenceWrapper.put(UserSharePreferences.getId(), "tim_sign", sign);
            PreferenceWrapper.commit();
            if (newSign || !controller.isLogin()) {
                new TIMController().init();
                receiveMsg();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onRegisterSocketFail(String data) {
        // A session that a login elsewhere replaced is ended instead of registered again.
        if (LogoutController.STATUS_SINGLE_LOGIN.equals(new JSON(data).getString("status"))) {
            LogoutController.singleLogout(true);
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Any other failure schedules register() again after a 1000 ms delay on the main looper.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                register();
            }
        }, 1000);
    }

    /**
     * Receives each model that dealMessage accepts, on the main thread.
     */
    public interface OnSocketMessageBackCallMessage {
        void onMessage(SocketModel message);
    }

    /**
     * No-op receiver; models delivered to it are discarded unless a subclass overrides onMessage.
     */
    public static class OnSocketMessageBackCallMessageImpl implements OnSocketMessageBackCallMessage {
        @Override
        public void onMessage(SocketModel message) {
        }
    }
}
