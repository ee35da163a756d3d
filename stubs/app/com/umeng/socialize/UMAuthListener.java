// Stand-in for the Umeng share SDK's authorisation callback (not served on Maven Central).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMAuthListener {
    void onCancel(SHARE_MEDIA platform, int action);
}
