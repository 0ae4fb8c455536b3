/*
 * Resets a password by phone number. The user first asks for a verification code, then submits the
 * phone, the new password and that code. Asking for a code disables its button and starts a Timer
 * that counts down once per second from 60, then restores the button. Replies arrive in parseData
 * keyed by request code: 37 for sending the code and 2 for the reset.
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgetPwdActivity extends AsyncTaskActivity{
	private EditText edt_phone,edt_password,edt_ver;
	private TextView tv_title,tv_register,tv_ver;
	private ImageView iv_title_left;
	private String phone,password,ver;
	private String register_url = "http://203.0.113.10:9080/zhengjingchouhuo/anonymous/resetPassword";
	private String ver_url = "http://203.0.113.10:9080/zhengjingchouhuo/anonymous/verifyPhoneNo";
	/**
	 * This countdown counter is decremented on the Timer thread and read on the UI thread. It is
	 * reset to 60 when it reaches zero.
	 */
	int i=60;
	Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget);
		initView();
	}
	
	private void initView(){
		edt_phone = (EditText) findViewById(R.id.et_phone);
		edt_password = (EditText) findViewById(R.id.et_pwd);
		edt_ver = (EditText) findViewById(R.id.et_ver);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_title.setText(R.string.forgetpwd);
		tv_title.setVisibility(View.VISIBLE);
		iv_title_left = (ImageView) findViewById(R.id.title_left_btn);
		iv_title_left.setImageResource(R.drawable.bt_back);
		iv_title_left.setVisibility(View.VISIBLE);
		iv_title_left.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_ver = (TextView) findViewById(R.id.tv_ver);
		tv_ver.setOnClickListener(this);
	}
	public void onClick(View v){
		switch (v.getId()){
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_ver:
			phone = edt_phone.getText().toString();
			// A phone number is accepted only if it has exactly 11 characters and starts with "1".
			// For example "13800000000" passes and "2380000000" fails. The other characters are
			// not checked to be digits.
			if(phone.length()!=11||!phone.startsWith("1")){
				showToast("请输入正确的手机号");
				return;
			}
			getVer(phone);
			// Disabling the view first stops repeated taps from starting a second timer during the
			// countdown.
			tv_ver.setClickable(false);
			timer=new Timer();
			// Shows 60 right away. The first tick after 1000 ms shows 59, and after 60 ticks i
			// reaches 0.
			tv_ver.setText(i+"");
			// counts down once per second until the code may be requested again
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					i-- ;  
					runOnUiThread(new Runnable() {  
					  @Override  
					  public void run() {  
						  tv_ver.setText(i+"");
						  // At zero the original label comes back, the counter returns to 60, the
						  // view is enabled again and the timer is cancelled. The field is set to
						  // null so the next request builds a new Timer.
						  if(i==0){
							  tv_ver.setText("发送验证码");  
							  i=60;  
							  tv_ver.setClickable(true);
							  timer.cancel();
							  timer=null;
						  }
					  }  
					});  
					  
				}
			}, 1000, 1000);
			break;
		case R.id.tv_register:
			// The phone is read again here, so the reset uses the field's current value, not
			// necessarily the number the code was sent to.
			phone = edt_phone.getText().toString();
			if(phone.length()!=11||!phone.startsWith("1")){
				showToast("请输入正确的手机号");
				return;
			}
			password = edt_password.getText().toString();
			if(password.equals("")){
				showToast("请输入密码");
				return;
			}
			ver = edt_ver.getText().toString();
			if(ver.equals("")){
				showToast("请输入验证码");
				return;
			}
			register();
			break;
		}
	}
	
	/**
	 * Sends the phone as "username" with "validate" set to "false" by GET under code 37. The
	 * parameter hides the phone field.
	 */
	private void getVer(String phone){
		paramMap = new HashMap<String, Object>();
		paramMap.put("username", phone);
		paramMap.put("validate", "false");
		get(37, paramMap, ver_url);
	}
	
	/**
	 * Posts under code 2 using the phone, password and code that onClick has just validated.
	 */
	private void register(){
		paramMap = new HashMap<String, Object>();
		paramMap.put("username", phone);
		paramMap.put("newPassword",password);
		paramMap.put("vCode",ver);
		post(2, paramMap, register_url);
	}
	
	@Override
	public void parseData(int requestCode, JSONObject jobj) {
		switch (requestCode){
		case 2:
			boolean success = jobj.optBoolean("success");
			if(success){
				showToast("修改密码成功");
				finish();
			}
			break;
		case 37:
			 success = jobj.optBoolean("success");
			if(success){
				showToast("验证码已发送");
			}
			break;
		}
	}
	
	

}
