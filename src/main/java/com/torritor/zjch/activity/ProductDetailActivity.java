/*
 * Shows one product's details, a list of draw log entries and the signed-in user's ticket count,
 * and offers buying, drawing, picture detail and favorite actions. onResume sends up to three
 * requests through the inherited helpers: 13 for the draw log, 25 for the product, and 44 for the
 * ticket count when needLogin2 returns false. Replies arrive in parseData, which branches on the
 * request code. Branch 25 builds the Goods held in data, and the buttons that pass or use data
 * ignore taps until it exists. Favorite toggles use request 17 to add and 18 to remove, and each
 * reply updates data and the icon.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.Imageloader;
import com.torritor.zjch.R;
import com.torritor.zjch.adapter.JiangRecordAdapter;
import com.torritor.zjch.model.Goods;
import com.torritor.zjch.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends AsyncTaskActivity {
	private TextView tvTitle;
	private ImageView back_btn;
	private TextView tvBuy;
	private TextView tvMore;
	private ImageView iv_collect;
	private TextView tv_name;
	private TextView tv_price2_detail;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	private TextView tv7;
	private TextView tv8;
	private Goods data;
	/**
	 * Product id taken from the id extra and sent as productId in both the record and detail
	 * requests.
	 */
	private String id;
	private String add_collect_url = "http://203.0.113.10:9080/zhengjingchouhuo/"
			+ "clientUser/addProductFavorite";
	private String delete_collect_url = "http://203.0.113.10:9080/zhengjingchouhuo/"
			+ "clientUser/deleteProductFavorite";
	private String get_detail_url = "http://203.0.113.10:9080/zhengjingchouhuo/"
			+ "product/getProduct";
	private String get_record_url = "http://203.0.113.10:9080/zhengjingchouhuo/"
			+ "product/getLuckyDrawLogs";
	private ListView lv;
	private List<User> mData;
	private JiangRecordAdapter adapter;
	private TextView tv_zhijie;
	private TextView tv_chou;
	private ImageView iv;
	/**
	 * Static handle to the most recently created instance, set at the end of onCreate.
	 */
	public static ProductDetailActivity instance;
	private String refresh_url = "http://203.0.113.10:9080/zhengjingchouhuo/"
			+ "clientUser/getLotteryCount";
	private TextView tv_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiangdetail);
		MyApplication.getInstance().addActivity(this);
		id = getIntent().getStringExtra("id");
		initView();
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		getRecord();
		getData();
		// The ticket count is fetched only when needLogin2 returns false.
		if (!needLogin2()) {
			refreshCount2();
		}
	}

	/** 更新奖券数量 **/
	public void refreshCount2() {
		// Because this method is public, it can be called from outside the activity. runOnUiThread
		// makes the request start on the UI thread no matter which thread calls it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				// Request 44 sends no parameters and is answered in the last branch of parseData.
				getWithHeader(44, paramMap, refresh_url);
			}
		});
	}

	private void getRecord() {
		// Cleared and redrawn before the request because the code 13 branch only appends entries.
		mData.clear();
		adapter.notifyDataSetChanged();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("productId", id);
		get(13, paramMap, get_record_url);
	}

	private void getData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("productId", id);
		// username is added only when a non-empty one is stored, so a signed-out user requests the
		// detail without it.
		if (!MyApplication.getSharedUserInfo().getString("username","").equals("")) {
			paramMap.put("username", MyApplication.getSharedUserInfo()
					.getString("username", ""));
		}
		get(25, paramMap, get_detail_url);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		back_btn = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle.setText(R.string.jiangdetail);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);

		tv_zhijie = (TextView) findViewById(R.id.tv_zhijiebuy);
		tv_zhijie.setOnClickListener(this);

		tvMore = (TextView) findViewById(R.id.tv_more);
		tvMore.setOnClickListener(this);

		tvBuy = (TextView) findViewById(R.id.tv_buy);
		tvBuy.setOnClickListener(this);

		tv_chou = (TextView) findViewById(R.id.tv_chou);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_chou.setOnClickListener(this);

		iv = (ImageView) findViewById(R.id.iv);
		tv_name = (TextView) findViewById(R.id.tv_name);

		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		iv_collect.setOnClickListener(this);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		tv7 = (TextView) findViewById(R.id.tv7);
		tv8 = (TextView) findViewById(R.id.tv8);
		tv_price2_detail = (TextView) findViewById(R.id.tv_price2_detail);

		// The tag slots start blank, and the code 25 branch fills up to six of them. tv4 and tv8
		// are left for the participant and winner counts.
		tv1.setText("");
		tv2.setText("");
		tv3.setText("");
		tv5.setText("");
		tv6.setText("");
		tv7.setText("");

		mData = new ArrayList<User>();
		adapter = new JiangRecordAdapter(this, mData);
		lv = (ListView) findViewById(R.id.lv_record);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_more:
			// Tapping before the code 25 reply has set data does nothing.
			if (data != null) {
				Intent in = new Intent(ProductDetailActivity.this,
						PicDetailActivity.class);
				in.putExtra("data", data);
				startActivity(in);
			}
			break;
		case R.id.iv_collect:
			// isFavor decides the direction: a product already favorited sends request 18 to
			// remove it, otherwise request 17 adds it. Either way, needLogin must return false
			// first.
			if (data != null && !needLogin()) {
				if (data.isFavor()) {
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("productId", data.getId());
					postWithHeader(18, paramMap, delete_collect_url);
				} else {
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("productId", data.getId());
					postWithHeader(17, paramMap, add_collect_url);
				}
			}
			break;
		case R.id.tv_zhijiebuy:
			if (data != null && !needLogin()) {
				Intent intent = new Intent(this, TuhaoActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
			break;
		case R.id.tv_chou:
			if (data != null && !needLogin()) {
				Intent intent = new Intent(this, LijichouActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
			break;
		case R.id.tv_buy:
			// This button needs no product data, only a false needLogin.
			if (!needLogin()) {
				startActivity(new Intent(ProductDetailActivity.this,
						MyTicketActivity.class));
			}
			break;

		}
	}

	@Override
	public void parseData(int requestCode, JSONObject response) {
		// The 17 and 18 branches flip the cached favor flag and swap the icon without reading
		// response.
		if (requestCode == 18) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					data.setFavor(false);
					showToast("已取消收藏");
					iv_collect
							.setImageResource(R.drawable.icon_collection_normal);
				}
			});
		} else if (requestCode == 17) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					data.setFavor(true);
					showToast("已收藏");
					iv_collect
							.setImageResource(R.drawable.icon_collection_pressed);
				}
			});
		} else if (requestCode == 25) {
			// Each detail reply replaces data with a new Goods, so the favor flag is read again
			// from inFavorite rather than kept from an earlier toggle.
			data = new Goods();
			data.setId(response.optJSONObject("data").optLong("productId"));
			data.setCount(0);
			data.setChouCount(response.optJSONObject("data").optInt(
					"winnerNumber"));
			data.setAttendCount(response.optJSONObject("data").optInt(
					"joinNumber"));
			data.setName(response.optJSONObject("data").optString("name"));
			data.setOrigin("第三方斯蒂芬");
			// The price is wrapped in currency text; for example, a normalPrice of 99 becomes
			// ¥99元.
			data.setPrice("¥"
					+ response.optJSONObject("data").optString("normalPrice")
					+ "元");
			data.setRecommend(response.optJSONObject("data").optBoolean(
					"recommend"));
			// The images value is appended as the key query parameter of the photo endpoint.
			data.setUrl("http://203.0.113.10:9080/zhengjingchouhuo/photos/getPhoto?key="
					+ response.optJSONObject("data").optString("images"));
			data.setDescription(response.optJSONObject("data").optString(
					"description"));
			data.setFavor(response.optJSONObject("data").optBoolean(
					"inFavorite"));
			String tags = response.optJSONObject("data").optString("tags");
			data.setTags(tags);
			data.setFavor(response.optJSONObject("data").optBoolean(
					"inFavorite"));
			data.setChouCount(response.optJSONObject("data").optInt(
					"winnerNumber"));
			data.setAttendCount(response.optJSONObject("data").optInt(
					"joinNumber"));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (data.isFavor()) {
						iv_collect
								.setImageResource(R.drawable.icon_collection_pressed);
					} else {
						iv_collect
								.setImageResource(R.drawable.icon_collection_normal);
					}
					// tv4 and tv8 show the joinNumber and winnerNumber values stored above.
					tv4.setText("已参与人数：" + data.getAttendCount());
					tv8.setText("已中奖人数：" + data.getChouCount());
					tv_name.setText(data.getName());
					// Imageloader.loadImage fills iv from the photo URL built in the detail
					// branch.
					Imageloader.loadImage(data.getUrl(), ProductDetailActivity.this,
							iv);
					tv_price2_detail.setText(data.getPrice());
					if (data.isFavor()) {
						iv_collect
								.setImageResource(R.drawable.icon_collection_pressed);
					} else {
						iv_collect
								.setImageResource(R.drawable.icon_collection_normal);
					}
					if (data.getTags() != null) {
						// Single quotes are swapped for double quotes so JSONArray can parse the
						// tags; for example, [{'label':'Size','value':'L'}] becomes valid JSON. If
						// parsing fails, tag stays null and the loop below never runs.
						String newtags = data.getTags().replace("'", "\"");
						JSONArray tag = null;
						try {
							tag = new JSONArray(newtags);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Tag i goes to tv1, tv2, tv3, tv5, tv6 and tv7 in that order. For
						// example, a third tag with label Size and value L makes tv3 read Size：L,
						// and any tag after the sixth is dropped.
						for (int i = 0; tag != null && i < tag.length(); i++) {
							JSONObject obj = tag.optJSONObject(i);
							String lab = obj.optString("label");
							String value = obj.optString("value");
							if (i == 0) {
								tv1.setText(lab + "：" + value);
							} else if (i == 1) {
								tv2.setText(lab + "：" + value);
							} else if (i == 2) {
								tv3.setText(lab + "：" + value);
							} else if (i == 3) {
								tv5.setText(lab + "：" + value);
							} else if (i == 4) {
								tv6.setText(lab + "：" + value);
							} else if (i == 5) {
								tv7.setText(lab + "：" + value);
							}
						}
					}
				}
			});
		} else if (requestCode == 13) {
			JSONArray array = response.optJSONArray("data");
			// Entries are appended to mData, which getRecord cleared before sending request 13.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				User user = new User();
				user.setName(obj.optString("username"));
				user.setTime(obj.optString("creationTimeStr"));
				user.setUrl(obj.optString("avatarUrl"));
				mData.add(user);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.setData(mData);
					adapter.notifyDataSetChanged();
				}
			});
		} else if (requestCode == 44) {
			// The data field is read as an int, and optInt gives 0 if it is absent or not numeric.
			final int count = response.optInt("data");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_count.setText("奖券数量:" + count + "张");
					// The count is also stored in the static MyApplication.count, where code
					// outside this activity can read it.
					MyApplication.count = count;
				}
			});
		}
	}

}
