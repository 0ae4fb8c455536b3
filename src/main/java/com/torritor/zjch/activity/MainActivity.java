/*
 * Hosts five screens as tabs, sets the page transition animations and handles exit on a double
 * press of Back. The starting tab comes from the "current_tab" extra, and the static instance lets
 * other code switch tabs through setTab. A broadcast receiver flags Home presses so that the next
 * onPause leaves the animation alone. Otherwise onPause picks the animation from
 * MyApplication.isLogin and then clears that flag.
 */
package com.torritor.zjch.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.torritor.newproject.application.MyApplication;
import com.torritor.zjch.R;

public class MainActivity extends TabActivity implements
        TabHost.OnTabChangeListener, View.OnClickListener {
    private TabHost mTabHost;
    /**
     * Assigned in onCreate after the tabs exist, so setTab called through it can reach mTabHost.
     */
    public static MainActivity instance;
    public ImageView icon1, icon2, icon3, icon4, icon5;
    /**
     * The initial 2 is always replaced in onCreate. It becomes 0 when the launching intent has no
     * "current_tab" extra.
     */
    public int current = 2;
    public boolean isExit = false;
    /**
     * Set by the receiver on a Home press and cleared by the next onPause.
     */
    boolean isHome=false;
    HomeKeyEventBroadCastReceiver receiver ;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        setContentView(R.layout.activity_meeting_tab);

        current = getIntent().getIntExtra("current_tab", 0);
        initView();
        instance = this;
        MyApplication.getDBHelper().createLocalTable();
        receiver = new HomeKeyEventBroadCastReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which the receiver uses to detect
        // Home presses.
        registerReceiver(receiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private void initView() {
        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(this);
        setTabs();
        // 选中默认选项
        mTabHost.setCurrentTab(current);

    }
    /**
     * After a Home press, the flag is consumed and no animation is set. After a sign-in, the
     * bottom-in animation plays once and isLogin is reset. In every other case, the left-slide
     * animation is used.
     */
    protected void onPause() {
        super.onPause();
        if(isHome)
        {
            isHome=false;
        }
        else if(!MyApplication.isLogin){
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }else{
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no);
            MyApplication.isLogin=false;
        }


    }
    /**
     * Adds five tabs tagged "0" to "4" in this order. The order fixes the indices used by
     * "current_tab" and setTab, and each tab shares one indicator layout with its own icon.
     */
    private void setTabs() {
        Intent intentNews1 = new Intent(this, HomepageActivity.class);
        RelativeLayout tabIndicator1 = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);

        icon1 = (ImageView) tabIndicator1.findViewById(R.id.icon);
        icon1.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_1));
        mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator(tabIndicator1)
                .setContent(intentNews1));

        Intent intentNews2 = new Intent(this, ClassActivity.class);
        RelativeLayout tabIndicator2 = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
        icon2 = (ImageView) tabIndicator2.findViewById(R.id.icon);
        icon2.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_2));
        mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator(tabIndicator2)
                .setContent(intentNews2));

        Intent intentNews3 = new Intent(this, CollectActivity.class);
        RelativeLayout tabIndicator3 = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
        icon3 = (ImageView) tabIndicator3.findViewById(R.id.icon);
        icon3.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_3));
        mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator(tabIndicator3)
                .setContent(intentNews3));

        Intent intentNews4 = new Intent(this, InforActivity.class);
        RelativeLayout tabIndicator4 = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
        icon4 = (ImageView) tabIndicator4.findViewById(R.id.icon);
        icon4.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_4));
        mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator(tabIndicator4)
                .setContent(intentNews4));

        Intent intentNews5 = new Intent(this, MineActivity.class);
        RelativeLayout tabIndicator5 = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
        icon5 = (ImageView) tabIndicator5.findViewById(R.id.icon);
        icon5.setImageDrawable(getResources().getDrawable(R.drawable.tab_icon_5));
        mTabHost.addTab(mTabHost.newTabSpec("4").setIndicator(tabIndicator5)
                .setContent(intentNews5));

    }
    /**
     * Posts to the UI thread, so it can be called from any thread through instance. Indices below
     * 0 or above 5 are ignored.
     */
    public void setTab(final int index) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (index < 0 || index > 5) {
                    return;
                }
                mTabHost.setCurrentTab(index);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    public void onTabChanged(String tabId) {

    }

    /**
     * Listens for system dialogs closing and sets isHome only when the reason is the Home key. The
     * recent-apps reason is matched but changes nothing.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps"; // 长按Home键或者activity切换键

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        // home键处理点
                        isHome=true;
                    }  else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        // 长按home键处理点
                    }
                }
            }
        }
    }

    /**
     * Starting at 0 means the first Back press is always more than 2000 ms later, so it shows the
     * hint instead of exiting.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed, so it never finishes this activity the default way.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                long secondTime = System.currentTimeMillis();
                // Example: a press at 10000 ms shows the hint and stores 10000. A second press at
                // 11500 ms (gap 1500) ends the process, while one at 12500 ms shows the hint again
                // and restarts the window.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                } else {
                    isExit = true;
                    System.exit(0);
                }
                break;
            }
            default:
                flag = super.onKeyUp(keyCode, event);
                break;
        }
        return flag;
    }
    @Override
    public void onClick(View v) {

    }
}
