// Stand-in for the Umeng share SDK's SHARE_MEDIA platform list (not served on Maven Central).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, QQ
}
