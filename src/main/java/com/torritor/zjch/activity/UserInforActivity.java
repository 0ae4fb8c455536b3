/*
 * Shows the signed-in user's profile from the shared user-info preferences. onCreate sets up a
 * window without a title, loads the layout, registers the activity with the application and then
 * calls initView. initView fills the title bar and reads one preference key per field, each with
 * an empty-string default, so a missing key shows as a blank field. The back arrow's clicks are
 * routed to onClick, which closes the screen.
 */
package com.torritor.zjch.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.newproject.activity.base.TaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.Imageloader;
import com.torritor.zjch.R;

/**
 * 我的资料：显示登录时保存的个人信息
 */
public class UserInforActivity extends TaskActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when it is called
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfor);
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_tv)).setText("我的资料");
		ImageView back_btn = (ImageView) findViewById(R.id.title_left_btn);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		// The activity is its own listener, so the click arrives in onClick and is matched by the
		// view id.
		back_btn.setOnClickListener(this);

		SharedPreferences info = MyApplication.getSharedUserInfo();
		ImageView iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		String avatarUrl = info.getString("avatarUrl", "");
		// The empty default also covers a key that was never written, so both cases show the
		// default icon.
		if (!avatarUrl.equals("")) {
			Imageloader.loadImageByDefaultImage(avatarUrl, this, iv_avatar);
		} else {
			iv_avatar.setImageResource(R.drawable.icon_user_default);
		}
		((TextView) findViewById(R.id.tv_realname)).setText(info.getString("realname", ""));
		((TextView) findViewById(R.id.tv_phone)).setText(info.getString("username", ""));
		((TextView) findViewById(R.id.tv_sex)).setText(info.getString("sex", ""));
		((TextView) findViewById(R.id.tv_birthday)).setText(info.getString("birthday", ""));
		((TextView) findViewById(R.id.tv_city)).setText(info.getString("city", ""));
		((TextView) findViewById(R.id.tv_email)).setText(info.getString("email", ""));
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
