/*
 * Builds a home screen with an auto-rotating banner pager above a list of recommended goods that
 * loads one page at a time from a server. onCreate sets up the views and then sends two requests
 * through the inherited get method: code 0 for products and code 10 for banner resources. Both
 * replies arrive in onTaskFinish, which parses the JSON, appends goods to mData or rebuilds the
 * banner lists, and hands view updates to the UI thread. Pull-to-refresh clears the list and goes
 * back to page one, while load-more raises page and appends. A background thread advances the
 * shared AtomicInteger what and posts it to a Handler that moves the pager, pausing while the
 * pager is touched.
 */
package com.torritor.zjch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritor.android.tasks.TaskManager;
import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.adapter.BannerAdapter;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.model.Image;
import com.torritor.newproject.util.Utils;
import com.torritor.newproject.widget.CustomScrollView;
import com.torritor.zjch.R;
import com.torritor.zjch.adapter.HomepageAdapter;
import com.torritor.zjch.model.Goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageActivity extends AsyncTaskActivity{

    private ImageView iv_title;
    private ImageView iv_left, iv_right;
    /**
     * Checked in initViewPager before the rotation thread is started; nothing in this class sets
     * it false.
     */
    private boolean flag = true;
    private ViewPager advPager;
    private ViewGroup viewGroup;
    /**
     * Indicator dots, one per banner picture; the array length is also the wrap-around bound used
     * by whatOption.
     */
    private ImageView[] imageViews = null;
    /**
     * Written by the pager's touch listener on the UI thread and read by the rotation thread; it
     * is false while a finger is down or moving on the pager.
     */
    private boolean isContinue = true;
    private String get_banner_url = "http://203.0.113.10:9080/zhengjingchouhuo/appResource/getAppResources";
    private String get_products_url = "http://203.0.113.10:9080/zhengjingchouhuo/product/getProducts";
    private List<Image> images;
    /**
     * Index of the banner page to show next, shared by the rotation thread, which advances it, and
     * the page-change listener, which sets it to the page the user swiped to.
     */
    private AtomicInteger what;
    private List<ImageView> advPics;
    private TextView tv_all;
    private ListView xlv;
    /**
     * Product rows shown by the list; refreshData empties it and product responses append to it.
     */
    private List<Goods> mData;
    private HomepageAdapter adapter;
    /**
     * Page number sent with product requests, starting at 1; refreshData resets it and onLoadMore
     * raises it.
     */
    private int page=1;
    private CustomScrollView csv;
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_homepage);
        // initView has to run first because it creates mData and the adapter, which refreshData
        // clears and the responses fill.
        initView();
        refreshData();
        initBannar();
    }


    /**
     * Sends an empty parameter map to the banner endpoint under request code 10; the reply is
     * parsed in onTaskFinish.
     */
    private void initBannar() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        get(10, paramMap, get_banner_url);
    }


    private void refreshData() {
        // The list is emptied at once and the new first page is appended when the code 0 reply
        // arrives.
        mData.clear();
        page = 1;
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("page", page);
        // Fifteen items per page; onLoadMore uses the same size so pages line up.
        paramMap.put("limit", 15);
        paramMap.put("param", "");
        paramMap.put("recommend", true);
        // A username is sent only when the shared user info holds a non-empty one; with the
        // default of "", a missing entry counts as not logged in.
        if(!MyApplication.getSharedUserInfo().getString("username", "").equals("")){
            paramMap.put("username", MyApplication.getSharedUserInfo().getString("username", ""));
        }
        get(0, paramMap, get_products_url);
    }


    private void initView() {
        iv_title = (ImageView) findViewById(R.id.title_iv);
        iv_title.setImageResource(R.drawable.nav_logo);
        iv_title.setVisibility(View.VISIBLE);

        iv_right = (ImageView) findViewById(R.id.iv_right_btn);
        iv_right.setImageResource(R.drawable.nav_search);
        iv_right.setVisibility(View.VISIBLE);
        // All three header and footer clicks go to onClick, which dispatches by view id.
        iv_right.setOnClickListener(this);

        iv_left =(ImageView) findViewById(R.id.title_left_btn);
        iv_left.setImageResource(R.drawable.nav_infor);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);

        tv_all = (TextView) findViewById(R.id.tv_showall);
        tv_all.setOnClickListener(this);

        xlv = (ListView) findViewById(R.id.lv_goods);
        mData = new ArrayList<Goods>();
        adapter = new HomepageAdapter(this, mData);
        xlv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The height is computed again from the rows after each product reply in onTaskFinish.
        setListViewHeightBasedOnChildren(xlv);
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomepageActivity.this, JiangDetailActivity.class);
                // position indexes mData directly, and the Goods is passed under the "data" extra,
                // so the cast needs Goods to be Serializable.
                intent.putExtra("data", (Serializable)mData.get(position));
                startActivity(intent);
            }
        });



        viewGroup = (ViewGroup)findViewById(R.id.viewGroup);
        advPager = (ViewPager) findViewById(R.id.adv_pager);
        // Both lists are still empty here, so this first call builds no pages and no dots; the
        // banner reply calls initViewPager again with filled lists.
        images = new ArrayList<Image>();
        advPics = new ArrayList<ImageView>();
        initViewPager();

        csv = (CustomScrollView) findViewById(R.id.csv);
        csv.setOnRefreshListener(new CustomScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // onRefresh2 runs off the UI thread and only issues the request; onRefreshComplete
                // runs on the UI thread once onRefresh2 returns.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        onRefresh2();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        csv.onRefreshComplete();
                    }
                }.execute();

            }
        });
        csv.setOnLoadListener(new CustomScrollView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Same pattern as refresh: the next page is requested in the background, then
                // onLoadComplete runs on the UI thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        onLoadMore();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        csv.onLoadComplete();
                    }
                }.execute();
            }
        });
    }

    //动态设置listview的高度
    public void  setListViewHeightBasedOnChildren(ListView listView) {
        // Each row is created with getView and measured with both specs 0 (unspecified), the
        // heights are summed, and one divider is added between each pair of rows. For example,
        // three 120 px rows with a 2 px divider give 360 + 2 × 2 = 364.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i,null, listView);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params =   listView.getLayoutParams();
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                // The news screen opens only when needLogin returns false; show-all and the right
                // search icon both open the search screen.
                if(!needLogin()){
                    startActivity(new Intent(this, NewsActivity.class));
                }
                break;
            case R.id.tv_showall:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.iv_right_btn:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                break;
        }
    }

    private long firstTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Two back presses within 2000 ms exit. For example, a press at 10000 ms with
            // firstTime 0 shows the toast and stores 10000. A second press at 11500 ms is only
            // 1500 ms later, so the process exits. A press at 12500 ms would instead show the
            // toast again and restart the window.
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {//如果两次按键时间间隔大于2000毫秒，则不退出
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;//更新firstTime
                    return true;
                } else {//两次按键小于2秒时，退出应用
                    System.exit(0);
                }
                break;
        }
        return super.onKeyUp(keyCode,event);
    }

    @SuppressLint("HandlerLeak")
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            advPager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };


    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Resets the shared index so rotation restarts from the first picture whenever the banner
        // is rebuilt.
        what = new AtomicInteger(0);
        advPics.clear();
        for (int i = 0; i < images.size(); i++) {
            ImageView img1 = new ImageView(this);
            img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            advPics.add(img1);
        }

        // One dot per page, with only the first drawn as selected; the size is 10 dp converted by
        // Utils.dip2px, while the margins are raw pixels.
        imageViews = new ImageView[advPics.size()];
        for (int i = 0; i < advPics.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.dip2px(this, 10), Utils.dip2px(this, 10));
            param.leftMargin = 5;
            param.rightMargin = 5;
            param.bottomMargin = 5;
            imageView.setLayoutParams(param);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.icon_dot_pressed);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.icon_dot_normal);
            }
            viewGroup.addView(imageViews[i]);
        }


        advPager.setAdapter(new BannerAdapter(advPics, images, this));
        advPager.setOnPageChangeListener(new GuidePageChangeListener());
        // Returning false leaves the event to the pager so swiping still works; the listener only
        // pauses rotation during a touch and resumes it on release.
        advPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });

        if (flag) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // While isContinue is true, each pass posts the current index to viewHandler
                    // and then lets whatOption advance it and wait three seconds.
                    while (true) {
                        if(isContinue){
                            viewHandler.sendEmptyMessage(what.get());
                            whatOption();
                        }
                    }
                }

            }).start();
        }
    }

    /**
     * ViewPager切换类
     *
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {}
        public void onPageScrolled(int position, float arg1, int arg2) {}
        /**
         * Copies the selected position into what so auto-rotation carries on from the page the
         * user reached, then marks that dot as pressed and every other dot as normal.
         */
        public void onPageSelected(int position) {
            what.getAndSet(position);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewGroup.getLayoutParams());
            params.rightMargin = 20;
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.icon_dot_pressed);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.icon_dot_normal);
                }
            }
        }

    }

    /**
     * 执行轮播图切换任务
     */
    private void whatOption() {
        // Advances to the next page and wraps past the last one. With three pictures, an index of
        // 2 becomes 3, which is above 2, so 3 is subtracted to give 0. The three-second sleep sets
        // how long each picture stays on screen.
        what.incrementAndGet();
        if (what.get() > imageViews.length-1) {
            what.getAndAdd(-imageViews.length);
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
    }

    public void onRefresh2(){
        // The adapter is only touched on the UI thread, so recyle is posted there, and then
        // refreshData resets to page one and sends the request.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.recyle();
            }
        });
        refreshData();
    }
    public void onLoadMore(){
        // page is raised before the request is built, so the first load-more after a refresh asks
        // for page 2; its reply is appended to mData under code 0.
        page++;
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("page", page);
        paramMap.put("limit", 15);
        paramMap.put("param", "");
        paramMap.put("recommend", true);
        if(!MyApplication.getSharedUserInfo().getString("username", "").equals("")){
            paramMap.put("username", MyApplication.getSharedUserInfo().getString("username", ""));
        }
        get(0, paramMap, get_products_url);
    }


    @Override
    public void onTaskFinish(int requestCode, int resultCode, Intent data, Object extraData) {
        // The progress bar is hidden for every finished task, whatever its result.
        hideProgressBar();
        if(resultCode == TaskManager.AsyncTask.ResultCode.OK){
            if(requestCode == 0){
                String result = data.getStringExtra("Content");
                System.out.println("result : " + result);
                try {
                    JSONObject root = new JSONObject(result);
                    // getBoolean throws JSONException when "success" is missing, and the catch
                    // below swallows it, so the list stays as it was.
                    boolean status = root.getBoolean("success");
                    if (status) {
                        JSONArray array = root.optJSONArray("data");
                        // Each element of "data" becomes one Goods appended to mData. Missing
                        // fields fall back to the opt defaults of 0, "" or false. The price is
                        // wrapped in a currency sign and unit, and the picture address is built
                        // from the "images" key.
                        for (int i = 0; i < array.length();i++){
                            JSONObject obj = array.optJSONObject(i);
                            Goods goods = new Goods();
                            goods.setId(obj.optLong("productId"));
                            goods.setCount(0);
                            goods.setChouCount(obj.optInt("winnerNumber"));
                            goods.setAttendCount(obj.optInt("joinNumber"));
                            goods.setName(obj.optString("name"));
                            goods.setOrigin("第三方斯蒂芬");
                            goods.setPrice("¥"+obj.optString("normalPrice")+"元");
                            goods.setRecommend(obj.optBoolean("recommend"));
                            goods.setUrl("http://203.0.113.10:9080/zhengjingchouhuo/photos/getPhoto?key="+obj.optString("images"));
                            goods.setDescription(obj.optString("description"));
                            goods.setFavor(obj.optBoolean("inFavorite"));
                            String tags = obj.optString("tags");
                            goods.setTags(tags);
                            mData.add(goods);

                        }
                        // View updates go to the UI thread because this callback may run
                        // elsewhere; the list height is measured again after the adapter gets the
                        // grown list.
                        runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                adapter.refreshData(mData);
                                setListViewHeightBasedOnChildren(xlv);
                            }

                        });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(requestCode == 10){
                String result = data.getStringExtra("Content");
                System.out.println("result : " + result);
                try {
                    JSONObject root = new JSONObject(result);
                    boolean status = root.getBoolean("success");
                    if (status) {
                        JSONArray array = root.optJSONArray("data");
                        // Fresh lists replace the old ones so initViewPager builds pages only from
                        // this reply; only the first element of "data" is read.
                        images = new ArrayList<Image>();
                        advPics = new ArrayList<ImageView>();
                        JSONObject onj = array.optJSONObject(0);
                        String image  = onj.optString("images");
                        String urls  = onj.optString("urls");
                        String ids  = onj.optString("ids");
                        String types  = onj.optString("types");
                        // The four fields are parallel comma-separated lists matched by index. For
                        // example, images "a,b", urls "u1,u2", ids "1,2" and types "x,y" give two
                        // Image entries, and the second has id "2", type "y", thumbnail "u2" and
                        // picture key b.
                        if(image != null && image.contains(",")){
                            String[] imagesstring  = image.split(",");
                            String[] urlstring  = urls.split(",");
                            String[] idstring  = ids.split(",");
                            String[] typestring  = types.split(",");
                            for (int i = 0;i<imagesstring.length;i++){
                                Image image2 = new Image();
                                image2.setIds(idstring[i]);
                                image2.setTypes(typestring[i]);
                                // If urls has fewer entries than images, the array index exception
                                // is caught and the remaining pictures are left without a
                                // thumbnail.
                                try{
                                    image2.setThumbUrl(urlstring[i]);
                                }catch (Exception e){
                                }
                                image2.setUrl("http://203.0.113.10:9080/zhengjingchouhuo/photos/getPhoto?key="+imagesstring[i]);
                                images.add(image2);
                            }
                        }else{
                            // Without a comma there is one picture, with a fixed id of 2 and the
                            // whole urls string as its thumbnail.
                            Image image2 = new Image();
                            image2.setId(2);
                            image2.setThumbUrl(urls);
                            image2.setUrl("http://203.0.113.10:9080/zhengjingchouhuo/photos/getPhoto?key="+image);
                            images.add(image2);
                        }
                    }
                    // Runs whenever the JSON parses, even when success is false; in that case the
                    // earlier images list is reused.
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            initViewPager();
                        }

                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }



}
