// Stands for the WeChat Pay helper (billing, not rebuilt): keeps the last request and answers nothing, which is unpaid.
package com.torritor.cube.wechatpay;

import android.content.Context;

public class WechatPayUtils {
    /** partnerId, appId, prepayId, nonceStr, timeStamp, packageValue, sign of the last pay call; read by tests. */
    public static String[] lastRequest;

    public WechatPayUtils(Context context, String appId) {
    }

    public void pay(String partnerId, String appId, String prepayId, String nonceStr, String timeStamp,
            String packageValue, String sign) {
        lastRequest = new String[] {partnerId, appId, prepayId, nonceStr, timeStamp, packageValue, sign};
    }
}
