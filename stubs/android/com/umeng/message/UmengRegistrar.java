// Stands for the push SDK's UmengRegistrar (push registration, not rebuilt): the device's ANDROID_ID is its token.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
