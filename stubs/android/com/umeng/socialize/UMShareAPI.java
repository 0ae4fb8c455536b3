// Stands for the social SDK's UMShareAPI (QQ and WeChat sign-in, not rebuilt): authorizes at once, the user id comes from ANDROID_ID.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // Calls onComplete at once, on the caller's thread, with action 0 and an empty map,
        // whereas the real SDK first hands authorization to the QQ or WeChat app and answers
        // later.
        listener.onComplete(platform, 0, new HashMap<String, String>());
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> data = new HashMap<String, String>();
        data.put(platform == SHARE_MEDIA.QQ ? "openid" : "unionid", platform.name().toLowerCase() + "_" + androidId);
        data.put("screen_name", platform == SHARE_MEDIA.QQ ? "QQ用户" : "微信用户");
        data.put("profile_image_url", "");
        data.put("gender", "男");
        listener.onComplete(platform, 2, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
