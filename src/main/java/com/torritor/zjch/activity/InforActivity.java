/*
 * Shows information articles grouped by category. onCreate works out a tab width and asks for the
 * category list. parseData then fills mData, marks the first category as selected and, on the UI
 * thread, builds one tab per category in the horizontal strip before it requests that category's
 * articles. Tab clicks and grid clicks follow the same steps: recolour the old and new tab text,
 * move the Classify selected flags, scroll the strip and reload mData2 for the chosen category.
 * Tapping an article opens it in InforWebActivity.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.util.Utils;
import com.torritor.newproject.widget.XListView;
import com.torritor.zjch.R;
import com.torritor.zjch.adapter.GvAdapter;
import com.torritor.zjch.adapter.InforAdapter;
import com.torritor.zjch.model.Classify;
import com.torritor.zjch.model.Infor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InforActivity extends AsyncTaskActivity {

	private LinearLayout mLinearLayout;
	private RelativeLayout rl2;
	private HorizontalScrollView mHorizontalScrollView;
	private ImageView iv_left, iv1, iv2;
	private TextView tv_title;
	private XListView xlv;
	private List<Infor> mData2;
	private InforAdapter adapter2;
	private GridView gv;
	private GvAdapter adapter;
	private List<Classify> mData;
	private List<TextView> mText;
	private int mScreenWidth, item_width;
	/**
	 * Index of the selected category; mData and mText are filled in the same order, so one index
	 * addresses both lists.
	 */
	private int currentFragmentIndex;
	private String get_url1 = "http://203.0.113.10:9080/zhengjingchouhuo/informationCategory/getInformationCategorys",
			get_url2 = "http://203.0.113.10:9080/zhengjingchouhuo/information/getInformations";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// Four tabs share the screen width minus 50 dp; for example, a 1080 px screen where
		// dip2px(this, 50) gives 150 yields (1080 - 150) / 4 = 232 px per tab.
		item_width = (mScreenWidth - Utils.dip2px(this, 50)) / 4;
		initView();
		// Runs after initView because initView creates mData, which getData1 clears.
		getData1();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Asks for up to 100 categories on page 1; request code 39 sends the reply to the first branch
	 * of parseData.
	 */
	private void getData1() {
		// Cleared first so a new reply does not append to the old categories.
		mData.clear();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("param", "");
		paramMap.put("page", 1);
		paramMap.put("limit", 100);
		get(39, paramMap, get_url1);
	}

	/**
	 * Asks for up to 100 articles of the given category; request code 40 sends the reply to the
	 * second branch of parseData, and clearing mData2 first drops the previous category's
	 * articles.
	 */
	private void getData2(long id) {
		mData2.clear();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("param", "");
		paramMap.put("page", 1);
		paramMap.put("categoryId", id);
		paramMap.put("limit", 100);
		get(40, paramMap, get_url2);
	}

	@Override
	public void parseData(int requestCode, JSONObject response) {
		if (requestCode == 39) {
			JSONArray array = response.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				Classify cl = new Classify();
				cl.setId(obj.optLong("informationCategoryId"));
				cl.setName(obj.optString("name"));
				// Only the first category starts selected, which matches initNav resetting the
				// index to 0 and loading category 0.
				if (i == 0)
					cl.setSelected(true);
				else
					cl.setSelected(false);
				mData.add(cl);
			}
			// The tab views are built inside runOnUiThread because parseData may be called off the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initNav();
				}
			});
		} else if (requestCode == 40) {
			JSONArray array = response.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				Infor cl = new Infor();
				cl.setBody(obj.optString("body"));
				cl.setAuthor(obj.optString("author"));
				cl.setCreationTime(obj.optString("creationTime"));
				cl.setDigest(obj.optString("digest"));
				// The images field holds a key, so it is stored as a full photo request address
				// built from the fixed prefix plus that key.
				cl.setImages("http://203.0.113.10:9080/zhengjingchouhuo/photos/getPhoto?key="
						+ obj.optString("images"));
				cl.setSource(obj.optString("source"));
				cl.setTitle(obj.optString("title"));
				mData2.add(cl);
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

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_title.setText(R.string.tab4);
		tv_title.setVisibility(View.VISIBLE);
		iv_left = (ImageView) findViewById(R.id.title_left_btn);
		iv_left.setImageResource(R.drawable.nav_infor);
		iv_left.setVisibility(View.VISIBLE);
		// Clicks on the title button and the two iv_all images go to this activity's onClick.
		iv_left.setOnClickListener(this);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		// The category panel starts hidden; iv1 shows it and iv2 hides it.
		rl2.setVisibility(View.GONE);
		iv1 = (ImageView) findViewById(R.id.iv_all1);
		iv2 = (ImageView) findViewById(R.id.iv_all2);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		xlv = (XListView) findViewById(R.id.lv_goods);
		// Footer, pull-to-load and pull-to-refresh are off because getData2 fetches one page of up
		// to 100 items.
		xlv.showFooter(false);
		xlv.setPullLoadEnable(false);
		xlv.setPullRefreshEnable(false);
		mData2 = new ArrayList<Infor>();
		adapter2 = new InforAdapter(InforActivity.this, mData2);
		xlv.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(InforActivity.this,
						InforWebActivity.class);
				// position is offset by one because of the list header
				intent.putExtra("data", mData2.get(position - 1));
				startActivity(intent);
			}
		});
		gv = (GridView) findViewById(R.id.gv);
		mData = new ArrayList<Classify>();
		mText = new ArrayList<TextView>();
		adapter = new GvAdapter(InforActivity.this, mData);
		gv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Recolours the previous tab before the index changes; mText must already be
				// filled by initNav, or get throws IndexOutOfBoundsException.
				mText.get(currentFragmentIndex).setTextColor(
						getResources().getColor(R.color.text_1e));
				currentFragmentIndex = position;
				for (int i = 0; i < mData.size(); i++) {
					mData.get(i).setSelected(false);
				}
				mData.get(currentFragmentIndex).setSelected(true);
				adapter.setData(mData);
				adapter.notifyDataSetChanged();
				// Hides the category panel once a category is picked.
				rl2.setVisibility(View.GONE);
				mText.get(currentFragmentIndex).setTextColor(
						getResources().getColor(R.color.text_1e7));
				// Scrolls so the chosen tab lands near the third slot; with item_width 232 and a
				// 12 dp offset of 36 px, index 3 scrolls to 232 + 36 = 268, while index 0 gives a
				// negative x that HorizontalScrollView clamps to 0.
				mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 2)
						* item_width + Utils.dip2px(InforActivity.this, 12), 0);
				getData2(mData.get(currentFragmentIndex).getId());
			}
		});
	}

	private void initNav() {
		mText.clear();
		// Resets to the first tab, which parseData marked selected.
		currentFragmentIndex = 0;
		for (int i = 0; i < mData.size(); i++) {
			final RelativeLayout layout = new RelativeLayout(this);
			TextView view = new TextView(this);
			view.setGravity(Gravity.CENTER);
			view.setText(mData.get(i).getName());
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			if (mData.get(i).isSelected()) {
				view.setTextColor(getResources().getColor(R.color.text_1e7));
			} else {
				view.setTextColor(getResources().getColor(R.color.text_1e));
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(view, params);

			// Each tab is item_width wide and 50 dp tall, so four tabs fit across the screen.
			mLinearLayout.addView(layout, item_width,
					Utils.dip2px(InforActivity.this, 50));
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mText.get(currentFragmentIndex).setTextColor(
							getResources().getColor(R.color.text_1e));
					// The tag holds the tab's position, set below, and parsing it gives back the
					// index into mData and mText.
					currentFragmentIndex = Integer.parseInt(String
							.valueOf(layout.getTag()));
					for (int i = 0; i < mData.size(); i++) {
						mData.get(i).setSelected(false);
					}
					mData.get(currentFragmentIndex).setSelected(true);
					adapter.setData(mData);
					adapter.notifyDataSetChanged();
					mText.get(currentFragmentIndex).setTextColor(
							getResources().getColor(R.color.text_1e7));
					mHorizontalScrollView
							.smoothScrollTo((currentFragmentIndex - 2)
									* item_width
									+ Utils.dip2px(InforActivity.this, 12), 0);
					getData2(mData.get(currentFragmentIndex).getId());
				}
			});
			// The click listener reads this tag to find which category was tapped.
			layout.setTag(i);
			mText.add(view);
		}
		// Guards against an empty category list before loading the first category's articles.
		if (!mData.isEmpty()) {
			getData2(mData.get(0).getId());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// NewsActivity opens only when needLogin returns false.
			if (!needLogin()) {
				startActivity(new Intent(InforActivity.this, NewsActivity.class));
			}
			break;
		case R.id.iv_all1:
			rl2.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_all2:
			rl2.setVisibility(View.GONE);
			break;
		}
	}

	private long firstTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// The first Back press only shows a toast and records the time; a second press within
			// 2000 ms (for example at 1500 ms) ends the process instead.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(InforActivity.this, "再按一次退出程序",
						0).show();
				firstTime = secondTime;
				return true;
			} else {
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

}
