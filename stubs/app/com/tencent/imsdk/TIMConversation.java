// Stand-in for the Tencent IM SDK's TIMConversation (not served on Maven Central). A message sent
// through it goes to the message listeners registered in this process (TIMManager).
package com.tencent.imsdk;

public class TIMConversation {

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        TIMManager.getInstance().deliver(msg, callback);
    }
}
