// Stand-in for the Tencent IM SDK's TIMCallBack (not served on Maven Central).
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
