/*
 * Lists the user's prize orders and lets the user confirm receipt. Each onResume asks for page 1
 * with a limit of 100 under code 0. parseData rebuilds the shared mData list from the reply,
 * turning each entry into a Record with an optional Address, a status number, tracking text and a
 * Goods item, then refreshes the adapter on the UI thread. shouhuo posts a receipt confirmation
 * for a Record under code 31, and that reply triggers the same reload. Pull-to-refresh and
 * load-more only stop their indicators.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.widget.XListView;
import com.torritor.zjch.R;
import com.torritor.zjch.adapter.Myjiangadapter;
import com.torritor.zjch.model.Address;
import com.torritor.zjch.model.Goods;
import com.torritor.zjch.model.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyjiangActivity extends AsyncTaskActivity {

	private ImageView iv_back;
	private TextView tv_title;
	private XListView xlv;
	private Myjiangadapter adapter;
	/**
	 * The same list object given to the adapter in initView; parseData clears and refills it in
	 * place.
	 */
	private List<Record> mData;
	private String get_products_url = "http://203.0.113.10:9080/zhengjingchouhuo/productOrder/getProductOrders";
	private String get_url = "http://203.0.113.10:9080/zhengjingchouhuo/productOrder/confirmProductOrder";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myjiang);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void getData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Only page 1 is ever requested, because load-more does nothing.
		paramMap.put("page", 1);
		paramMap.put("limit", 100);
		paramMap.put("param", "");
		getWithHeader(0, paramMap, get_products_url);
	}

	@Override
	public void parseData(int requestCode, JSONObject response) {
		if (requestCode == 0) {
			try {
				// getBoolean throws when "success" is absent. A false value leaves the list as it
				// was.
				boolean status = response.getBoolean("success");
				if (status) {
					JSONArray array = response.optJSONArray("data");
					mData.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						Record record = new Record();
						// A JSON null comes back from optString as the text "null" and is skipped.
						// A missing key gives "", which passes and creates an address with empty
						// text.
						if (obj.optString("receiverAddress") != null
								&& !obj.optString("receiverAddress").equals(
										"null")) {// 有收获地址
							Address add = new Address();
							// Only the street text, receiver and phone come from the reply. City,
							// district and province are blank and the id is 0.
							add.setAddress(obj.optString("receiverAddress"));
							add.setCity("");
							add.setDistrict("");
							add.setId(0L);
							add.setName(obj.optString("receiver"));
							add.setProvice("");
							add.setTel(obj.optString("receiverPhone"));

							record.setAddress(add);
						}
						record.setDate(obj.optString("creationTime"));
						// SHIPPED maps to 2, FINISH to 3, and any other value, including a missing
						// one, to 1.
						if (obj.optString("status").equals("SHIPPED")) {
							record.setStatus(2);
						} else if (obj.optString("status").equals("FINISH")) {
							record.setStatus(3);
						} else {
							record.setStatus(1);
						}
						record.setBuy(obj.optBoolean("buy"));
						// Tracking text is built only when awb is non-empty and not "null". For
						// example, company "X" and awb "123" give "X  123" with two spaces;
						// otherwise the text is empty.
						if(obj.optString("awb")!=null&&!obj.optString("awb").equals("")&&!obj.optString("awb").equals("null")){
							record.setPostCode(obj.optString("logisticsCompany")+"  "+obj.optString("awb"));
						}else{
							record.setPostCode("");
						}
						
						record.setId(obj.optLong("productOrderId"));
						Goods goods = new Goods();
						goods.setId(obj.optLong("productId"));
						goods.setCount(obj.optInt("productAmount"));
						goods.setName(obj.optString("productName"));
						// Origin and price are fixed text for every item, not read from the reply.
						goods.setOrigin("第三方斯蒂芬");
						goods.setPrice("￥7892元");
						goods.setRecommend(false);
						// The image URL is the photo endpoint with the raw "images" value appended
						// as the key parameter.
						goods.setUrl("http://203.0.113.10:9080/zhengjingchouhuo/photos/getPhoto?key="
								+ obj.optString("images"));
						record.setCode(obj.optString("code"));
						record.setGoods(goods);
						mData.add(record);
					}
					// Hands the refilled list to the adapter on the UI thread.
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
		} else if (requestCode == 31) {// 收货成功
			getData();
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.title_left_btn);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setImageResource(R.drawable.bt_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_title.setText(R.string.usertext5);
		tv_title.setVisibility(View.VISIBLE);
		xlv = (XListView) findViewById(R.id.lv_goods);

		mData = new ArrayList<Record>();
		adapter = new Myjiangadapter(this, mData);
		xlv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		xlv.showFooter(false);
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		xlv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh does not reload the list; it only ends the indicator.
				xlv.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				xlv.stopLoadMore();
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
			startActivity(new Intent(this, NewAddressActivity.class));
			break;// 新建收货地址
		default:
			break;
		}
	}

	/**
	 * 收货
	 */
	public void shouhuo(Record record) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Sends the record's buy flag and its single order id under "ids".
		paramMap.put("buy", record.isBuy());
		paramMap.put("ids", record.getId());
		postWithHeader(31, paramMap, get_url);
	}
}
