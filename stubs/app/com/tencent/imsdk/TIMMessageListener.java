// Stand-in for the Tencent IM SDK's TIMMessageListener (not served on Maven Central).
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true to keep the messages from the listeners registered after this one. */
    boolean onNewMessages(List<TIMMessage> messages);
}
