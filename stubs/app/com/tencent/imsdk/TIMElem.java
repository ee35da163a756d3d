// Stand-in for the Tencent IM SDK's TIMElem, one element of a message (not served on Maven Central).
package com.tencent.imsdk;

public class TIMElem {

    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }
}
