// Stand-in for the Tencent IM SDK's TIMMessage, a list of elements (not served on Maven Central).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

    private final List<TIMElem> mElems = new ArrayList<>();

    /** Returns 0 when the element was added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        mElems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return mElems.size();
    }

    public TIMElem getElement(int i) {
        return mElems.get(i);
    }
}
