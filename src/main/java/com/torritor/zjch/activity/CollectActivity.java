/*
 * Lists the user's favorite products in a swipe list whose rows reveal a right-side action that
 * removes a favorite. onResume loads the list when MyApplication.isShowLogin is set and
 * needLogin() returns false. getData sends request 0, and onTaskFinish turns each entry's nested
 * "productResponse" into a Goods in the shared mData list. The row action posts request 18, and an
 * OK reply shows a toast and reloads. Tapping a row opens JiangDetailActivity with that Goods.
 * Pressing back twice within two seconds ends the process.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritor.android.tasks.TaskManager;
import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.SwipeListView;
import com.torritor.zjch.R;
import com.torritor.zjch.adapter.CollectAdapter;
import com.torritor.zjch.model.Goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends AsyncTaskActivity{
	private CollectAdapter adapter;
	private SwipeListView lv_collect;
	private List<Goods> mData;
	private ImageView iv_left;
	private TextView tv_title;
	private String get_products_url = "http://203.0.113.10:9080/zhengjingchouhuo/"
			+ "clientUser/getProductFavorites";
	private String delete_collect_url = "http://203.0.113.10:9080/zhengjingchouhuo/"
			+ "clientUser/deleteProductFavorite";
	/**
	 * Millisecond time of the last back press that showed the exit toast, as in the double-press
	 * check in onKeyDown.
	 */
	private long firstTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Loading needs both the shared flag and a logged-in state; the flag is set back to true
		// afterwards, so a later resume loads again unless the flag is cleared before it.
		if(MyApplication.isShowLogin){
			// 需要处理没有登录情况
			if (!needLogin()) {
				getData();
			}
		}
		MyApplication.isShowLogin=true;
	}
	private void getData(){           
		// Cleared before sending and cleared again when a successful reply is parsed.
		mData.clear();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("page", 1);
		paramMap.put("limit", 100);
		paramMap.put("param", "");
		getWithHeader(0, paramMap, get_products_url);
	}
	@Override
	public void onTaskFinish(int requestCode, int resultCode, Intent data,
			Object extraData) {
		hideProgressBar();
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
			if (requestCode == 0) {
				String result = data.getStringExtra("Content");
				System.out.println("result : " + result);
				try {
					JSONObject root = new JSONObject(result);
					boolean status = root.getBoolean("success");
					if (status) {
						JSONArray array = root.optJSONArray("data");
						// Clearing right before filling means the list holds only this reply's
						// entries.
						mData.clear();
						for (int i = 0; i < array.length(); i++) {
							// Each favorite wraps its product fields inside "productResponse",
							// which is read here instead of the entry itself.
							JSONObject obj = array.optJSONObject(i)
									.optJSONObject("productResponse");
							Goods goods = new Goods();
							goods.setId(obj.optLong("productId"));
							goods.setCount(1);
							goods.setChouCount(obj.optInt("winnerNumber"));
							goods.setAttendCount(obj.optInt("joinNumber"));
							goods.setName(obj.optString("name"));
							// Origin is fixed text, not a field of the response.
							goods.setOrigin("第三方斯蒂芬");
							// Example: normalPrice "99" becomes the display price "¥99元".
							goods.setPrice("¥" + obj.optString("normalPrice") + "元");
							goods.setRecommend(obj.optBoolean("recommend"));
							goods.setUrl("http://203.0.113.10:9080/zhengjingchouhuo/photos/getPhoto?key="
									+ obj.optString("images"));
							goods.setDescription(obj.optString("description"));
							goods.setFavor(obj.optBoolean("inFavorite"));
							String tags=obj.optString("tags");
							goods.setTags(tags);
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
			} else if(requestCode==18){
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showToast("已取消收藏");
						// Reloading from the server rebuilds mData, so the removed row disappears
						// along with any other server-side changes.
						getData();
					}
				});
			}
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_title.setText(R.string.my_collect);

		tv_title.setVisibility(View.VISIBLE);

		iv_left = (ImageView) findViewById(R.id.title_left_btn);
		iv_left.setImageResource(R.drawable.nav_infor);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(this);
		
		lv_collect=(SwipeListView) findViewById(R.id.my_collect);
		lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=null;
				intent=new Intent(CollectActivity.this,JiangDetailActivity.class);
				// The Goods row is passed whole to the detail screen under "data", cast to
				// Serializable.
				intent.putExtra("data", (Serializable)mData.get(arg2));
				startActivity(intent);
				
			}
		});
		mData=new ArrayList<Goods>();
		// The adapter gets the SwipeListView's right-view width to lay out the swiped part of each
		// row.
		adapter=new CollectAdapter(this,mData,lv_collect.getRightViewWidth());
		adapter.setOnRightItemClickListener(new CollectAdapter.onRightItemClickListener() {
			
			@Override
			public void onRightItemClick(View v, int position) {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				// position indexes mData, and that row's product id is what the delete request
				// removes.
				paramMap.put("productId", mData.get(position).getId());
				postWithHeader(18, paramMap, delete_collect_url);
			}
		});
		lv_collect.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(CollectActivity.this, "再按一次退出程序", 0).show();
				firstTime = secondTime;
				ret = true;
			} else {
				System.exit(0);
			}
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}
	/**
	 * Only the left title button is handled; it opens NewsActivity when needLogin() returns false.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			if(!needLogin()){
				startActivity(new Intent(this,NewsActivity.class));
			}
			break;
		}
	}

}
