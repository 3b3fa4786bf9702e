// Stand-in for the Umeng share SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA); the SDK is served by no registry.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
