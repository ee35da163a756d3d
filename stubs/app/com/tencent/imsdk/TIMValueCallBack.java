// Stand-in for the Tencent IM SDK's TIMValueCallBack (not served on Maven Central).
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
