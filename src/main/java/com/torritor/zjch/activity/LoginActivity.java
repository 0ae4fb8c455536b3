/*
 * Signs a user in with a phone number and password, or through QQ or WeChat authorization, then
 * registers the device push id with the server and stores the returned profile. A password sign-in
 * goes through the inherited login call with tag 1, and parseData saves the access_token and calls
 * updateToken, which posts the push id with tag 4. A third-party sign-in first fetches the
 * platform profile, posts it with tag 45 or 46, and then falls through to the password sign-in,
 * using the open id as the username. postWithHeader and getWithHeader add app and OS fields to the
 * parameters and choose Bearer or Basic authorization by whether a token is saved. They queue the
 * request on the shared task manager, and onTaskFinish receives the result.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritor.android.http.ExtendNameValuePair;
import com.torritor.android.tasks.TaskManager;
import com.torritor.android.util.UrlUtils;
import com.torritor.newproject.activity.base.TaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.network.HttpRequestProcessCookieTask;
import com.torritor.newproject.network.HttpsManager;
import com.torritor.newproject.util.Utils;
import com.torritor.zjch.R;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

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
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends TaskActivity implements TaskManager.TaskFinishListener{

    private EditText edt_phone;
    private EditText et_password;
    private TextView tv_login;
    private TextView tv_forget;
    private ImageView iv_wechat;
    private ImageView iv_qq;
    private TextView tv_title;
    private TextView tv_register;
    private ImageView iv_back;
    /**
     * Password-grant endpoint. login() sends username, password and grant_type to it with tag 1.
     */
    private String login_url="http://203.0.113.10:9080/zhengjingchouhuo/oauth/token";
    /**
     * Receives the device push id from updateToken, sent with tag 4 and a Bearer header once a
     * token is saved.
     */
    private String infor_url="http://203.0.113.10:9080/zhengjingchouhuo/clientUser/registerToken";
    /**
     * Third-party sign-in endpoint, used by qqLogin (tag 45) and wehcatLogin (tag 46).
     */
    private String tlogin_url="http://203.0.113.10:9080/zhengjingchouhuo/anonymous/loginByThirdParty";

    /**
     * Credentials read by login(). The third-party paths overwrite both, so the follow-up login()
     * sends the open id and a fixed password instead of the typed values.
     */
    private String phone;
    private String password;
    /**
     * Assigned in onCreate. It must also receive onActivityResult, or the authorization callbacks
     * below never arrive.
     */
    UMShareAPI mShareAPI;
    SHARE_MEDIA platform;
    /**
     * First stage of third-party sign-in: once authorization completes, it asks the same platform
     * for the user's profile and hands it to umAuthListener2. That field is read only when the
     * callback runs, after both fields are initialized.
     */
    private  UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            mShareAPI.getPlatformInfo(LoginActivity.this, platform, umAuthListener2);
        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText( getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText( getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Second stage: takes the profile map, reduces gender to one of two values and starts the
     * platform-specific server sign-in.
     */
    private  UMAuthListener umAuthListener2 = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // QQ supplies its id under "openid", WeChat under "unionid". Both are sent as openId.
            if(platform== SHARE_MEDIA.QQ)
            {
                //获取相关授权信息
                String unionid=data.get("openid");
                String url=data.get("profile_image_url");
                String name=data.get("screen_name");
                String sex=data.get("gender");
                // Any gender value other than the two expected ones is reported as the first
                // value.
                if(sex.equals("男"))
                {
                    sex="男";
                }else if(sex.equals("女"))
                {
                    sex="女";
                }else{sex="男";}
                qqLogin(unionid,url,name,sex);
            }else if(platform== SHARE_MEDIA.WEIXIN)
            {
                //获取相关授权信息
                String unionid=data.get("unionid");
                String url=data.get("profile_image_url");
                String name=data.get("screen_name");
                String sex=data.get("gender");
                if(sex.equals("男"))
                {
                    sex="男";
                }else if(sex.equals("女"))
                {
                    sex="女";
                }else{sex="男";}
                wehcatLogin(unionid,url,name,sex);

            }
        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText( getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();

        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText( getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set before any click can happen, because the QQ and WeChat handlers and onActivityResult
        // use it.
        mShareAPI=UMShareAPI.get(this);
        initView();
    }

    /**
     * Binds the views and routes every clickable one to onClick. The title bar's right button
     * becomes the register link, and its left button becomes a close icon.
     */
    private void initView() {
        edt_phone=(EditText)findViewById(R.id.et_phone);
        et_password=(EditText)findViewById(R.id.et_pwd);
        tv_login=(TextView)findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        tv_forget=(TextView)findViewById(R.id.tv_forget_pwd);
        tv_forget.setOnClickListener(this);
        iv_wechat=(ImageView)findViewById(R.id.iv_wechat);
        iv_wechat.setOnClickListener(this);
        iv_qq=(ImageView)findViewById(R.id.iv_qq);
        iv_qq.setOnClickListener(this);
        tv_title=(TextView)findViewById(R.id.title_tv) ;
        tv_title.setText(R.string.login);
        tv_register=(TextView)findViewById(R.id.tv_right_btn) ;
        tv_register.setText(R.string.register);
        tv_register.setOnClickListener(this);
        tv_register.setVisibility(View.VISIBLE);
        iv_back=(ImageView)findViewById(R.id.title_left_btn);
        iv_back.setImageResource(R.drawable.bt_close);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                // Clears the application-wide flag, then closes with a slide-down animation. The
                // Back key does the same in onKeyDown.
                MyApplication.isShowLogin=false;
                finish3();
                overridePendingTransition(R.anim.push_no, R.anim.push_bottom_out);
                 break;

            case R.id.tv_login:
                phone=edt_phone.getText().toString();
                //判断是否为手机号
                if(phone.length()==11&&phone.startsWith("1"))
                {
                    password=et_password.getText().toString();
                    if(password.equals(""))
                    {
                        showToast("请输入密码");
                    }
                    else
                    {
                        login();
                    }
                }else{
                    showToast("请输入正确的手机号");
                }

                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.iv_wechat:
                // Records the chosen platform and starts authorization. The rest of the flow
                // continues in umAuthListener.
                platform=SHARE_MEDIA.WEIXIN;
                mShareAPI.doOauthVerify(this,platform,umAuthListener);
                break;
            case R.id.iv_qq:
                platform=SHARE_MEDIA.QQ;
                mShareAPI.doOauthVerify(this,platform,umAuthListener);
                break;
            case R.id.tv_right_btn:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true) so that the close animation replaces the default finish. Other
        // keys defer to the superclass.
        boolean flag=false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                MyApplication.isShowLogin=false;
                finish3();
                overridePendingTransition(R.anim.push_no, R.anim.push_bottom_out);
                flag=true;
                break;
            default:
                flag=super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the sharing SDK can finish authorization and call umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Builds an OAuth password-grant form in the inherited paramMap field. Tag 1 routes the
     * response to the first branch of parseData.
     */
    private void login() {
        paramMap=new HashMap<String, Object>();
        paramMap.put("username",phone);
        paramMap.put("password",password);
        paramMap.put("grant_type","password");
        login(1,paramMap,login_url,this);
    }

    /**
     * Sends the WeChat profile with tag 46. It first stores the open id and a fixed password in
     * phone and password, so the login() called from parseData signs in with them.
     */
    protected void wehcatLogin(String unionid, String url, String name, String sex) {
        paramMap= new HashMap<String, Object>();
        paramMap.put("openId",unionid);
        paramMap.put("loginName",name);
        paramMap.put("name",name);
        paramMap.put("avatarUrl",url);
        paramMap.put("type","Wechat");
        paramMap.put("sex",sex);
        phone=unionid;
        password="YOUR_THIRD_PARTY_PASSWORD";
        login(46,paramMap,tlogin_url,this);

    }

    /**
     * Same as wehcatLogin, but tagged 45 and typed "QQ".
     */
    protected void qqLogin(String unionid, String url, String name, String sex) {
        paramMap= new HashMap<String, Object>();
        paramMap.put("openId",unionid);
        paramMap.put("loginName",name);
        paramMap.put("avatarUrl",url);
        paramMap.put("type","QQ");
        paramMap.put("name",name);
        paramMap.put("sex",sex);
        phone=unionid;
        password="YOUR_THIRD_PARTY_PASSWORD";
        login(45,paramMap,tlogin_url,this);

    }

    @Override
    public void parseData(int request_tag, JSONObject data) {
        // optString returns "" when access_token is absent, so an empty value is treated as wrong
        // credentials.
        if (request_tag==1){
            String access_token=data.optString("access_token");
            if (!access_token.equals("")){
                //保存token
                MyApplication.getSharedUserInfo().edit().putString("token", access_token).commit();
                updateToken();//保存个人信息
            }
            else{
                showToast("用户名或密码错误");
            }
        }
        else if (request_tag==45){//QQ登录
            login();
        }
        else if (request_tag==46){//微信登录
            login();
        }
    }

    /**
     * Posts the push registration id with tag 4. The local paramMap hides the inherited field, so
     * the field's contents are left untouched.
     */
    private void updateToken() {
        String token= UmengRegistrar.getRegistrationId(LoginActivity.this);
        //传出去数据的参数
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("deviceToken", token);
        postWithHeader(4, paramMap, infor_url);

    }

    /**
     * Shows the progress bar, builds a UTF-8 form body, sets the authorization headers and queues
     * the request. onAddTask hides the bar again if the device is offline.
     */
    public void postWithHeader(int requestCode, HashMap<String, Object> map, String url) {
        showProgressBar();
        //1.准备 post 参数
        List<NameValuePair> pairs=getNameValuePairs(map);

        HttpEntity requestHttpEntity = null;
        try {
            requestHttpEntity = new UrlEncodedFormEntity(pairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //2.创建一个 Post 请求
        HttpPost post = new HttpPost(url);
        //3.设置头  还有cookie
        String cookie = MyApplication.getSharedUserInfo().getString("token", null);
        if (cookie != null) {
            post.setHeader("Authorization", "Bearer " + cookie);
            post.setHeader("Accept", "application/json");
        }
        else{
            String key = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";

            byte[] keybyte = key.getBytes();
            String cookiekey = Base64.encodeToString(keybyte, 0);

            post.setHeader("Authorization", "Basic " + cookiekey);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type","application/x-www-form-urlencoded");
        }
        //4.设置参数
        post.setEntity(requestHttpEntity);
        System.out.println("post url :" + post.getURI());
        //5.执行
        HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(this, post);
        task.setHttpClient(HttpsManager.getHttpsClient());//设置httpclient,支持https
        onAddTask(requestCode, task, this);
    }

    /**
     * Adds appVersion, osType and osVersion to the caller's own map, then turns every entry into a
     * string pair. A null value becomes the text "null", and the order follows HashMap iteration,
     * not insertion.
     */
    private List<NameValuePair> getNameValuePairs(HashMap<String, Object> map) {
        map.put("appVersion", Utils.getAppVersionName(this));
        map.put("osType", "Android");
        map.put("osVersion", android.os.Build.VERSION.SDK_INT);

        // 准备一个NameValuePair List
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = entry.getKey().toString();
            Object val = entry.getValue();
            pairs.add(new BasicNameValuePair(key, val + ""));
        }
        return pairs;
    }
    /**
     * 只要：获取 ExtendNameValuePair[] pars，自动添加 appVersion，osType，osVersion 到 map
     */
    private class GetHttpParam {
        private HashMap<String, Object> map;
        private ExtendNameValuePair[] pairs;

        public GetHttpParam(HashMap<String, Object> map) {
            this.map = map;

            this.map.put("appVersion", Utils.getAppVersionName(LoginActivity.this));
            this.map.put("osType", "android");
            this.map.put("osVersion", android.os.Build.VERSION.SDK_INT);
        }

        public ExtendNameValuePair[] getPairs() {
            return pairs;
        }

        /**
         * Must run before getPairs, which otherwise returns null. The array is sized after the
         * constructor has added the three metadata entries, so every entry gets a slot.
         */
        public GetHttpParam invoke() {
            int i = 0;
            pairs = new ExtendNameValuePair[map.size()];

            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = entry.getKey().toString();
                Object val = entry.getValue();
                pairs[i++] = new ExtendNameValuePair(key, val + "");
            }
            return this;
        }
    }

    /**
     * GET counterpart of postWithHeader. Parameters, including the three added metadata fields, go
     * into the query string after "?", and only the Authorization header is set.
     */
    public void getWithHeader(int requestCode, HashMap<String, Object> map, String url) {
        showProgressBar();

        GetHttpParam getHttpParam = new GetHttpParam(map).invoke();
        ExtendNameValuePair[] pairs = getHttpParam.getPairs();

        // 编码url
        String url_new = url + "?" + UrlUtils.encodeParameters(pairs);
        System.out.println(" ** get url ** : " + url_new);

        // 创建 Get 请求
        HttpGet get = new HttpGet(url_new);

        String cookie = MyApplication.getSharedUserInfo().getString("token", null);
        if (cookie != null) {
            get.setHeader("Authorization", "Bearer " + cookie);
        }
        else{
            String key = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";

            byte[] keybyte = key.getBytes();
            String cookiekey = Base64.encodeToString(keybyte, 0);

            get.setHeader("Authorization", "Basic " + cookiekey);
        }
        HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(this, get);
        task.setHttpClient(HttpsManager.getHttpsClient());
        onAddTask(requestCode, task, this);
    }
    /**
     * When there is no network, the progress bar is hidden and the task is dropped, so the
     * listener is never called for it.
     */
    private void onAddTask(int requestCode, TaskManager.AsyncTask.IAsyncTask task,
                           TaskManager.TaskFinishListener listener) {
        if (!Utils.toastIsNetworkConnected(this)) {
            hideProgressBar();
            showToast("网络连接异常");
        } else {
            MyApplication.getTaskManager().addTask(requestCode, task, listener);
        }
    }
    /**
     * Every successful result is read as a profile response. Seven fields are copied from its
     * "data" object into the shared user info, and the activity then closes, first opening
     * UserInforActivity when firstLogin is true.
     */
    @Override
    public void onTaskFinish(int requestCode, int resultCode, Intent data,
                             Object object) {
        hideProgressBar();
        if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
            String postResult=data.getStringExtra("Content");
            System.out.println("result : " + postResult);
            try {
                JSONObject jObject=new JSONObject(postResult);
                MyApplication.getSharedUserInfo().edit().putString("realname",jObject.optJSONObject("data").optString("realName")).commit();
                MyApplication.getSharedUserInfo().edit().putString("city",jObject.optJSONObject("data").optString("city")).commit();
                MyApplication.getSharedUserInfo().edit().putString("avatarUrl",jObject.optJSONObject("data").optString("avatarUrl")).commit();
                MyApplication.getSharedUserInfo().edit().putString("sex",jObject.optJSONObject("data").optString("sex")).commit();
                MyApplication.getSharedUserInfo().edit().putString("birthday",jObject.optJSONObject("data").optString("birthday")).commit();
                MyApplication.getSharedUserInfo().edit().putString("email",jObject.optJSONObject("data").optString("email")).commit();
                MyApplication.getSharedUserInfo().edit().putString("username",jObject.optJSONObject("data").optString("username")).commit();
                showToast("登录成功");
                isFirstLogin=jObject.optJSONObject("data").optBoolean("firstLogin");
                if(isFirstLogin)
                {
                    startActivity(new Intent(this, UserInforActivity.class));
                }
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Non-OK results go to parseError, which reacts only to the expired-token error.
            parseError(requestCode, resultCode, data, object);
        }
    }
    /**
     * Starts as true but is overwritten from each successful response. optBoolean yields false
     * when firstLogin is absent.
     */
    private boolean isFirstLogin=true;
    public void parseError(int requestCode, int resultCode, Intent data, Object object)
    {//解析出错返回的json里的error对应的值为invalid_token时用户被挤掉
        try {
            String postResult = data.getStringExtra("Content");
            // A null or empty body is ignored silently, as is any error other than invalid_token.
            if(postResult!=null&&!postResult.equals("")){
                JSONObject jsonObject = new JSONObject(postResult);
                String token_str = jsonObject.optString("error");
                if (token_str.equals("invalid_token")) {
                    showToast("您的身份已过期，请重新登录");
                    startActivity(new Intent(this, LoginActivity.class));

                }
            }



        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
