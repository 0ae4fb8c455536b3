// Stands for the social SDK's platform names (QQ and WeChat sign-in, not rebuilt).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN
}
