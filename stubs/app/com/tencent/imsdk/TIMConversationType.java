// Stand-in for the Tencent IM SDK's TIMConversationType (not served on Maven Central).
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group, System
}
