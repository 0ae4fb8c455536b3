/*
 * Settings screen that opens the password-change, feedback, help, legal and about screens, shows a
 * share dialog, and logs the user out. onResume shows the logout and password rows only when
 * needLogin2() returns false. Logout clears the stored user fields so later screens see no
 * logged-in user.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritor.newproject.activity.base.TaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.dialog.ShareDialog;
import com.torritor.newproject.util.Utils;
import com.torritor.zjch.R;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description 设置界面
 */
public class SettingActivity extends TaskActivity{
	private TextView tvTitle; // 标题
	private ImageView back_btn;
	private TextView tvVersion;
	private TextView tvLogout;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private RelativeLayout rl4;
	private RelativeLayout rl5;
	private RelativeLayout rl_pwd;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// Registers this screen in the application's activity list.
		MyApplication.getInstance().addActivity(this);
		initView();
	}
	
	private void initView() {
		tvTitle = (TextView) this.findViewById(R.id.title_tv);
		back_btn = (ImageView) this.findViewById(R.id.title_left_btn);
		
		tvTitle.setText(R.string.usertext7);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		
		tvVersion = (TextView) this.findViewById(R.id.tv_version);
		// The version label is filled from Utils.getVersion once, at creation.
		tvVersion.setText(Utils.getVersion());
		
		tvLogout = (TextView) this.findViewById(R.id.tv_commit);
		tvLogout.setOnClickListener(this);
		
		rl_pwd = (RelativeLayout) this.findViewById(R.id.rl_pwd);
		rl_pwd.setOnClickListener(this);
		
		rl1 = (RelativeLayout) this.findViewById(R.id.rl_suggest);
		rl1.setOnClickListener(this);
		
		rl2 = (RelativeLayout) this.findViewById(R.id.rl_share);
		rl2.setOnClickListener(this);
		
		rl3 = (RelativeLayout) this.findViewById(R.id.rl_help);
		rl3.setOnClickListener(this);
		
		rl4 = (RelativeLayout) this.findViewById(R.id.rl_law);
		rl4.setOnClickListener(this);
		
		rl5 = (RelativeLayout) this.findViewById(R.id.rl_about);
		rl5.setOnClickListener(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(this.needLogin2()){
			tvLogout.setVisibility(View.INVISIBLE);
			rl_pwd.setVisibility(View.INVISIBLE);
		}else{
			tvLogout.setVisibility(View.VISIBLE);
			rl_pwd.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left_btn:
			SettingActivity.this.finish();
			break;
		case R.id.tv_commit:
			// Logout writes an empty string to each of eight user keys, each with its own edit and
			// commit; SearchActivity treats an empty username as no user. The button is then
			// hidden and the screen closed.
			MyApplication.getSharedUserInfo().edit().putString("token", "").commit();
			MyApplication.getSharedUserInfo().edit().putString("realname", "").commit();
			MyApplication.getSharedUserInfo().edit().putString("city", "").commit();
			MyApplication.getSharedUserInfo().edit().putString("avatarUrl", "").commit();
			MyApplication.getSharedUserInfo().edit().putString("sex", "").commit();
			MyApplication.getSharedUserInfo().edit().putString("birthday", "").commit();
			MyApplication.getSharedUserInfo().edit().putString("email", "").commit();
			MyApplication.getSharedUserInfo().edit().putString("username", "").commit();
			showToast("已登出");
			tvLogout.setVisibility(View.INVISIBLE);
			finish();
			break;
		case R.id.rl_pwd://改密码
			startActivity(new Intent(SettingActivity.this, ResetPwdActivity.class));
			break;
		case R.id.rl_suggest://意见反馈
			// Feedback opens only when needLogin() returns false.
			if (!needLogin()) {
				startActivity(new Intent(SettingActivity.this, SuggestionActivity.class));	
			}
			break;
		case R.id.rl_share://分享
			// Logs an analytics event, then opens ShareDialog with an empty picture URL and fixed
			// text, title and target URL.
			MobclickAgent.onEvent(SettingActivity.this, "kUmengEventIdShareForHouseDetailVC");
			String picUrl = "";
			String text = "抽奖";
			String title = "正经抽货";
			String targetUrl = "http://www.share-site.example/";
			ShareDialog dialog = new ShareDialog(this, picUrl, text, title, targetUrl);
			dialog.show();
			break;
		case R.id.rl_help://帮助
			 intent = new Intent(SettingActivity.this, HelpActivity.class);
			 startActivity(intent);	
			break;
		case R.id.rl_law://法律
			 intent = new Intent(SettingActivity.this, LawActivity.class);
			 startActivity(intent);	
			break;
		case R.id.rl_about://关于我们
			intent = new Intent(SettingActivity.this, AboutUsActivity.class);
			startActivity(intent);
			break;
		}
	}
}
