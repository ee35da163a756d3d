// Stand-in for the Tencent IM SDK's TIMTextElem, a text element of a message (not served on Maven
// Central).
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {

    private String mText = "";

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
