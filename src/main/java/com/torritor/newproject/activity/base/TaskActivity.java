/*
 * Adds a login call to the activity base. It builds a form-encoded POST from the caller's map plus
 * three device fields, adds Basic client credentials and JSON Accept headers, and runs the request
 * through the app-wide TaskManager on a worker thread. The progress bar shown at the start is
 * hidden here only when no network is connected; in the other case nothing in this method hides
 * it.
 */
package com.torritor.newproject.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.torritor.android.tasks.TaskManager;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.network.HttpRequestProcessCookieTask;
import com.torritor.newproject.network.HttpsManager;
import com.torritor.newproject.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class TaskActivity extends AsyncTaskActivity {

    /**
     * 同 postLogin（Basic 客户端凭证，头部不换行），应答总由 AsyncTaskActivity 的 onTaskFinish 处理，
     * 子类重写的 onTaskFinish 不参与。
     */
    public void login(int requestCode, HashMap<String, Object> map, String url, Context context) {
        showProgressBar();
        // Changes the caller's map: appVersion, osType and osVersion overwrite any keys of the
        // same name that the caller put in.
        map.put("appVersion", Utils.getAppVersionName(this));
        map.put("osType", "android");
        map.put("osVersion", Build.VERSION.SDK_INT);
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Each value becomes text through string concatenation, so null is sent as "null" and
            // the SDK level as a number such as "23".
            postData.add(new BasicNameValuePair(entry.getKey(), "" + entry.getValue()));
        }
        HttpPost post = new HttpPost(url);
        try {
            // If encoding fails, the stack trace is printed and the post is sent with no body.
            post.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform's default charset. NO_WRAP keeps the Base64 on one line,
        // because a header value cannot contain line breaks.
        String encodingStr = Base64.encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(), Base64.NO_WRAP);
        post.setHeader("Authorization", "Basic " + encodingStr);
        post.setHeader("Accept", "application/json");
        // Matches the UrlEncodedFormEntity body set above.
        post.setHeader("Content-Type", "application/x-www-form-urlencoded");
        HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(context, post);
        // Each login gets a new client from HttpsManager, which routes through the system proxy
        // when one is set.
        task.setHttpClient(HttpsManager.getHttpsClient());
        if (Utils.toastIsNetworkConnected(this)) {
            MyApplication.getTaskManager().addTask(requestCode, task, new TaskManager.TaskFinishListener() {
                @Override
                public void onTaskFinish(int requestCode, int resultCode, Intent data, Object extraData) {
                    // The qualified super call skips any override of onTaskFinish in this class or
                    // its subclasses. It runs on the worker thread that TaskManager started.
                    TaskActivity.super.onTaskFinish(requestCode, resultCode, data, extraData);
                }
            });
        } else {
            hideProgressBar();
            showToast("网络连接异常");
        }
    }
}
