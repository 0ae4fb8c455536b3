/*
 * Shows the user's saved contact addresses so one can be attached to an order, then closes once
 * the server accepts the choice. onResume loads the list with request code 0, and onTaskFinish
 * parses the reply into mData, the same list the adapter shows. Tapping a row posts that address
 * id with the order code as request code 1. onTaskFinish tells the two replies apart by request
 * code. On success it shows a toast and finishes; on failure it shows the server's error text.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.android.tasks.TaskManager;
import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.zjch.R;
import com.torritor.zjch.adapter.AddressAdapter;
import com.torritor.zjch.model.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressActivity2 extends AsyncTaskActivity {
	private AddressAdapter adapter;
	private ListView xlv;
	private ImageView iv_back,iv_add;
	private TextView tv_title;
	private List<Address> mData;
	private String address_url = "http://203.0.113.10:9080/zhengjingchouhuo/"
			+ "contactAddress/getContactAddresses";
	
	/**
	 * Order code read from the launching intent's "orderCode" extra; it is sent with whichever
	 * address is tapped.
	 */
	private String orderCode;
	private String bangding_address_url = "http://203.0.113.10:9080/zhengjingchouhuo/"
			+ "/pay/updateOrderAddress";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresslist);
		orderCode=getIntent().getStringExtra("orderCode");
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume covers the first display after onCreate and any return from
		// NewAddressActivity, so a newly added address appears.
		refreshData();
	}
	private void refreshData(){
		// Cleared before the request so the reply replaces the old rows instead of appending to
		// them; mData exists here because onCreate ran initView first.
		mData.clear();
		// Only page 1 with at most 25 entries is requested; no later pages are fetched.
		int page=1;
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("page", page);
		paramMap.put("limit", 25);
		paramMap.put("param", "");
		getWithHeader(0, paramMap, address_url);
	}
	private void initView(){
		iv_back=(ImageView)findViewById(R.id.title_left_btn);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setImageResource(R.drawable.bt_back);
		iv_back.setOnClickListener(this);
		
		iv_add=(ImageView)findViewById(R.id.iv_right_btn);
		iv_add.setVisibility(View.VISIBLE);
		iv_add.setImageResource(R.drawable.bt_add);
		iv_add.setOnClickListener(this);
		
		tv_title=(TextView)findViewById(R.id.title_tv);
		tv_title.setText(R.string.usertext8);
		tv_title.setVisibility(View.VISIBLE);
		
		xlv=(ListView)findViewById(R.id.lv_address);
		
		// The adapter is built on this same list instance, so rows added while parsing are what it
		// shows after notifyDataSetChanged.
		mData=new ArrayList<Address>();
		adapter=new AddressAdapter(this, mData);
		xlv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				// arg2 is the tapped position, used directly as an index into mData.
				paramMap.put("contactAddressId", mData.get(arg2).getId());
				paramMap.put("orderCode", orderCode);
				// Request code 1 sends the reply to the second branch of onTaskFinish.
				postWithHeader(1, paramMap, bangding_address_url);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.finish();
			break;
		case R.id.iv_right_btn:
			startActivity(new Intent(this, NewAddressActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onTaskFinish(int requestCode, int resultCode, Intent data,
			Object extraData) {
		// The progress bar is hidden for every finished task, including failed ones, before the
		// result code is checked.
		hideProgressBar();
		// Replies whose result code is not OK are dropped without any message.
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
			if (requestCode == 0) {
				String result = data.getStringExtra("Content");
				System.out.println("result : " + result);
				try {
					JSONObject root = new JSONObject(result);
					// getBoolean throws JSONException if "success" is missing; the catch below
					// only logs it, so the list stays as it was.
					boolean status = root.getBoolean("success");
					if (status) {
						JSONArray array = root.optJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							Address goods = new Address();
							goods.setAddress(obj.optString("address"));
							goods.setCity(obj.optString("city"));
							goods.setDistrict(obj.optString("district"));
							// This id is the value later posted as contactAddressId when the row
							// is tapped.
							goods.setId(obj.optLong("contactAddressId"));
							goods.setName(obj.optString("contact"));
							goods.setProvice(obj.optString("province"));
							goods.setTel(obj.optString("contactPhone"));
							mData.add(goods);
						}
						// The adapter refresh is posted with runOnUiThread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								adapter.setData(mData);
								adapter.notifyDataSetChanged();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(requestCode==1){
				String result = data.getStringExtra("Content");
				System.out.println("result : " + result);
				try {
					JSONObject root = new JSONObject(result);
					boolean status = root.getBoolean("success");
					// On success the screen closes back to its caller; otherwise the server's
					// "error_description" is shown and the user can pick again.
					if (status) {
						showToast("收货地址设置成功\n可在我的奖品页面查看订单");
						finish();
					}else{
						showToast(root.optString("error_description"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
