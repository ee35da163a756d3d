// Stand-in for the Tencent IM SDK's TIMElemType (not served on Maven Central).
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid, Text
}
