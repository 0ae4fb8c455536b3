/*
 * Two-level category browser: the left list holds top categories and the right list holds the
 * subcategories of the selected one. getData1 fetches top categories as request 39. Parsing that
 * reply marks the first entry selected and at once requests its children as request 40, so the
 * right list fills without a tap. Tapping a left row moves the selection and reloads the right
 * list. Tapping a right row opens SearchActivity for that subcategory. Pressing back twice within
 * two seconds ends the process.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.zjch.R;
import com.torritor.zjch.adapter.ClassAdapter1;
import com.torritor.zjch.adapter.ClassAdapter2;
import com.torritor.zjch.model.Classify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassActivity extends AsyncTaskActivity{
	private ListView lv_class1,lv_class2;
	private ClassAdapter1 adapter1;
	private ClassAdapter2 adapter2;
	
	private List<Classify> mData1,mData2;
	private TextView tv_title;
	private ImageView iv_right,iv_left;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press show the toast.
	 */
	private long firstTime = 0;
	private String get_class_url="http://203.0.113.10:9080/zhengjingchouhuo/productCategory/getProductCategorys";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class);
		initView();
		getData1();
	}
	
	private void getData1() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("param", "");
		paramMap.put("page", 1);
		// A single page of up to 100 categories is requested; there is no paging beyond it.
		paramMap.put("limit", 100);
		get(39, paramMap, get_class_url);

	}

	private void getData2(long pid) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("param", "");
		paramMap.put("page", 1);
		paramMap.put("limit", 100);
		// Same endpoint as getData1; the parentId and request code 40 are what separate the
		// subcategory query.
		paramMap.put("parentId", pid);
		get(40, paramMap, get_class_url);
	}

	@Override
	public void parseData(int requestCode, JSONObject response) {
		if (requestCode == 39) {
			JSONArray array = response.optJSONArray("data");
			// Cleared inside the parser, so each reply replaces the left list entirely.
			mData1.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				Classify classify = new Classify();

				classify.setId(obj.optLong("productCategoryId"));
				classify.setName(obj.optString("name"));
				// Only the first entry starts selected, and its children are requested right away;
				// an empty array requests no children and leaves the right list as it was.
				if (i == 0) {
					classify.setSelected(true);
					getData2(classify.getId());
				} else {
					classify.setSelected(false);
				}
				mData1.add(classify);
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter1.setData(mData1);
					adapter1.notifyDataSetChanged();
				}
			});
		} else if (requestCode == 40) {
			JSONArray array = response.optJSONArray("data");
			// The right list is likewise replaced, not appended to, on each subcategory reply.
			mData2.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				Classify classify = new Classify();

				classify.setId(obj.optLong("productCategoryId"));
				classify.setName(obj.optString("name"));
				mData2.add(classify);
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter2.setData(mData2);
					adapter2.notifyDataSetChanged();
				}
			});
		}
	}
	private void initView(){
		tv_title=(TextView)findViewById(R.id.title_tv);
		tv_title.setText(R.string.tab2);
		
		tv_title.setVisibility(View.VISIBLE);
		
		iv_right=(ImageView)findViewById(R.id.iv_right_btn);
		iv_right.setImageResource(R.drawable.nav_search);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setOnClickListener(this);
		
		iv_left=(ImageView)findViewById(R.id.title_left_btn);
		iv_left.setImageResource(R.drawable.nav_infor);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(this);
	
		lv_class1=(ListView)findViewById(R.id.lv_class1);
		lv_class2=(ListView)findViewById(R.id.lv_class2);
		mData1=new ArrayList<Classify>();
		mData2=new ArrayList<Classify>();
		adapter1=new ClassAdapter1(this,mData1);
		adapter2=new ClassAdapter2(this,mData2);
		lv_class1.setAdapter(adapter1);
		lv_class2.setAdapter(adapter2);
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		
		lv_class1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Every flag is cleared before the tapped row is set, so exactly one left row
				// stays selected.
				for(int i=0;i<mData1.size();i++){
					mData1.get(i).setSelected(false);
				}
				mData1.get(position).setSelected(true);
				adapter1.setData(mData1);
				adapter1.notifyDataSetChanged();
				
				// The right list is refreshed from the server for the tapped category; its old
				// rows stay until the reply arrives.
				getData2(mData1.get(position).getId());
			}
		});
		lv_class2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent=new Intent(ClassActivity.this,SearchActivity.class);
				// The subcategory id goes to SearchActivity as a long extra named
				// "secondCategoryId".
				intent.putExtra("secondCategoryId", mData2.get(position).getId());
				startActivity(intent);
			}
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// Example: firstTime 0, press at 10000 ms gives a gap above 2000, so the toast shows
			// and firstTime becomes 10000. A press at 11500 ms gives a gap of 1500, which is not
			// above 2000, so System.exit(0) runs.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(ClassActivity.this, "再按一次退出程序", 0).show();
				firstTime = secondTime;
				// Returning true consumes the first press, so the activity does not close on it.
				ret = true;
			} else {
				System.exit(0);
			}
			break;
		default:
			// Keys other than back go to the superclass's onKeyUp, and its result is returned.
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// NewsActivity opens only when needLogin() returns false.
			if(!needLogin()){
				startActivity(new Intent(ClassActivity.this, NewsActivity.class));
			}
			break;
		case R.id.iv_right_btn:
			startActivity(new Intent(ClassActivity.this,SearchActivity.class));
			break;
		default:
			break;
		}
	}

	
}
