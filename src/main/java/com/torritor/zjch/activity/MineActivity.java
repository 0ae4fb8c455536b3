/*
 * Shows the user's profile page: the name and avatar from the stored user info, a lottery ticket
 * count fetched from the server, and rows that open other screens. initView binds the views once
 * in onCreate. onResume then refreshes the header from the stored values and asks for the count
 * each time the page comes back into view. The count reply reaches onTaskFinish, which sets the
 * label and the app-wide MyApplication.count. Back presses are tracked here, so that two within
 * two seconds end the process.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritor.android.tasks.TaskManager;
import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.Imageloader;
import com.torritor.newproject.widget.RoundImageView;
import com.torritor.zjch.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends AsyncTaskActivity {

	private TextView tv_title;
	private TextView tv_name, tv_count, tv_buy;
	private ImageView iv_left;
	private RoundImageView riv;
	private RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6, rl7;
	private String refresh_url = "http://203.0.113.10:9080/zhengjingchouhuo/clientUser/getLotteryCount";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		initView();
	}

	/**
	 * Posts the request to the UI thread, so it can be called from any thread. The empty map means
	 * no query values are sent, and the reply is matched by code 44 in onTaskFinish.
	 */
	public void refreshCount2() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				getWithHeader(44, paramMap, refresh_url);
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		String avatarUrl = MyApplication.getSharedUserInfo().getString(
				"avatarUrl", "");
		// An empty stored URL falls back to the bundled default avatar, so a user without a
		// picture does not keep an image set on an earlier resume.
		if (!avatarUrl.equals("")) {
			Imageloader.loadImageByDefaultImage(avatarUrl, this, riv);
		} else {
			riv.setImageResource(R.drawable.icon_user_default);
		}
		String realname = MyApplication.getSharedUserInfo().getString(
				"realname", "");
		tv_name.setText(realname);
		// Logged-out users see a login prompt on the buy label and the count is hidden. The count
		// request below is still sent in both cases.
		if (needLogin2()) {
			tv_buy.setText("请登录");
			tv_count.setVisibility(View.GONE);
		} else {
			tv_buy.setText("购买抽奖券");
			tv_count.setVisibility(View.VISIBLE);
		}
			refreshCount2();
	}

	@Override
	public void onTaskFinish(int requestCode, final int resultCode, Intent data,
			Object extraData) {
		hideProgressBar();
	
		// 网络请求成功
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
			// Only code 44 is handled. Any other code, or a result other than OK, changes nothing
			// except hiding the progress bar.
			if (requestCode == 44) {// 抽奖券数量查询
				final String result = data.getStringExtra("Content");
				JSONObject json;
				try {
					json = new JSONObject(result);
					// optInt gives 0 when "data" is missing or not numeric, so a malformed reply
					// shows zero tickets instead of throwing.
					final int count = json.optInt("data");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tv_count.setText("抽奖券：" + count + "张");
							// Keeps the shared count in step with the label; MyTicketActivity
							// writes the same field.
							MyApplication.count = count;
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long firstTime = 0L;

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean returnValue = false;
		switch (KeyCode) {
		case KeyEvent.KEYCODE_BACK:
			final long secondTime = System.currentTimeMillis();
			// Example: a press at 10,000 ms shows the hint and stores 10,000. A second press at
			// 11,500 differs by 1,500, which is not over 2,000, so the process exits. A second
			// press at 12,500 would show the hint again and restart the window.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(MineActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				returnValue = true;
			} else {
				System.exit(0);
			}
			break;
		default:
			returnValue = super.onKeyUp(KeyCode, event);
			break;
		}
		return returnValue;
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_title.setText(R.string.tab5);
		tv_title.setVisibility(View.VISIBLE);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText("");
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_count.setText("");
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_buy.setOnClickListener(this);

		iv_left = (ImageView) findViewById(R.id.title_left_btn);
		iv_left.setImageResource(R.drawable.nav_infor);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(this);

		riv = (RoundImageView) findViewById(R.id.iv_user);

		rl1 = (RelativeLayout) findViewById(R.id.rl_user);
		rl1.setOnClickListener(this);
		rl2 = (RelativeLayout) findViewById(R.id.rl_collect);
		rl2.setOnClickListener(this);
		rl3 = (RelativeLayout) findViewById(R.id.rl_chou);
		rl3.setOnClickListener(this);
		rl4 = (RelativeLayout) findViewById(R.id.rl_record);
		rl4.setOnClickListener(this);
		rl5 = (RelativeLayout) findViewById(R.id.rl_jiang);
		rl5.setOnClickListener(this);
		rl6 = (RelativeLayout) findViewById(R.id.rl_address);
		rl6.setOnClickListener(this);
		rl7 = (RelativeLayout) findViewById(R.id.rl_setting);
		rl7.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 我的资料
		case R.id.rl_user:
			// Every entry except settings is gated by needLogin(). When it returns true, nothing
			// is opened here.
			if (!needLogin()) {
				startActivity(new Intent(this, UserInforActivity.class));
			}
			break;
		// 公告栏
		case R.id.title_left_btn:
			if (!needLogin()) {
				startActivity(new Intent(this, NewsActivity.class));
			}
			break;
		// The buy label and the ticket row both open the same purchase screen.
		case R.id.tv_buy:
			if (!needLogin()) {
				startActivity(new Intent(this, MyTicketActivity.class));
			}
			break;
		// 我的收藏
		case R.id.rl_collect:
			if (!needLogin()) {
				// Collections have no screen of their own; this switches the host MainActivity,
				// through its static instance, to the tab at index 2.
				MainActivity.instance.setTab(2);
			}
			break;
		// 我的抽奖券
		case R.id.rl_chou:
			if (!needLogin()) {
				startActivity(new Intent(this, MyTicketActivity.class));
			}
			break;
		// 抽奖纪录
		case R.id.rl_record:
			if (!needLogin()) {
				startActivity(new Intent(this, ChouRecordActivity.class));
			}
			break;
		// 我的奖品
		case R.id.rl_jiang:
			if (!needLogin()) {
				startActivity(new Intent(this, MyjiangActivity.class));
			}
			break;
		// 我的收货地址
		case R.id.rl_address:
			if (!needLogin()) {
				startActivity(new Intent(this, AddressListActivity.class));
			}
			break;
		// 设置
		case R.id.rl_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		default:
			break;
		}
	}
}
