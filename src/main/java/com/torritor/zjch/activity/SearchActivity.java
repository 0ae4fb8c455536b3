/*
 * Shows a paged, searchable product list that can be narrowed to one second-level category passed
 * in the launching intent. Each new query (first load, search button, sort tab, pull-to-refresh)
 * clears the list and asks the product endpoint for page 1. Load-more asks for the next page
 * instead. Every request uses request code 0 and lands in onTaskFinish, which parses the JSON
 * reply and appends items on the UI thread. The fields param, type, page and id are shared state
 * that every request reads, so a search term or sort choice stays in force for later pages and
 * refreshes.
 */
package com.torritor.zjch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.android.tasks.TaskManager;
import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.XListView;
import com.torritor.zjch.R;
import com.torritor.zjch.adapter.SearchAdapter;
import com.torritor.zjch.model.Goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 搜索的时候跳转的activity
 */
public class SearchActivity extends AsyncTaskActivity implements XListView.IXListViewListener{
	private ImageView iv_left;
	private EditText edt_search;
	private TextView tv_search;
	private TextView tv_default;
	private TextView tv_zuinew;
	private TextView tv_renqi;
	/**
	 * List with pull-to-refresh and load-more; this activity is registered as its listener.
	 */
	private XListView lv_collect;
	private SearchAdapter adapter;
	/**
	 * Backing list handed to the adapter; cleared by each new query and appended to by each reply,
	 * so load-more pages accumulate below earlier ones.
	 */
	private List<Goods> mData;
	/**
	 * Product-list endpoint used by every request in this activity.
	 */
	private String get_products_url = "http://203.0.113.10:9080/zhengjingchouhuo/product/getProducts";
	/**
	 * Page number sent with each request; reset to 1 by a new query and raised by one for each
	 * load-more.
	 */
	private int page =1;
	/**
	 * Search text last submitted with the search button; starts empty and is sent with every
	 * request.
	 */
	private String param = "";
	/**
	 * Sort mode: 1 sends no "hot" key, 2 sends hot=true, 3 sends hot=false.
	 */
	private int type = 1;
	/**
	 * Second-level category id from the intent; -1 means none, and any value above -1, including
	 * 0, switches requests to the category variant.
	 */
	long id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saerch);
		initView();
		
		// A missing extra yields -1, so the unfiltered product list is loaded.
		id = getIntent().getLongExtra("secondCategoryId",-1);
		if(id>-1){
			refreshData2(id);
		}else{
			refreshData();
		}
	}
	
	
	/**
	 * Starts a fresh page-1 query without a category filter; clearing mData and notifying first
	 * empties the screen before the reply appends to it.
	 */
	private void refreshData() {
		mData.clear();
		adapter.notifyDataSetChanged();
		page =1;
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("page", page);  //分页页数
        // Page size 15 matches the threshold onTaskFinish uses to decide whether more pages may
        // exist.
        paramMap.put("limit", 15); 
        paramMap.put("param", param);
        if( type == 1 ){
        	
        }else  if(type == 2){
        	paramMap.put("hot", true);
        }else if( type == 3){
        	paramMap.put("hot", false);
        }
       // The username is sent only when one is stored; logout in SettingActivity sets it to an
       // empty string, which drops it from requests.
       if(!MyApplication.getSharedUserInfo().getString("username", "").equals("")){
			 paramMap.put("username", MyApplication.getSharedUserInfo().getString("username", "")); 
		}
			 get(0,paramMap , get_products_url);
	}
	
	/**
	 * Same as refreshData but adds secondCategoryId, so results are limited to that category.
	 */
	private void refreshData2(long secondCategoryId) {
		mData.clear();
		adapter.notifyDataSetChanged();
		page =1;
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("page", page);  //分页页数
        paramMap.put("limit", 15); 
        paramMap.put("secondCategoryId", secondCategoryId); 
        paramMap.put("param", param);
        if( type == 1 ){
        	
        }else  if(type == 2){
        	paramMap.put("hot", true);
        }else if( type == 3){
        	paramMap.put("hot", false);
        }
       if(!MyApplication.getSharedUserInfo().getString("username", "").equals("")){
			 paramMap.put("username", MyApplication.getSharedUserInfo().getString("username", "")); 
		}
			 get(0,paramMap , get_products_url);
	}
	
	
	
	@Override
	public void onTaskFinish(int requestCode, int resultCode, Intent data,
			Object extraData) {
		hideProgressBar();
		// Non-OK results and other request codes leave the list as it was.
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK  ) {
			if (requestCode == 0) {
				String result = data.getStringExtra("Content");
				System.out.println("result : "+ result);
				JSONObject root;
				try {
					 root = new JSONObject(result);
					 boolean status = root.getBoolean("success");
					 // When success is false nothing is shown or changed.
					 if(status){
					 		 JSONArray array =root.optJSONArray("data");
					 		 final List<Goods> list = new ArrayList<Goods>();
					 		 for(int i = 0 ; i < array.length(); i ++ ){
					 			JSONObject obj = array.optJSONObject(i);
					 			Goods goods = new Goods();
							 	goods.setId(obj.optLong("productId"));
							 	// Every item starts with a count of 1 and the same fixed origin
							 	// text.
							 	goods.setCount(1);
							 	goods.setChouCount(obj.optInt("winnerNumber"));
							 	goods.setAttendCount(obj.optInt("joinNumber"));
							 	goods.setName(obj.optString("name"));
							 	goods.setOrigin("第三方斯蒂芬");
							 	// The price is wrapped into a display string, e.g. normalPrice 99
							 	// becomes "¥99元".
							 	goods.setPrice("¥"+obj.optString("normalPrice")+"元");
							 	goods.setRecommend(obj.optBoolean("recommend"));
							 	// The image URL is the photo endpoint with the item's images value
							 	// appended as the key parameter.
							 	goods.setUrl("http://203.0.113.10:9080/zhengjingchouhuo/photos/getPhoto?key="+obj.optString("images"));
							 	goods.setDescription(obj.optString("description"));
							 	goods.setFavor(obj.optBoolean("inFavorite"));

							 	String tags = obj.optString("tags");
							 	goods.setTags(tags);
							 	list.add(goods);
					 		 }
					 		 
					 		 // Items are built on the calling thread, but the list view, mData and
					 		 // adapter are touched only inside runOnUiThread.
					 		 runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
										// A page shorter than 15 is taken as the last one: 9 items
										// disable load-more and hide the footer, while exactly 15
										// keep them on.
										if(array.length()<15){
											lv_collect.setPullLoadEnable(false);
											lv_collect.showFooter(false);
										}else{
											lv_collect.setPullLoadEnable(true);
											lv_collect.showFooter(true);
										}
										// Appends rather than replaces; new queries rely on the
										// refresh methods having cleared mData, while load-more
										// adds the next page below.
										mData.addAll(list);
										adapter.setData(mData);
										adapter.notifyDataSetChanged();
								}
							});
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			}
		}
	}
	

	/**
	 * Wires the three sort tabs, back button, search button and list to this activity's click and
	 * list callbacks and binds mData to the adapter. It must run before any refresh, since the
	 * refresh methods use mData and adapter.
	 */
	private void initView() {
		tv_default = (TextView) this.findViewById(R.id.tv_default);
		tv_default.setOnClickListener(this);
		
		tv_zuinew = (TextView) this.findViewById(R.id.tv_zuinew);
		tv_zuinew.setOnClickListener(this);
		
		tv_renqi = (TextView) this.findViewById(R.id.tv_renqi);
		tv_renqi.setOnClickListener(this);
		
		iv_left = (ImageView) this.findViewById(R.id.title_left_btn);
		iv_left.setImageResource(R.drawable.bt_back);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(this);
		
		lv_collect = (XListView) this.findViewById(R.id.my_collect);		
		lv_collect.showFooter(false);
		lv_collect.setXListViewListener(this);
		lv_collect.setPullLoadEnable(true);
		lv_collect.setPullRefreshEnable(true);
		mData = new ArrayList<Goods>();
		adapter = new SearchAdapter(this, mData);
		lv_collect.setAdapter(adapter);
		lv_collect.showFooter(false);
		adapter.notifyDataSetChanged();
		
		lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent  intent = new Intent(SearchActivity.this,JiangDetailActivity.class);
				// The clicked position is reduced by one before indexing mData, so row 1 maps to
				// the first item; the chosen Goods goes to the detail screen as a Serializable
				// extra.
				intent.putExtra("data", (Serializable) mData.get(arg2-1));
				startActivity(intent);
			}
		});
		
		edt_search = (EditText) this.findViewById(R.id.et_search);
		tv_search = (TextView) this.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_search://search
			// Stores the typed text so this request and all later ones (tabs, refresh, load-more)
			// filter by it until the next search.
			param = edt_search.getText().toString();
			// 隐藏软键盘  
			View view=getWindow().peekDecorView();
			if (view != null) {  
				InputMethodManager inputmanger=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);  
			}
			if(id>-1){
				refreshData2(id);
			}else{
				refreshData();
			}
			// Jumps back to the top because the list now holds page 1 of a new query.
			lv_collect.setSelection(0);
			break;
			
		case R.id.tv_default:
			// The chosen tab gets colour text_1e7 and the other two get text_1e; then type is set
			// and page 1 is reloaded.
			tv_default.setTextColor(this.getResources().getColor(R.color.text_1e7));
			tv_zuinew.setTextColor(this.getResources().getColor(R.color.text_1e));
			tv_renqi.setTextColor(this.getResources().getColor(R.color.text_1e));
			type = 1;
			if(id>-1){
				refreshData2(id);
			}else{
				refreshData();
			}
			lv_collect.setSelection(0);
			break;
		// The renqi tab selects type 2 (hot=true); the zuinew tab below selects type 3
		// (hot=false).
		case R.id.tv_renqi:
			tv_default.setTextColor(this.getResources().getColor(R.color.text_1e));
			tv_zuinew.setTextColor(this.getResources().getColor(R.color.text_1e));
			tv_renqi.setTextColor(this.getResources().getColor(R.color.text_1e7));
			type = 2;
			if(id>-1){
				refreshData2(id);
			}else{
				refreshData();
			}
			lv_collect.setSelection(0);
			break;
		case R.id.tv_zuinew:
			tv_default.setTextColor(this.getResources().getColor(R.color.text_1e));
			tv_zuinew.setTextColor(this.getResources().getColor(R.color.text_1e7));
			tv_renqi.setTextColor(this.getResources().getColor(R.color.text_1e));
			type = 3;
			if(id>-1){
				refreshData2(id);
			}else{
				refreshData();
			}
			lv_collect.setSelection(0);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// Calls adapter.recyle before reloading page 1.
		adapter.recyle();
		if(id>-1){
			refreshData2(id);
		}else{
			refreshData();
		}
		// The refresh indicator ends right after the request is issued; the new rows arrive later
		// in onTaskFinish.
		lv_collect.stopRefresh();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.recyle();
	}
	
	@Override
	public void onLoadMore() {
		// Page is raised before the request, so after the first load the next call asks for page
		// 2, then 3. The search text, type, category and username are sent the same way as in the
		// refresh methods.
		page =page+1;
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("page",page);  //分页页数
        paramMap.put("limit", 15); 
        if(id>-1){
        	paramMap.put("secondCategoryId", id);
        }
        paramMap.put("param", param);
        if( type == 1 ){
        	
        }else  if(type == 2){
        	paramMap.put("hot", true);
        }else if( type == 3){
        	paramMap.put("hot", false);
        }
       if(!MyApplication.getSharedUserInfo().getString("username", "").equals("")){
			 paramMap.put("username", MyApplication.getSharedUserInfo().getString("username", "")); 
		}
			 get(0,paramMap , get_products_url);
		
			 // The load-more indicator is stopped as soon as the request is sent, not when its
			 // reply arrives.
			 lv_collect.stopLoadMore();
	}
}
