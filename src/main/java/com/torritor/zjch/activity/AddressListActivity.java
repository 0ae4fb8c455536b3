/*
 * Lists the user's saved contact addresses and lets them open one for editing or start adding a
 * new one. initView creates mData and the adapter that shows it during onCreate. Every onResume
 * then calls refreshData, which empties mData and sends request 0 through the inherited
 * getWithHeader. onTaskFinish receives the reply, turns each JSON entry into an Address appended
 * to mData, and refreshes the adapter. Because mData is created in initView, onCreate has to run
 * before the first refreshData, and the activity lifecycle ensures that it does.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends AsyncTaskActivity {
	private ImageView iv_back;
	private ImageView iv_add;
	private TextView tv_title;
	private String address_url = "http://203.0.113.10:9080/zhengjingchouhuo/"
			+ "contactAddress/getContactAddresses";
	private ListView xlv;
	private List<Address> mData;
	private AddressAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresslist);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means an address added or edited in the screens this activity
		// starts appears when the user comes back.
		refreshData();
	}

	private void refreshData() {
		// Emptying first keeps the previous load's rows from being duplicated, because the
		// response handler only appends.
		mData.clear();
		int page = 1;
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Only page 1, with up to 25 entries, is requested, and nothing here asks for later pages.
		paramMap.put("page", page);
		paramMap.put("limit", 25);
		paramMap.put("param", "");
		getWithHeader(0, paramMap, address_url);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.title_left_btn);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setImageResource(R.drawable.bt_back);
		iv_back.setOnClickListener(this);

		iv_add = (ImageView) findViewById(R.id.iv_right_btn);
		iv_add.setVisibility(View.VISIBLE);
		iv_add.setImageResource(R.drawable.bt_add);
		iv_add.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_title.setText(R.string.usertext6);
		tv_title.setVisibility(View.VISIBLE);

		xlv = (ListView) findViewById(R.id.lv_address);
		mData = new ArrayList<Address>();
		adapter = new AddressAdapter(this, mData);
		xlv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(AddressListActivity.this,
						EditAddressActivity.class);
				// arg2 is the tapped row's position and indexes mData directly, because the
				// adapter shows that same list. The cast needs Address to be Serializable so it
				// can travel as an Intent extra.
				intent.putExtra("data", (Serializable) mData.get(arg2));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.iv_right_btn:
			startActivity(new Intent(AddressListActivity.this,
					NewAddressActivity.class));
			break;
		}
	}

	@Override
	public void onTaskFinish(int requestCode, int resultCode, Intent data,
			Object extraData) {
		// The progress bar is hidden for every finished task, whether it succeeded or not.
		hideProgressBar();
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
			if (requestCode == 0) {
				final String result = data.getStringExtra("Content");
				System.out.println("result : " + result);
				try {
					JSONObject root = new JSONObject(result);
					// getBoolean throws when success is absent, which lands in the catch and
					// leaves the list empty.
					boolean status = root.getBoolean("success");
					if (status) {
						JSONArray array = root.optJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							Address goods = new Address();
							goods.setAddress(obj.optString("address"));
							goods.setCity(obj.optString("city"));
							goods.setDistrict(obj.optString("district"));
							// optLong yields 0 when contactAddressId is missing.
							goods.setId(obj.optLong("contactAddressId"));
							goods.setName(obj.optString("contact"));
							goods.setProvice(obj.optString("province"));
							goods.setTel(obj.optString("contactPhone"));
							mData.add(goods);
						}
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
			}
		}
	}
}
