/*
 * Shows an about screen with a back arrow and two tappable rows. One row opens AboutUsActivity2.
 * The other asks for confirmation in a MyDialogTextView and then places a phone call. The activity
 * itself receives every click, and onClick tells the views apart by id. Calling goes through dial,
 * which checks isCanUseSim first and shows a toast instead when the SIM is not ready.
 */
package com.torritor.zjch.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritor.newproject.activity.base.TaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.dialog.MyDialogTextView;
import com.torritor.newproject.widget.DbtnLinster;
import com.torritor.zjch.R;

public class AboutUsActivity extends TaskActivity {

	private ImageView back_btn;
	private TextView tvTitle;

	private RelativeLayout rl1;
	private RelativeLayout rl2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the framework rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		// Registers this screen with the application singleton, as the other screens here also do.
		MyApplication.getInstance().addActivity(this);

		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		back_btn = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle.setText(R.string.setting5);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);

		rl1 = (RelativeLayout) findViewById(R.id.rl_net);
		rl2 = (RelativeLayout) findViewById(R.id.rl_dail);

		// Both rows, like the back arrow, use this activity as their listener, so each click lands
		// in onClick below.
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;

		case R.id.rl_net:
			startActivity(new Intent(this, AboutUsActivity2.class));
			break;

		case R.id.rl_dail:
			// Declared final so that both anonymous listeners can dismiss this same dialog
			// instance.
			final MyDialogTextView dialog = new MyDialogTextView(this);
			dialog.setCancle_linster(new DbtnLinster() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setOk_linster(new DbtnLinster() {

				@Override
				public void onClick(View v) {
					// Dismisses only after dial returns, and dial itself decides between starting
					// the call and showing the no-SIM toast.
					dial("021-00000000");
					dialog.dismiss();
				}
			});

			dialog.setText("", "确定拨打\n021-00000000");
			dialog.setBt_cancle_text("取消");
			dialog.setBt_ok_text("确认");
			dialog.show();
			break;
		}
	}

	/**
	 * 拨打电话（直接拨打）
	 * 
	 * @param phone 电话号码
	 */
	public void dial(String phone) {
		if (isCanUseSim()) {
			String uri = "tel:" + phone;
			// ACTION_CALL places the call straight away rather than just opening the dialer with
			// the number filled in.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

			startActivity(intent);
		} else {

			showToast("未检测到sim卡");
		}
	}

	/**
	 * 判断SIM卡是否可用
	 * 
	 * @return SIM卡就绪时为true
	 */
	public boolean isCanUseSim() {
		// Stays false if the service lookup or the state query throws, so any failure counts as no
		// usable SIM. Only SIM_STATE_READY returns true, so absent, locked or unknown states all
		// give false.
		boolean canuse = false;
		try {
			TelephonyManager mgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			canuse = TelephonyManager.SIM_STATE_READY == mgr.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return canuse;
	}
}
