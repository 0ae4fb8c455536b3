/*
 * Shows one news item's HTML body. The item id comes in as the "id" intent extra, and getData1
 * sends it to the server as informationId. The reply reaches parseData under request code 39,
 * which renders the body field of the reply's data object into the WebView. initView runs before
 * getData1 so that wb is already set when that reply is rendered.
 */
package com.torritor.zjch.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.zjch.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MessageDetailActivity extends AsyncTaskActivity {

	private ImageView back_btn;
	private TextView tvTitle;
	private WebView wb;
	private String id;

	private String get_url1 = "http://203.0.113.10:9080/app/information/getInformation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_detail);
		MyApplication.getInstance().addActivity(this);

		id = getIntent().getStringExtra("id");

		initView();
		getData1();
	}

	// 获取资讯详情
	private void getData1() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("informationId", id); 
		get(39, paramMap, get_url1);
	}

	@Override
	public void parseData(int requestCode, final JSONObject response) {
		switch (requestCode) {

		case 39:
			// Rendering is posted to the UI thread because WebView methods have to be called on
			// that thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					JSONObject obj = response.optJSONObject("data");
					wb.loadData(obj.optString("body"), "text/html;charset=UTF-8", null);
				}
			});

			break;
		}

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		back_btn = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle.setText(R.string.zixundetail);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);

		wb = (WebView) findViewById(R.id.webview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		}
	}
}
