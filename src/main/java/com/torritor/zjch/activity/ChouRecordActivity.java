/*
 * Shows the user's draw records in one list with two tabs: winning draws and non-winning draws.
 * getData1 and getData2 differ only in the "lucky" flag they send. Both use request code 0, so
 * parseData handles either reply the same way and fills the shared mData list. Tapping a tab image
 * reloads the list and swaps the pair of tab images to mark the selection. The winning tab is
 * loaded first.
 */
package com.torritor.zjch.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.zjch.R;
import com.torritor.zjch.adapter.ChouRecordAdapter;
import com.torritor.zjch.model.Goods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChouRecordActivity extends AsyncTaskActivity{
	private ChouRecordAdapter adapter;
	private ListView xlv;
	private ImageView iv_back,iv_jiang,iv_nojiang;
	private List<Goods> mData;
	private String get_products_url = "http://203.0.113.10:9080/zhengjingchouhuo/clientUser/getLuckyDrawLogs";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chourecord);
		initView();
		// The first load uses lucky=true, matching the tab images set at the end of initView.
		getData1();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter was created in initView, so it is not null by the time onDestroy runs.
		adapter.recyle();
	}
	private void getData1(){
		// Clearing before the request lets the other tab's reply replace the current rows rather
		// than mix with them.
		mData.clear();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("lucky", true);
		getWithHeader(0, paramMap, get_products_url);
	}
	private void getData2(){
		mData.clear();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("lucky", false);
		getWithHeader(0, paramMap, get_products_url);
	}
	@Override
	public void parseData(int requestCode, JSONObject response) {
		try {
			if (requestCode == 0){
				boolean status = response.getBoolean("success");
				if (status) {
					JSONArray array = response.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						Goods goods = new Goods();
						// Count and recommend are fixed values; the response carries no such
						// fields for a record.
						goods.setCount(1);
						goods.setName(obj.optString("productName"));
						goods.setRecommend(false);
						// The response's ticketNumber becomes the record's draw count.
						goods.setChouCount(obj.optInt("ticketNumber"));
						goods.setChouDate(obj.optString("creationTimeStr"));
						// The image URL is the photo endpoint with the record's productImage key
						// appended as the key parameter.
						goods.setUrl("http://203.0.113.10:9080/zhengjingchouhuo/photos/getPhoto?key="
								+ obj.optString("productImage"));
						mData.add(goods);
					}
					// mData is handed to the adapter on the UI thread before notifying it.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.setData(mData);
							adapter.notifyDataSetChanged();
						}
					});
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		iv_jiang=(ImageView)findViewById(R.id.iv_jiang);
		iv_jiang.setOnClickListener(this);
		iv_nojiang=(ImageView)findViewById(R.id.iv_nojiang);
		iv_nojiang.setOnClickListener(this);
		
		iv_back=(ImageView)findViewById(R.id.title_left_btn);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		xlv = (ListView) findViewById(R.id.lv_goods);
		
		mData=new ArrayList<Goods>();
		adapter=new ChouRecordAdapter(this,mData);
		xlv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// This image pair marks the winning tab as selected, matching the getData1 call in
		// onCreate; the iv_nojiang click sets the other pair.
		iv_jiang.setImageResource(R.drawable.nav_control02_left);
		iv_nojiang.setImageResource(R.drawable.nav_control02_right);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.finish();
			break;
		case R.id.iv_jiang:
			getData1();
			iv_jiang.setImageResource(R.drawable.nav_control02_left);
			iv_nojiang.setImageResource(R.drawable.nav_control02_right);
			break;
			
		case R.id.iv_nojiang:
			getData2();
			iv_jiang.setImageResource(R.drawable.nav_control01_left);
			iv_nojiang.setImageResource(R.drawable.nav_control01_right);
			break;
		default:
			break;
		}
	}
}
