/*
 * Static helpers shared by activities: the app version, a connectivity check, short toasts,
 * dp-to-pixel conversion, and the folder that holds the local database. getPath and getVersion
 * rely on MyApplication.getInstance, so they work only after the application's onCreate has run.
 */
package com.torritor.newproject.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.databaseHelper.DatabaseHelper;

import java.io.File;

public class Utils {

    /** 清单里的 versionName */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty version if the package is not found; TaskActivity.login then sends
            // that empty string as appVersion.
            return "";
        }
    }

    /** 是否有已连接的网络（提示由调用者自己显示） */
    public static boolean toastIsNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so that case counts
        // as disconnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives
        // 4.5, plus 0.5 is 5.0, so the result is 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 本地数据库文件所在目录（应用的 databases 目录） */
    public static String getPath() {
        // getDatabasePath gives the full file path for that database name, and getParent removes
        // the file name, leaving the databases directory.
        return MyApplication.getInstance().getDatabasePath(DatabaseHelper.LOCOL_TABLE).getParent();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the path already exists or mkdirs creates it along with any missing parents;
        // exists() is also true when the path is a plain file.
        return dir.exists() || dir.mkdirs();
    }

    public static String getVersion() {
        return getAppVersionName(MyApplication.getInstance());
    }
}
