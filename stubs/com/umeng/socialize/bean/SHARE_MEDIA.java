// Stand-in for the Umeng share SDK's SHARE_MEDIA: the share channels the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
