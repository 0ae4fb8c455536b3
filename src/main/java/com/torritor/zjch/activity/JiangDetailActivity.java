/*
 * Shows one Goods item taken from the "data" extra: its image, name, price, up to six tag lines
 * parsed from a JSON string, participant and winner counts, favourite state and a list of draw
 * records. Each onResume requests the record list and the detail, plus the ticket count for a
 * logged-in user, and each request carries its own request code. parseData routes each response by
 * that code and applies UI changes through runOnUiThread. The data object is the state shared by
 * click handling, requests and responses: favourite clicks choose add or delete from its flag, and
 * the responses rewrite it. The static instance field lets other screens reach the most recently
 * created detail screen.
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

public class JiangDetailActivity extends AsyncTaskActivity {
	private TextView tvTitle,tv_name,tv_price2_detail,
	tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv_zhijie,tvMore,
	tvBuy,tv_count,tv_chou;
	private ImageView back_btn,iv,iv_collect;

	
	/**
	 * Item from the intent; every request reads its id, and responses 17, 18 and 25 update its
	 * fields.
	 */
	private Goods data;
	private String add_collect_url="http://203.0.113.10:9080/zhengjingchouhuo/clientUser/addProductFavorite";
	private String delete_collect_url="http://203.0.113.10:9080/zhengjingchouhuo/clientUser/deleteProductFavorite";
	private String get_detail_url="http://203.0.113.10:9080/zhengjingchouhuo/product/getProduct";
	private String get_record_url="http://203.0.113.10:9080/zhengjingchouhuo/product/getLuckyDrawLogs";
	private String refresh_url="http://203.0.113.10:9080/zhengjingchouhuo/clientUser/getLotteryCount";
	/**
	 * Backs the adapter; getRecord empties it and response 13 appends to it.
	 */
	private List<User> mData;
	private JiangRecordAdapter adapter;
	private ListView lv;
	
	/**
	 * Assigned at the end of onCreate; LijichouActivity calls finish3 through it.
	 */
	public static JiangDetailActivity instance; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiangdetail);
		MyApplication.getInstance().addActivity(this);
		// initView dereferences data at once, so the extra must be present.
		data=(Goods) getIntent().getSerializableExtra("data");
		initView();
		instance=this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so mData and adapter exist before getRecord clears them;
		// returning from a draw screen reloads the records and counts.
		getRecord();
		getData();
		
		// The ticket count is requested only when needLogin2 returns false.
		if (!needLogin2()) {
			refreshCount2();
		}
	}
	

	public void refreshCount2() {
		// The request is issued from the UI thread whichever thread calls this; its reply reaches
		// parseData under code 44.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				getWithHeader(44,paramMap, refresh_url);
			}
		});
	}
	
	private void getRecord() {
		// Response 13 appends, so the list is emptied first to keep a second resume from
		// duplicating the previous records.
		mData.clear();
		adapter.notifyDataSetChanged();
		HashMap<String, Object> paramMap=new HashMap<String, Object>();
		paramMap.put("productId", data.getId());
		get(13, paramMap, get_record_url);
	}

	private void getData() {
		HashMap<String, Object> paramMap=new HashMap<String, Object>();
		paramMap.put("productId", data.getId());
		// The username is sent only when a non-empty one is stored; otherwise the detail is
		// requested with the product id alone.
		if (!MyApplication.getSharedUserInfo().getString("username", "").equals("")) {
			paramMap.put("username", MyApplication.getSharedUserInfo().getString("username", ""));
		}
		get(25, paramMap, get_detail_url);
	}

	private void initView() {
		tvTitle=(TextView) findViewById(R.id.title_tv);
		back_btn=(ImageView) findViewById(R.id.title_left_btn);
		tvTitle.setText(R.string.jiangdetail);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		tv_zhijie=(TextView) findViewById(R.id.tv_zhijiebuy);
		tv_zhijie.setOnClickListener(this);
		tvMore=(TextView) findViewById(R.id.tv_more);
		tvMore.setOnClickListener(this);
		tvBuy=(TextView) findViewById(R.id.tv_buy);
		tvBuy.setOnClickListener(this);
		tv_chou=(TextView) findViewById(R.id.tv_chou);
		tv_count=(TextView) findViewById(R.id.tv_count);
		tv_chou.setOnClickListener(this);
		iv=(ImageView) findViewById(R.id.iv);
		Imageloader.loadImage(data.getUrl(), this, iv);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_name.setText(data.getName());
		iv_collect=(ImageView) findViewById(R.id.iv_collect);
		if (data.isFavor()) {
			iv_collect.setImageResource(R.drawable.icon_collection_pressed);
		}else {
			iv_collect.setImageResource(R.drawable.icon_collection_normal);
		}
		iv_collect.setOnClickListener(this);
		tv1=(TextView) findViewById(R.id.tv1);
		tv2=(TextView) findViewById(R.id.tv2);
		tv3=(TextView) findViewById(R.id.tv3);
		tv4=(TextView) findViewById(R.id.tv4);
		tv5=(TextView) findViewById(R.id.tv5);
		tv6=(TextView) findViewById(R.id.tv6);
		tv7=(TextView) findViewById(R.id.tv7);
		tv8=(TextView) findViewById(R.id.tv8);
		tv_price2_detail=(TextView) findViewById(R.id.tv_price2_detail);
		tv_price2_detail.setText(data.getPrice());
		// The tag lines are blanked first so slots that a short tag array does not fill stay
		// empty; tv4 and tv8 are skipped because they show counts.
		tv1.setText("");tv2.setText("");
		tv3.setText("");tv5.setText("");
		tv6.setText("");tv7.setText("");
		// 解析JSON
		if (data.getTags() != null) {

			// Single quotes become double quotes before parsing, e.g.
			// [{'label':'Size','value':'L'}] yields one object whose label and value fill tv1 as
			// Size：L.
			String newtags = data.getTags().replace("'", "\"");

			JSONArray tag = null;
			// On a parse failure tag stays null, the loop body never runs and all tag lines stay
			// blank.
			try {
				tag = new JSONArray(newtags);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			for (int i = 0; tag != null && i < tag.length(); i++) {
				JSONObject obj = tag.optJSONObject(i);
				String lab = obj.optString("label");
				String value = obj.optString("value");
				// Entries 0 to 2 fill tv1 to tv3 and entries 3 to 5 fill tv5 to tv7; entries from
				// index 6 on are ignored.
				if (i == 0) {
					tv1.setText(lab + "：" + value);
					
				} else if (i == 1) {
					tv2.setText(lab + "：" + value);
					
				} else if (i == 2) {
					tv3.setText(lab + "：" + value);
				} else if (i == 3) {
					tv5.setText(lab + "：" + value);
				} else if (i == 4) {
					tv6.setText(lab +"："+ value);
				} else if (i == 5) {
					tv7.setText(lab + "：" + value);
				}

			}
		}
		// These counts come from the intent and are replaced when response 25 arrives.
		tv4.setText("已参与人数："+data.getAttendCount());
		tv8.setText("已中奖人数："+data.getChouCount());
		// The list and adapter are created here, before onResume first calls getRecord.
		mData=new ArrayList<User>();
		adapter=new JiangRecordAdapter(this, mData);
		lv=(ListView) findViewById(R.id.lv_record);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_more:
			intent=new Intent(this, PicDetailActivity.class);
			intent.putExtra("data", data);
			startActivity(intent);
			break;
		case R.id.iv_collect:
			// The request is chosen from the current favourite flag; the icon and flag change only
			// when response 17 or 18 arrives.
			if (!needLogin()) {
				if (data.isFavor()) {
					HashMap<String, Object> paramMap=new HashMap<String, Object>();
					paramMap.put("productId", data.getId());
					postWithHeader(18, paramMap, delete_collect_url);
				}else {
					HashMap<String, Object> paramMap=new HashMap<String, Object>();
					paramMap.put("productId", data.getId());
					postWithHeader(17, paramMap, add_collect_url);
				}
			}
			break;
		case R.id.tv_zhijiebuy:
			if (!needLogin()) {
				intent=new Intent(this, TuhaoActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
			break;
		case R.id.tv_chou:
			if (!needLogin()) {
				intent=new Intent(this, LijichouActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
			break;
		case R.id.tv_buy:
			if (!needLogin()) {
				// Opens the ticket screen without passing the item.
				intent=new Intent(this, MyTicketActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	@Override
	public void parseData(int requestCode, JSONObject jo) {
		// Codes 17 and 18 do not inspect jo; any response under those codes is treated as success.
		if (requestCode==18) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					data.setFavor(false);
					showToast("已取消收藏");
					iv_collect.setImageResource(R.drawable.icon_collection_normal);
				}
			});
		}else if (requestCode==17) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					data.setFavor(true);
					showToast("已收藏");
					iv_collect.setImageResource(R.drawable.icon_collection_pressed);
				}
			});
		}else if (requestCode == 25) {
			// Response 25 updates favour, winner and participant counts on data before the UI
			// thread redraws the icon and both count lines from it.
			data.setFavor(jo.optJSONObject("data").optBoolean(
					"inFavorite"));
			data.setChouCount(jo.optJSONObject("data").optInt("winnerNumber"));
			data.setAttendCount(jo.optJSONObject("data").optInt("joinNumber"));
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
					tv4.setText("已参与人数："+data.getAttendCount());
					tv8.setText("已中奖人数："+data.getChouCount());
				}
			});
		}else if (requestCode==13) {
			// Each record becomes a User with name, time and avatar url, appended to mData before
			// the adapter is refreshed on the UI thread.
			JSONArray array=jo.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject oo=array.optJSONObject(i);
				User user=new User();
				user.setName(oo.optString("username"));
				user.setTime(oo.optString("creationTimeStr"));
				user.setUrl(oo.optString("avatarUrl"));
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
			// The ticket count is shown and also stored in MyApplication.count, where other
			// screens can read it.
			final int count = jo.optInt("data");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_count.setText("奖券数量:" + count+"张");
					MyApplication.count = count;
				}
			});
		}
	}

}
