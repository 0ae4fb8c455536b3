/*
 * Feedback form: the commit button rejects empty text with a toast, otherwise posts the text as
 * "suggestion" through postWithHeader with request code 0. onTaskFinish shows a success toast and
 * closes the screen when the JSON reply has success set to true.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.android.tasks.TaskManager;
import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.zjch.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 意见反馈
 */
public class SuggestionActivity extends AsyncTaskActivity{
	private TextView tvTitle; // 标题
	private ImageView back_btn;
	private EditText et;
	private TextView tvCommit;
	/**
	 * Endpoint that receives the feedback text.
	 */
	private String url = "http://203.0.113.10:9080/zhengjingchouhuo/feedback/addFeedback";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggest);
		MyApplication.getInstance().addActivity(this);
		initView();
	}
	
	private void postSuggest() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("suggestion", et.getText().toString());
        postWithHeader(0, paramMap, url);
	}
	
	private void initView() {
		tvTitle = (TextView) this.findViewById(R.id.title_tv);
		back_btn = (ImageView) this.findViewById(R.id.title_left_btn);
		
		tvTitle.setText(R.string.setting1);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		
		et = (EditText) this.findViewById(R.id.et);
		tvCommit = (TextView) this.findViewById(R.id.tv_commit);
		tvCommit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			// Only the exact empty string is rejected; text made of spaces is still posted.
			if (et.getText().toString().equals("")) {
				showToast("说点什么吧");
				return;
			}
			postSuggest();
			break;
		case R.id.title_left_btn:
			SuggestionActivity.this.finish();
			break;
		}
	}
	
	@Override
	public void onTaskFinish(int requestCode, int resultCode, Intent data,
			Object extraData) {
		hideProgressBar();
		// Non-OK results, a false success flag or malformed JSON leave the form open with no
		// message, so the user can submit again.
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK  ) {
			if (requestCode == 0) {
				String result = data.getStringExtra("Content");
				System.out.println("result : "+ result);
				JSONObject root;
				try {
					 root = new JSONObject(result);
					 boolean status = root.getBoolean("success");
					 if(status){
						 showToast("反馈成功");
						 finish();
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
