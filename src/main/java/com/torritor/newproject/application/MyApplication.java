/*
 * Sets up shared singletons when the process starts and exposes them through static getters: the
 * application itself, a private SharedPreferences file, the TaskManager used for background
 * requests, the database manager and helper, and the Universal Image Loader. Every getter returns
 * null until onCreate has run. The public static fields hold app-wide state, such as the cookie
 * store and login flags, and are read and written directly with no synchronization.
 */
package com.torritor.newproject.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torritor.android.tasks.TaskManager;
import com.torritor.newproject.databaseHelper.DatabaseHelper;
import com.torritor.newproject.databaseHelper.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;

public class MyApplication extends Application {

    private static MyApplication instance;
    private static SharedPreferences sharedUserInfo;
    private static TaskManager taskManager;
    private static DatabaseManager dbManager;
    private static DatabaseHelper dbHelper;
    private List<Activity> activities = new ArrayList<Activity>();

    /**
     * Public and static, so every request that reads it shares one store; it starts as null.
     */
    public static CookieStore cookieStore;
    public static boolean isLogin = false;
    public static boolean isShowLogin = true;
    public static boolean isdownload = false;
    public static String rec;
    public static int count;
    public static List<ImageView> views1 = new ArrayList<ImageView>();
    public static List<ImageView> views2 = new ArrayList<ImageView>();
    public static List<ImageView> views3 = new ArrayList<ImageView>();
    public static List<ImageView> views4 = new ArrayList<ImageView>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance callers and the code later in onCreate see the application.
        instance = this;
        // A preferences file named "test", private to this app, which getSharedUserInfo returns.
        sharedUserInfo = getSharedPreferences("test", MODE_PRIVATE);
        // One TaskManager per process; TaskActivity.login reaches it through getTaskManager.
        taskManager = new TaskManager();
        // DatabaseHelper 的构造函数读取 getDBManager()，所以先建 manager
        dbManager = new DatabaseManager();
        dbHelper = new DatabaseHelper();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Clears any earlier loader setup in this process, so the default configuration built
        // below takes effect.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static SharedPreferences getSharedUserInfo() {
        return sharedUserInfo;
    }

    public static TaskManager getTaskManager() {
        return taskManager;
    }

    public static DatabaseManager getDBManager() {
        return dbManager;
    }

    public static DatabaseHelper getDBHelper() {
        return dbHelper;
    }
}
