/*
 * Base activity that turns parameter maps into HTTP requests, runs them through the application's
 * TaskManager, and routes the replies to subclasses. Each request method adds client-info fields
 * to the map and builds a form-encoded POST or a query-string GET. Depending on the method, it may
 * set an Authorization header: Bearer with the stored token, Basic with a fixed client pair, or a
 * fixed Bearer string. It then wraps the request in an HttpRequestProcessCookieTask using the
 * HTTPS client and queues it under requestCode. onTaskFinish parses the "Content" extra as JSON
 * and calls the parseData hook, or passes failures to parseError, which sends the user to login on
 * invalid_token. Subclasses override parseData and switch on the requestCode they passed in.
 */
package com.torritor.newproject.activity.base;

import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.torritor.android.http.ExtendNameValuePair;
import com.torritor.android.tasks.TaskManager;
import com.torritor.android.util.UrlUtils;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.network.HttpRequestProcessCookieTask;
import com.torritor.newproject.network.HttpsManager;
import com.torritor.newproject.util.Utils;
import com.torritor.zjch.activity.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 异步处理Activity
 */
public class AsyncTaskActivity extends BaseActivity implements TaskManager.TaskFinishListener{

    public String result = null;

    /**
     * These maps are public for subclasses to fill and reuse. Every request method writes
     * appVersion, osType and osVersion into the map it is given, so a reused map keeps those keys
     * and any earlier entries.
     */
    public HashMap<String, Object> paramMap = new HashMap<String, Object>();
    public HashMap<String, Object> paramMap2 = new HashMap<String, Object>();
    public HashMap<String, Object> paramMap3 = new HashMap<String, Object>();
    public HashMap<String, Object> paramMap4 = new HashMap<String, Object>();
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Sends a form POST with a spinner. If a token is stored it is sent as Bearer; otherwise Basic
     * client credentials are sent along with an explicit form Content-Type.
     */
    public void postWithHeader(int requestCode, HashMap<String, Object> map, String url) {
        showProgressBar();

        List<NameValuePair> postData = getNameValuePairs(map);
        HttpEntity requestHttpEntity = null;
        HttpPost post ;

        try {
            requestHttpEntity = new UrlEncodedFormEntity(postData,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post = new HttpPost(url);
        // Only a missing key falls back to Basic; a stored empty string is still sent as "Bearer
        // ".
        String token = MyApplication.getSharedUserInfo().getString("token", null);
        if (token != null) {
            post.setHeader("Authorization","Bearer " + token);
            post.setHeader("Accept","application/json");
        }else{
            // The fixed client id and secret pair is Base64 encoded into an HTTP Basic credential,
            // used while the user has no token.
            String originStr = "CLIENT_ID:CLIENT_SECRET";
            String encodingStr = Base64.encodeToString(originStr.getBytes(), Base64.DEFAULT);
            post.setHeader("Authorization", "Basic " + encodingStr);
            post.setHeader("Accept","application/json");
            post.setHeader("Content-Type","application/x-www-form-urlencoded");
        }
        post.setEntity(requestHttpEntity);

        System.out.println("post url :" + post.getURI());
        TaskManager.AsyncTask.IAsyncTask httpRequestProcessCookieTask1 = new HttpRequestProcessCookieTask(
                this, post);
        ((HttpRequestProcessCookieTask) httpRequestProcessCookieTask1)
                .setHttpClient(HttpsManager.getHttpsClient());
        // Queues the task only when the connectivity check passes; otherwise the spinner just
        // shown is hidden again.
        onAddTask(requestCode, httpRequestProcessCookieTask1, this);

    }

    /**
     * Same request as postWithHeader but it does not show the spinner. onTaskFinish still calls
     * hideProgressBar, which creates a hidden bar if none exists yet.
     */
    public void postWithHeaderNoProgress(int requestCode, HashMap<String, Object> map, String url){
        List<NameValuePair> postData = getNameValuePairs(map);

        HttpEntity requestHttpEntity = null;
        HttpPost post ;

        try
        {
            requestHttpEntity = new UrlEncodedFormEntity(postData,
                    "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        post = new HttpPost(url);
        String token = MyApplication.getSharedUserInfo().getString("token",
                null);
        if (token != null)
        {
            post.setHeader("Authorization","Bearer " + token);
            post.setHeader("Accept","application/json");
        }else{
            String originStr = "CLIENT_ID:CLIENT_SECRET";
            String encodingStr = Base64.encodeToString(originStr.getBytes(),
                    Base64.DEFAULT);
            post.setHeader("Authorization", "Basic " + encodingStr);
            post.setHeader("Accept","application/json");
            post.setHeader("Content-Type","application/x-www-form-urlencoded");
        }
        post.setEntity(requestHttpEntity);

        System.out.println("post url :" + post.getURI());
        TaskManager.AsyncTask.IAsyncTask httpRequestProcessCookieTask1 = new HttpRequestProcessCookieTask(
                this, post);
        ((HttpRequestProcessCookieTask) httpRequestProcessCookieTask1)
                .setHttpClient(HttpsManager.getHttpsClient());
        onAddTask(requestCode, httpRequestProcessCookieTask1, this);
    }

    /**
     * Plain form POST with no Authorization or Accept header, encoded as UTF-8.
     */
    public void post(int requestCode, HashMap<String, Object> map, String url) {
        showProgressBar();

        List<NameValuePair> postData = getNameValuePairs(map);

        HttpEntity requestHttpEntity = null;
        try {
            requestHttpEntity = new UrlEncodedFormEntity(postData,
                    HTTP.UTF_8);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(requestHttpEntity);
        System.out.println("post url :" + post.getURI());
        TaskManager.AsyncTask.IAsyncTask httpRequestProcessCookieTask = new HttpRequestProcessCookieTask(
                this, post);
        ((HttpRequestProcessCookieTask) httpRequestProcessCookieTask)
                .setHttpClient(HttpsManager.getHttpsClient());
        onAddTask(requestCode, httpRequestProcessCookieTask, this);
    }

    /**
     * Always authenticates with Basic client credentials, even when a token is stored, so it can
     * run before any token exists.
     */
    public void postLogin(int requestCode, HashMap<String, Object> map, String url) {
        showProgressBar();

        List<NameValuePair> postData = getNameValuePairs(map);

        HttpEntity requestHttpEntity = null;
        try {
            requestHttpEntity = new UrlEncodedFormEntity(postData,
                    HTTP.UTF_8);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HttpPost post = new HttpPost(url);
        String originStr = "CLIENT_ID:CLIENT_SECRET";
        String encodingStr = Base64.encodeToString(originStr.getBytes(),
                Base64.DEFAULT);
        post.setHeader("Authorization", "Basic " + encodingStr);
        post.setHeader("Accept","application/json");
        post.setHeader("Content-Type","application/x-www-form-urlencoded");
        post.setEntity(requestHttpEntity);
        System.out.println("post url :" + post.getURI());
        TaskManager.AsyncTask.IAsyncTask httpRequestProcessCookieTask = new HttpRequestProcessCookieTask(
                this, post);
        ((HttpRequestProcessCookieTask) httpRequestProcessCookieTask)
                .setHttpClient(HttpsManager.getHttpsClient());
        onAddTask(requestCode, httpRequestProcessCookieTask, this);
    }

    /**
     * GET whose parameters go into the query string. It uses Bearer with the stored token or Basic
     * otherwise, and unlike the POST variants it sets no Accept header.
     */
    public void getWithHeader(int requestCode, HashMap<String, Object> map, String url) {
        showProgressBar();
        GetHttpParam getHttpParam = new GetHttpParam(map).invoke();
        ExtendNameValuePair[] pairs = getHttpParam.getPairs();
        // Parameters appear in HashMap iteration order, not insertion order. Because GetHttpParam
        // always adds three entries, there is always something after the "?", even for an empty
        // map.
        String newUrl = url + "?" + UrlUtils.encodeParameters(pairs);
        System.out.println(" ** get url ** : " + newUrl);
        HttpGet getMethod = new HttpGet(newUrl);

        String token = MyApplication.getSharedUserInfo().getString("token",
                null);

        if (token != null) {
            getMethod.setHeader("Authorization","Bearer " + token);
        }else{
            String originStr = "CLIENT_ID:CLIENT_SECRET";
            String encodingStr = Base64.encodeToString(originStr.getBytes(),
                    Base64.DEFAULT);
            getMethod.setHeader("Authorization", "Basic " + encodingStr);
        }

        TaskManager.AsyncTask.IAsyncTask httpRequestProcessCookieTask = new HttpRequestProcessCookieTask(
                this, getMethod);
        ((HttpRequestProcessCookieTask) httpRequestProcessCookieTask)
                .setHttpClient(HttpsManager.getHttpsClient());
        onAddTask(requestCode, httpRequestProcessCookieTask, this);
    }

    /**
     * Sends one fixed Bearer string no matter what token the user has stored.
     */
    public void getWithMuduHeader(int requestCode, HashMap<String, Object> map, String url) {
        showProgressBar();
        GetHttpParam getHttpParam = new GetHttpParam(map).invoke();
        ExtendNameValuePair[] pairs = getHttpParam.getPairs();
        String newUrl = url + "?" + UrlUtils.encodeParameters(pairs);
        System.out.println(" ** get url ** : " + newUrl);
        HttpGet getMethod = new HttpGet(newUrl);

        getMethod.setHeader("Authorization","Bearer " +
                "MUDU_API_TOKEN");


        TaskManager.AsyncTask.IAsyncTask httpRequestProcessCookieTask = new HttpRequestProcessCookieTask(
                this, getMethod);
        ((HttpRequestProcessCookieTask) httpRequestProcessCookieTask)
                .setHttpClient(HttpsManager.getHttpsClient());
        onAddTask(requestCode, httpRequestProcessCookieTask, this);
    }

    /**
     * GET with no Authorization header at all.
     */
    public void get(int requestCode, HashMap<String, Object> map, String url) {
        showProgressBar();
        GetHttpParam getHttpParam = new GetHttpParam(map).invoke();
        ExtendNameValuePair[] pairs = getHttpParam.getPairs();
        String newUrl = url + "?" + UrlUtils.encodeParameters(pairs);
        System.out.println(" ** get url ** : " + newUrl);
        HttpGet getMethod = new HttpGet(newUrl);
        TaskManager.AsyncTask.IAsyncTask httpRequestProcessCookieTask1 = new HttpRequestProcessCookieTask(
                this, getMethod);
        ((HttpRequestProcessCookieTask) httpRequestProcessCookieTask1)
                .setHttpClient(HttpsManager.getHttpsClient());
        onAddTask(requestCode, httpRequestProcessCookieTask1, this);
    }

    /**
     * Sends Bearer only when a token is stored. With no token it sends no header, unlike
     * getWithHeader, which falls back to Basic.
     */
    public void getCheck(int requestCode, HashMap<String, Object> map, String url) {
        showProgressBar();
        GetHttpParam getHttpParam = new GetHttpParam(map).invoke();
        ExtendNameValuePair[] pairs = getHttpParam.getPairs();
        String newUrl = url + "?" + UrlUtils.encodeParameters(pairs);
        System.out.println(" ** get url ** : " + newUrl);
        HttpGet getMethod = new HttpGet(newUrl);

        String token = MyApplication.getSharedUserInfo().getString("token",
                null);

        if (token != null) {
            getMethod.setHeader("Authorization","Bearer " + token);
        }

        TaskManager.AsyncTask.IAsyncTask httpRequestProcessCookieTask = new HttpRequestProcessCookieTask(
                this, getMethod);
        ((HttpRequestProcessCookieTask) httpRequestProcessCookieTask)
                .setHttpClient(HttpsManager.getHttpsClient());
        onAddTask(requestCode, httpRequestProcessCookieTask, this);
    }

    /**
     * Hook that runs on the UI callback path for successful replies; the default does nothing, so
     * subclasses must override it to use results.
     */
    public void parseData(int requestCode, JSONObject root) {}

    /**
     * Overwrites any caller entries named appVersion, osType or osVersion. Values are turned into
     * text with "" + val, so null becomes "null" and the SDK level 28 becomes "28".
     */
    private List<NameValuePair> getNameValuePairs(HashMap<String, Object> map) {
        map.put("appVersion", Utils.getAppVersionName(this));
        map.put("osType", "android");
        map.put("osVersion", Build.VERSION.SDK_INT);
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = entry.getKey().toString();
            Object val = entry.getValue();
            postData.add(new BasicNameValuePair(key, "" + val));
        }
        return postData;
    }

    /**
     * If Utils.toastIsNetworkConnected returns false, the task is dropped, not queued, and
     * onTaskFinish never runs for this requestCode.
     */
    private void onAddTask(int requestCode, TaskManager.AsyncTask.IAsyncTask asyncTask,
                           TaskManager.TaskFinishListener taskFinishListener) {

        if (Utils.toastIsNetworkConnected(this)) {
            MyApplication.getTaskManager().addTask(requestCode, asyncTask,
                    taskFinishListener);
        } else {
            hideProgressBar();
            showToast("网络连接异常");
        }
    }

    /**
     * Hides the spinner first for every outcome. On OK, a body that is not valid JSON only prints
     * a stack trace, so neither parseData nor any message is reached.
     */
    public void onTaskFinish(int requestCode, int resultCode, Intent data, Object extraData) {
        hideProgressBar();
        if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
            // This local shadows the public result field, so the field is not set here.
            String result = data.getStringExtra("Content");
            System.out.println("result : " + result);
            try {
                JSONObject root = new JSONObject(result);
                doResponseResult(requestCode, result, root);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            parseError(requestCode, resultCode, data, extraData);
        }
    }

    /**
     * Acts only when the body is JSON whose "error" equals invalid_token: it shows an expiry toast
     * and opens LoginActivity. optString gives "" for a missing field, so other failures pass with
     * no message.
     */
    public void parseError(int requestCode, int resultCode, Intent data,
                           Object extraData) {

        try {
            String result = data.getStringExtra("Content");
            if (result != null && !result.equals("")) {
                JSONObject json = new JSONObject(result);
                String message = json.optString("error");
                if (message.equals("invalid_token")) {
                    showToast("您的身份已过期，请重新登录");
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects GET parameters. The constructor mutates the caller's map, and invoke() must run
     * before getPairs(), which otherwise returns null.
     */
    private class GetHttpParam {
        private ExtendNameValuePair[] pairs;
        private HashMap<String, Object> map;

        public GetHttpParam(HashMap<String, Object> map) {
            this.map = map;
            this.map.put("appVersion", Utils.getAppVersionName(AsyncTaskActivity.this));
            this.map.put("osType", "android");
            this.map.put("osVersion", Build.VERSION.SDK_INT);
        }

        public ExtendNameValuePair[] getPairs() {
            return pairs;
        }

        public GetHttpParam invoke() {
            // The array is sized after the constructor's three puts, so it matches the map. The
            // map must not change between construction and this loop.
            pairs = new ExtendNameValuePair[map.size()];
            Iterator iter = map.entrySet().iterator();
            int i = 0;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = entry.getKey().toString();
                Object val = entry.getValue();
                pairs[i++] = new ExtendNameValuePair(key, "" + val);
            }
            return this;
        }
    }

    /**
     * {"success":true,...} goes to parseData, and {"success":false,"error_description":"x"} shows
     * the toast "x". A reply with no boolean "success" makes getBoolean throw, so it is also
     * passed to parseData.
     */
    private void doResponseResult(int requestCode, String result, JSONObject root) {
        try {
            boolean status = root.getBoolean("success");
            if (status) {
                parseData(requestCode, root);
            } else {
                // optString returns "" when error_description is missing, which shows an empty
                // toast.
                showToast(root.optString("error_description"));
            }

        } catch (JSONException e) {
            parseData(requestCode, root);
            e.printStackTrace();
        }
    }
}
