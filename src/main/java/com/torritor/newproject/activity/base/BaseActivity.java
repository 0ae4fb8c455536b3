/*
 * Common base for the app's activities. Every created instance is added to a static list that
 * exit() finishes, and a static context points at the newest activity and is used to build toasts.
 * Navigation methods pair the start and finish calls with slide animations. Login checks read a
 * token from the "test" preferences file. A centered progress overlay is created lazily on the UI
 * thread, and the click and scroll listener methods are empty defaults for subclasses.
 */
package com.torritor.newproject.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.util.Utils;
import com.torritor.zjch.R;
import com.torritor.zjch.activity.LoginActivity;

import java.util.ArrayList;

/**
 * 
 * Activity基类
 * 执行什么方法(各个生命周期的实现)
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    protected static String sdkUrl ;
    /**
     * Reassigned in every onCreate, so it refers to the most recently created activity, which may
     * not be the one calling showToast.
     */
    public static Context context;
    public LinearLayout progressBar  = null;
    public ImageButton btn_back;
    public TextView title;
    public Handler mHandler = new Handler();
    public SharedPreferences share;

    /**
     * Entries are added in onCreate, and exit() calls finish on each of them.
     */
    protected static ArrayList<Activity> ActivityManager = new ArrayList<Activity>();


    public boolean mHandleProgressExternal = false;

    public View mProgressView;

    public BaseActivity() {

    }

    /**
     * 创建前的准备工作
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加activity到栈中
        ActivityManager.add(this);
        context = this;
        // This is the "config" file; the login checks below read the separate "test" file.
        share = getSharedPreferences("config", MODE_PRIVATE);
    }

    /**
     * 可重复实现方法（其中某些方法也可在需要继承此类的Activity中重复实现）
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * 跳转activity
     */
    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        // Forward navigation slides in from the left-named animation pair; finish() uses the
        // right-named pair for the reverse motion.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    /**
     * 启动一个Activity
     * @param intent
     */
    @Override
    public void startActivityForResult(Intent intent, int reqCode)
    {
        super.startActivityForResult(intent, reqCode);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    /**
     * 启动一个Activity
     * @param intent
     */
    public void startActivity2(Intent intent)
    {
        super.startActivity(intent);
        // Uses the right-named pair, the same animation finish() plays.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
       
    }
    /**
     * 启动一个Activity
     * @param intent
     */
    public void startActivityForResult2(Intent intent, int reqCode)
    {
        // Sets no transition, so the system's default animation runs.
        super.startActivityForResult(intent, reqCode);
    }
    
    /**
     * An empty or missing token sets MyApplication.isLogin and opens LoginActivity. It calls
     * super.startActivity so the overridden left slide is skipped and the bottom-in animation
     * applies, then returns true; otherwise it returns false and does nothing.
     */
    public boolean needLogin()
    {
        SharedPreferences share = getSharedPreferences("test", MODE_PRIVATE);
        String token = share.getString("token", "");
        if(token.equals(""))
        {
            MyApplication.isLogin = true;
            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);     
            super.startActivity(intent);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no);
            return true;
        }
        return false;
        
        
    }
    /**
     * 判断是否需要登录（不跳转）
     */
    public boolean needLogin2()
    {
        // Same token test as needLogin, but it neither navigates nor sets MyApplication.isLogin.
        SharedPreferences share = getSharedPreferences("test", MODE_PRIVATE);
        String token = share.getString("token", "");
        if(token.equals(""))
        {
            return true;
        }
        return false;
        
        
    }

    /**
     * Finishes with the system's default transition instead of a slide.
     */
    public void finish3() {
        super.finish();
    }

    public void finish2()
    {
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    /**
     * Every finish, including those called from exit(), plays the right slide.
     */
    @Override
    public void finish()
    {  
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }



    /**
     * 初始化标题栏
     */
    public void initHeadBar(int backState,int titleState,String str){
        // btn_back and title must already be assigned by the subclass. Only View.VISIBLE acts:
        // passing GONE does not hide the views and leaves them as they were.
        if(backState==View.VISIBLE){
            btn_back.setOnClickListener(this);
            btn_back.setVisibility(backState);
        }
        if(titleState==View.VISIBLE){
            title.setText(str);
            title.setVisibility(titleState);
        }
    }
    /**
     * Runs on the UI thread but builds the toast with the static context, that is, the newest
     * activity.
     */
    public void showToastOnUiThread(final int resId) {
        runOnUiThread(new Runnable() {

            public void run() {
                Utils.showToast(context, resId);
            }
        });
    }

    public float[] getViewSize(View view) {
        return null;
    }

    public void showToastOnUiThread(final String text) {
        runOnUiThread(new Runnable() {

            public void run() {
                Utils.showToast(context, text);
            }
        });
    }

    protected void updateToNewVersion()
    {
 
    }
    
    
    public void onClick(View v) {
        
    }
    /**
     * Finishes every registered activity, each with finish()'s slide animation when it is a
     * BaseActivity.
     */
    protected void exit(){
        for (Activity ativity : ActivityManager) {
            ativity.finish();
        }
    }

    /**
     * Must run on the UI thread after setContentView, since it adds a child to the activity's
     * content FrameLayout. The whole inflated layout is added, and the LinearLayout with id result
     * is centered at wrap_content size.
     */
    public LinearLayout createProgressBar(final Activity activity, Drawable customIndeterminateDrawable) {  
        FrameLayout rootContainer = (FrameLayout) activity.findViewById(android.R.id.content);  
        
        FrameLayout.LayoutParams wrapContainerLayoutParams =  
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);  
        wrapContainerLayoutParams.gravity = Gravity.CENTER;  
      
        View view = LayoutInflater.from(context).inflate(R.layout.pb, null);
        // Stored in the field as well as returned, so the lazy checks in showProgressBar and
        // hideProgressBar see it.
        progressBar = (LinearLayout)view.findViewById(R.id.result);
        progressBar.setLayoutParams(wrapContainerLayoutParams); 
        // Add the views to the view hierarchy
        rootContainer.addView(view);  
        
        return progressBar;
    } 
    
    public void showProgressBar(){
        // Posted to the UI thread, so it can be called from worker threads; the bar is created on
        // first use.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (progressBar == null) {
                    progressBar = createProgressBar(BaseActivity.this, null);  
                } 
                progressBar.setVisibility(View.VISIBLE);  
            }
        });
    }
    
    public void hideProgressBar(){
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // Creating the bar here means the first hide just adds an overlay that is already
                // invisible.
                if (progressBar == null) {
                    progressBar = createProgressBar(BaseActivity.this, null);  
                } 
                progressBar.setVisibility(View.GONE);  
            }
        });
    }
    /**
     * Builds a centered short toast from a TextView with white 20sp text and the bg_toast
     * background, posted to the UI thread.
     */
    public void showToast(final String text){
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {

                Toast toastCustom = new Toast(context);
                TextView tv = new TextView(context);
                tv.setText(text);
                tv.setTextSize(20);
                tv.setPadding(10, 2, 10, 2);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(context.getResources().getColor(R.color.white));
                tv.setBackgroundResource(R.drawable.bg_toast);
                toastCustom.setView(tv);
                toastCustom.setDuration(Toast.LENGTH_SHORT);
                toastCustom.setGravity(Gravity.CENTER, 0, 0);

                toastCustom.show();
            }
        });
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }
    
    
    
    /**
     * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS and tells the Home key apart from the recent-apps key
     * by the "reason" extra; both branches are empty.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {  
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";   
        static final String SYSTEM_RECENT_APPS = "recentapps";
      
          
      
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
                String reason = intent.getStringExtra(SYSTEM_REASON);  
                if (reason != null) {  
                    if (reason.equals(SYSTEM_HOME_KEY)) {  
                       //短按Home键 
                    }else if(reason.equals(SYSTEM_RECENT_APPS)){
                    }  
                }        
            }  
        }  
    } 
  

}
