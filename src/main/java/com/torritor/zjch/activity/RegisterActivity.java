/*
 * Registers a new account with a phone number, a password and an SMS verification code.
 * tv_register stays hidden, with tv_register2 shown in its place, until the checkbox is checked.
 * The code button validates the phone, requests a code with request code 37 and runs a 60-second
 * countdown on its label. The register button validates phone, password and code and posts them
 * with code 2. parseData toasts on a successful code request, and toasts and finishes on a
 * successful registration.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.zjch.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends AsyncTaskActivity {
	private ImageView iv_title_left;
	private TextView tv_law;
	private EditText edt_phone;
	private EditText edt_password;
	private EditText edt_ver;
	private EditText edt_rec;
	private TextView tv_register;
	private TextView tv_register2;
	private TextView tv_title;
	private String register_url = "http://203.0.113.1"
			+ ":9080/zhengjingchouhuo/anonymous/register";
	private String ver_url = "http://203.0.113.1"
			+ ":9080/zhengjingchouhuo/anonymous/verifyPhoneNo";
	private TextView tv_ver;
	private CheckBox cb;
	private String phone;
	private String password;
	private String ver;
	private String rec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		edt_phone = (EditText) findViewById(R.id.et_phone);
		edt_password = (EditText) findViewById(R.id.et_pwd);
		edt_ver = (EditText) findViewById(R.id.et_ver);
		edt_rec = (EditText) findViewById(R.id.et_rec);
		tv_law = (TextView) findViewById(R.id.tv_law);
		tv_law.setOnClickListener(this);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register2 = (TextView) findViewById(R.id.tv_register2);
		tv_title = ((TextView) findViewById(R.id.title_tv));
		tv_title.setText(R.string.register);
		tv_title.setVisibility(View.VISIBLE);
		iv_title_left = (ImageView) findViewById(R.id.title_left_btn);
		iv_title_left.setImageResource(R.drawable.bt_back);
		iv_title_left.setVisibility(View.VISIBLE);
		iv_title_left.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_ver = (TextView) findViewById(R.id.tv_ver);
		tv_ver.setOnClickListener(this);
		tv_register2.setVisibility(View.VISIBLE);
		tv_register.setVisibility(View.GONE);
		cb = (CheckBox) findViewById(R.id.cb);
		// Swaps which of the two register views is visible, so tv_register, the one given a click
		// listener here, only shows while the box is checked.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tv_register.setVisibility(View.VISIBLE);
					tv_register2.setVisibility(View.GONE);
				} else {
					tv_register2.setVisibility(View.VISIBLE);
					tv_register.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_ver:
			phone = edt_phone.getText().toString();
			// Accepts exactly 11 characters beginning with 1: 13800000000 passes, while 12345 and
			// 23800000000 fail; the other characters are not checked as digits.
			if (phone.length() != 11 || !phone.startsWith("1")) {
				showToast("请输入正确的手机号");
				return;
			}
			getVer(phone);
			// The button stays unclickable for the whole countdown and is re-enabled only when i
			// reaches 0.
			tv_ver.setClickable(false);
			timer = new Timer();
			tv_ver.setText(i + "");
			// countdown once per second until the code can be requested again
			timer.schedule(new TimerTask() {

				public void run() {
					i--;
					runOnUiThread(new Runnable() {
						public void run() {
							tv_ver.setText(i + "");
							if (i == 0) {
								tv_ver.setText("发送验证码");
								i = 60;
								tv_ver.setClickable(true);
								timer.cancel();
								timer = null;
							}
						}
					});
				}
			}, 1000, 1000);
			break;
		case R.id.tv_register:
			phone = edt_phone.getText().toString();
			if (phone.length() != 11 || !phone.startsWith("1")) {
				showToast("请输入正确的手机号");
				return;
			}
			password = edt_password.getText().toString();
			if (password.equals("")) {
				showToast("请输入密码");
				return;
			}
			ver = edt_ver.getText().toString();
			if (ver.equals("")) {
				showToast("请输入验证码");
				return;
			}
			// edt_rec's text is not checked; it is kept in MyApplication.rec, and register() does
			// not add it to the request.
			rec = edt_rec.getText().toString();
			MyApplication.rec = rec;
			register();
			break;
		case R.id.tv_law:
			startActivity(new Intent(this, LawActivity.class));
			break;
		default:
			break;
		}
	}

	private void getVer(String phone) {
		// paramMap is inherited and is replaced with a fresh map for each request.
		paramMap = new HashMap<String, Object>();
		paramMap.put("username", phone);
		paramMap.put("validate", "true");
		get(37, paramMap, ver_url);
	}

	private void register() {
		paramMap = new HashMap<String, Object>();
		paramMap.put("username", phone);
		paramMap.put("password", password);
		paramMap.put("vCode", ver);
		// Code 2 is what parseData matches; this request goes through post rather than
		// postWithHeader.
		post(2, paramMap, register_url);
	}

	/**
	 * Shared by the click handler and the timer task: i holds the seconds left and is 60 whenever
	 * no countdown is running.
	 */
	Timer timer;
	int i = 60;

	@Override
	public void parseData(int requestCode, JSONObject resultObject) {
		// A reply without success true is ignored, so no toast appears and the screen stays open.
		if (requestCode == 2) {
			if (resultObject.optBoolean("success")) {
				showToast("注册成功");
				finish();
			}
		} else if (requestCode == 37) {
			if (resultObject.optBoolean("success")) {
				showToast("验证码已发送");
			}
		}
	}

}
