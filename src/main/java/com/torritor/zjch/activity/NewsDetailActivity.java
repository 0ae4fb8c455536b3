/*
 * Displays one notification message whose HTML body comes in the Notice passed as the message
 * extra from NewsActivity. onCreate reads that extra before initView, because initView at once
 * loads message.getUrl(), which NewsActivity filled with the message body, into the WebView as
 * UTF-8 HTML. The back button finishes the screen.
 */
package com.torritor.zjch.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.newproject.activity.base.TaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.zjch.R;
import com.torritor.zjch.model.Notice;

public class NewsDetailActivity extends TaskActivity {
	private ImageView back_btn;
	private WebView wb;
	private TextView tvTitle;
	private Notice message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		message = (Notice) getIntent().getSerializableExtra("message");
		setContentView(R.layout.activity_message_detail);
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		tvTitle = ((TextView) findViewById(R.id.title_tv));
		back_btn = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle.setText(R.string.infor_center_detail);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		wb = (WebView) findViewById(R.id.webview);
		// A null encoding means the body string is not treated as base64.
		wb.loadData(message.getUrl(), "text/html;charset=UTF-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
