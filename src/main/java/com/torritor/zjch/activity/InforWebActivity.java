/*
 * Displays one article's HTML body in a WebView. The Infor arrives as the serializable "data"
 * extra set by InforActivity, and the title bar's back button finishes the screen.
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
import com.torritor.zjch.model.Infor;

public class InforWebActivity extends TaskActivity {

	private TextView tvTitle;
	private ImageView back_btn;
	private WebView wb;
	private Infor data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_detail);
		MyApplication.getInstance().addActivity(this);
		// data must be present before initView runs, because initView reads its body.
		data=(Infor) getIntent().getSerializableExtra("data");
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		back_btn = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle.setText(R.string.zixundetail);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		wb = (WebView) findViewById(R.id.webview);
		// The charset is given in the MIME type, and a null encoding means the body is not treated
		// as base64.
		wb.loadData(data.getBody(), "text/html;charset=UTF-8", null);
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
