/*
 * Shows a paged list of notification messages and lets the user open one or clear them all.
 * refreshData empties mData, resets page to 1 and requests 25 messages with code 12. onLoadMore
 * requests the next page with the same code. parseData appends every code-12 reply to mData and
 * refreshes the adapter on the UI thread. The clear button posts with code 38, and parseData
 * empties the list when that reply arrives. Tapping an item passes the chosen Notice as a
 * serializable extra to NewsDetailActivity.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.XListView;
import com.torritor.zjch.R;
import com.torritor.zjch.adapter.NoticeAdapter;
import com.torritor.zjch.model.Notice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends AsyncTaskActivity implements XListView.IXListViewListener {
	private ImageView back_btn;
	private XListView lv_notice;
	private NoticeAdapter adapter;
	/**
	 * Shared with the adapter and parseData: replies are appended here, and refreshData and the
	 * code 38 reply empty it.
	 */
	private ArrayList<Notice> mData;
	private TextView tvTitle, tv_clear;
	private String get_news_url = "http://203.0.113.1"
			+ ":9080/zhengjingchouhuo/clientUser/getNotificationMessages";
	private String delete_news_url = "http://203.0.113.1"
			+ ":9080/zhengjingchouhuo/clientUser/deleteAllNotificationMessage";
	/**
	 * One-based page number: refreshData resets it to 1 and onLoadMore increments it before each
	 * request, so two load-mores after a refresh ask for page 3.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_center);
		MyApplication.getInstance().addActivity(this);
		initView();
		refreshData();
	}

	private void refreshData() {
		// Clearing before the request makes the page-1 reply replace the old rows instead of being
		// appended after them.
		mData.clear();
		page = 1;
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("page", page);
		paramMap.put("limit", 25);
		getWithHeader(12, paramMap, get_news_url);
	}

	private void clearData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Sends an empty parameter map; the local list is only emptied when parseData receives the
		// code 38 reply.
		postWithHeader(38, paramMap,
				delete_news_url);
	}

	@Override
	public void parseData(int requestCode, JSONObject resultObject) {
		if (requestCode == 12) {
			// Each entry becomes a Notice: creationTime as date, title as name,
			// notificationMessageId as id, and body as url, which NewsDetailActivity later loads
			// as HTML.
			JSONArray array = resultObject.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				Notice notice = new Notice();
				notice.setDate(obj.optString("creationTime"));
				notice.setName(obj.optString("title"));
				notice.setUrl(obj.optString("body"));
				notice.setId(obj.optLong("notificationMessageId"));
				mData.add(notice);
			}
			// The adapter is updated on the UI thread with the same list instance it already
			// holds.
			NewsActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					adapter.setData(mData);
					adapter.notifyDataSetChanged();
				}
			});
		} else if (requestCode == 38) {
			// The list is emptied only after the server reply, then the adapter is refreshed and a
			// toast confirms.
			this.runOnUiThread(new Runnable() {
				public void run() {
					mData.clear();
					adapter.setData(mData);
					adapter.notifyDataSetChanged();
					showToast("清空成功");
				}
			});

		}

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		tvTitle = ((TextView) findViewById(R.id.title_tv));
		back_btn = (ImageView) findViewById(R.id.title_left_btn);
		tv_clear = (TextView) findViewById(R.id.tv_right_btn);
		tv_clear.setText(R.string.clear);
		tvTitle.setText(R.string.infor_center);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		tv_clear.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		lv_notice = (XListView) findViewById(R.id.lv_notice);
		mData = new ArrayList<Notice>();
		adapter = new NoticeAdapter(this, mData);
		lv_notice.setAdapter(adapter);
		lv_notice.showFooter(false);
		lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(NewsActivity.this,
						NewsDetailActivity.class);
				// position is offset by the list header
				intent.putExtra("message", (Serializable)mData.get(arg2 - 1));
				startActivity(intent);
			}
		});
		// Pull-to-refresh and load-more events come back to onRefresh and onLoadMore below.
		lv_notice.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_right_btn:
			clearData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		refreshData();
		// The refresh indicator is stopped as soon as the request is sent, not when its reply is
		// parsed.
		lv_notice.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request is built, so the page asked for is one past the last one
		// requested.
		page++;
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("page", page);
		paramMap.put("limit", 25);
		getWithHeader(12, paramMap, get_news_url);
		lv_notice.stopLoadMore();
	}

}
