/*
 * Changes the account password. It reads the old password and the new one entered twice, rejects
 * an empty old or new entry, and requires both new entries to match. It then posts oldPassword and
 * newPassword with request code 2 through postWithHeader. parseData toasts and closes the screen
 * when that reply reports success.
 */
package com.torritor.zjch.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.zjch.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPwdActivity extends AsyncTaskActivity {
	private ImageView iv_title_left;
	private EditText edt_phone;
	private EditText edt_password;
	private EditText edt_ver;
	private TextView tv_register;
	private TextView tv_title;
	/**
	 * Endpoint that register() posts the password change to.
	 */
	private String register_url = "http://203.0.113.1"
			+ ":9080/zhengjingchouhuo/clientUser/changePassword";
	private String phone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resetpwd);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		edt_phone = (EditText) findViewById(R.id.et_phone);
		edt_password = (EditText) findViewById(R.id.et_pwd);
		edt_ver = (EditText) findViewById(R.id.et_ver);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_title = ((TextView) findViewById(R.id.title_tv));
		tv_title.setText(R.string.registerr);
		tv_title.setVisibility(View.VISIBLE);
		iv_title_left = (ImageView) findViewById(R.id.title_left_btn);
		iv_title_left.setImageResource(R.drawable.bt_back);
		iv_title_left.setVisibility(View.VISIBLE);
		iv_title_left.setOnClickListener(this);
		tv_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_register:
			// edt_phone holds the old password, edt_ver the new one
			phone = edt_phone.getText().toString();
			if (phone.equals("")) {
				showToast("请输入原密码");
				return;
			}
			password = edt_ver.getText().toString();
			if (password.equals("")) {
				showToast("请输入新密码");
				return;
			}
			// The new password in edt_ver must equal the entry in edt_password exactly, so abc123
			// and abc124 are rejected; an empty confirmation also fails here, since the new one is
			// already known to be non-empty.
			if (!password.equals(edt_password.getText().toString())) {
				showToast("两次密码输入不一致");
				return;
			}
			register();
			break;
		default:
			break;
		}
	}

	private void register() {
		paramMap = new HashMap<String, Object>();
		paramMap.put("oldPassword", phone);
		paramMap.put("newPassword", password);
		// Uses postWithHeader, unlike RegisterActivity's post; code 2 is the value parseData
		// matches.
		postWithHeader(2, paramMap, register_url);
	}

	@Override
	public void parseData(int requestCode, JSONObject resultObject) {
		// Only a reply with success true toasts and finishes; any other reply leaves the screen as
		// it is.
		if (requestCode == 2) {
			if (resultObject.optBoolean("success")) {
				showToast("修改密码成功");
				finish();
			}
		} else if (requestCode == 37) {
			if (resultObject.optBoolean("success")) {
				showToast("验证码已发送");
			}
		}
	}

}
