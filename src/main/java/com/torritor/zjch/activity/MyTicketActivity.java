/*
 * Sells lottery tickets: the user picks a quantity on a seek bar and a payment method, and the
 * purchase runs as a chain of requests told apart by code. Submitting posts the quantity (41). The
 * order id in that reply goes to the WeChat (43) or Alipay (42) parameter endpoint, depending on
 * the checked box. That reply is then passed to WechatPayUtils or AlipayUtils. On Alipay success,
 * paySuccess shows a toast and asks for the ticket count again (44), whose reply sets the label
 * and MyApplication.count.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torritor.android.tasks.TaskManager;
import com.torritor.cube.alipay.AlipayUtils;
import com.torritor.cube.wechatpay.WechatPayUtils;
import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.zjch.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketActivity extends AsyncTaskActivity implements
		AlipayUtils.AlipayListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no purchase screen is
	 * alive; code reading it must check for null.
	 */
	public static MyTicketActivity instance;
	private TextView tv_buy;
	private ImageView back_btn;
	private TextView tvTitle;
	private TextView tv_clear;
	private CheckBox cb_wehcat, cb_alipay;
	private TextView tv_count;
	private TextView tv_buy_count;
	private SeekBar sb;
	private String buy_lot_url = "http://203.0.113.10:9080/zhengjingchouhuo/clientUser/buyLottery";
	private String ali_url = "http://203.0.113.10:9080/zhengjingchouhuo/pay/getAlipayParamByOrder";
	private String wechat_url = "http://203.0.113.10:9080/zhengjingchouhuo/pay/getWechatParamByOrder";
	private String refresh_url = "http://203.0.113.10:9080/zhengjingchouhuo/clientUser/getLotteryCount";
	/**
	 * Number of tickets to buy, written by the seek bar. The start value 1 holds only until the
	 * bar reports a change.
	 */
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ticket);
		initView();
		instance = this;
		refreshCount2();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	/**
	 * Wrapped in runOnUiThread, so the toast and the follow-up count request can be triggered from
	 * any thread.
	 */
	public void refreshCount() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast("购买成功");
				refreshCount2();
			}
		});

	}
	public void refreshCount2() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				getWithHeader(44, paramMap, refresh_url);
			}
		});

	}
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		back_btn = (ImageView) findViewById(R.id.title_left_btn);
		tv_clear = (TextView) findViewById(R.id.tv_right_btn);
		tv_clear.setText(R.string.jiangrecord);
		tvTitle.setText(R.string.usertext3);

		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		tv_clear.setVisibility(View.VISIBLE);

		back_btn.setOnClickListener(this);
		tv_clear.setOnClickListener(this);

		tv_buy_count = (TextView) findViewById(R.id.tv_buy_count_count);

		tv_buy = (TextView) findViewById(R.id.tv_commit);
		tv_buy.setOnClickListener(this);

		cb_wehcat = (CheckBox) findViewById(R.id.cb_wechat);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		tv_count = (TextView) findViewById(R.id.tv_count_detail);

		cb_alipay.setChecked(false);
		cb_wehcat.setChecked(true);

		// These two listeners make the boxes act as a radio pair: a tap always leaves only the
		// tapped box checked, so onTaskFinish can choose the method from cb_wehcat alone.
		cb_wehcat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_wehcat.setChecked(true);
				cb_alipay.setChecked(false);
			}
		});
		cb_alipay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_wehcat.setChecked(false);
				cb_alipay.setChecked(true);
			}
		});
		sb = (SeekBar) findViewById(R.id.sb_count);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// progress also becomes the purchase quantity. The bar allows 0, which is blocked
				// only at submit.
				tv_buy_count.setText(progress + "");
				count = progress;
			}
		});
	}

	private void buyLot() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// The quantity is the only parameter. The reply's "data" is read as the order id in
		// onTaskFinish.
		paramMap.put("boughtLotteryNum", count);
		postWithHeader(41, paramMap, buy_lot_url);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_commit:
			if (count == 0) {
				showToast("请选择购买数量");
			} else {
				buyLot();
			}
			break;
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_right_btn:
			startActivity(new Intent(this, TicketRecordActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskFinish(int requestCode, int resultCode, final Intent data,
			Object extraData) {
		hideProgressBar();

		// 网络请求成功
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
			if (requestCode == 41) {//提交订单
				String result = data.getStringExtra("Content");
				JSONObject root;
				try {
					root = new JSONObject(result);
					// optString gives "" when "data" is absent, and that empty id is still passed
					// on to the payment request.
					String orderId = root.optString("data");
					// The method is read when the order reply arrives, not at submit, so changing
					// the boxes while the request is pending changes which payment is used.
					if (cb_wehcat.isChecked()) {// 选择微信支付
						getWechatPay(orderId);
					} else {// 选择支付宝
						getAliPay(orderId);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (requestCode == 42) {// 阿里支付
				// Builds the Alipay call on the UI thread and registers this activity as listener,
				// so paySuccess and the other callbacks come back here.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String result = data.getStringExtra("Content");

						AlipayUtils utils = new AlipayUtils();
						utils.setAlipayListener(MyTicketActivity.this);
						JSONObject root;
						try {
							root = new JSONObject(result);
							// getJSONObject and getString throw on any missing key, so a single
							// absent field skips payment and leaves only a stack trace.
							JSONObject obj = root.getJSONObject("data");
							String orderId = obj.getString("orderCode");
							String title= obj.getString("title");
							String description= obj.getString("description");
							// The price becomes text through a double: 9.9 gives "9.9", but 10
							// gives "10.0".
							String price= obj.getDouble("price")+"";
							String partener= obj.getString("partner");
							String seller= obj.getString("seller_email");
							String notifyUrl = obj.getString("notify_url");
							// The signing key comes from the server reply and is passed to pay
							// together with the order string built by getOrderInfo.
							String secret = obj.getString("key");
							
							utils.pay(
									MyTicketActivity.this,
									utils.getOrderInfo(orderId,title,description,price,partener,seller,notifyUrl),
									secret);
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			} else if (requestCode == 43) {// 微信支付

				String result = data.getStringExtra("Content");
				JSONObject root;
				try {
					root = new JSONObject(result);
					JSONObject obj = root.getJSONObject("data");
					String appId = obj.getString("appId");
					String partnerId = obj.getString("partnerId");
					String prepayId = obj.getString("prepayId");
					String nonceStr= obj.getString("nonceStr");
					String timeStamp= obj.getString("timeStamp");
					String packageValue= obj.getString("packageValue");
					String sign= obj.getString("sign");
					// appId goes both to the constructor and, as the second argument, to pay.
					new WechatPayUtils(this, appId).pay(partnerId,appId, prepayId, nonceStr,timeStamp, packageValue, sign);
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if(requestCode==44){//抽奖券数量查询
				String result = data.getStringExtra("Content");
				JSONObject root;
				try {
					root = new JSONObject(result);
					// This local count shadows the quantity field, so the seek-bar selection is
					// not changed by the refresh.
					final int count = root.optInt("data");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Unlike MineActivity, the label shows only the bare number.
							tv_count.setText(count + "");
							MyApplication.count = count;
						}
					});
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}
	}

	/**
	 * Both payment lookups send the order id as "orderCode"; they differ only in endpoint and
	 * request code.
	 */
	private void getAliPay(String orderId) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("orderCode", orderId);
		getWithHeader(42, paramMap, ali_url);
	}

	private void getWechatPay(String orderId) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("orderCode", orderId);
		getWithHeader(43, paramMap, wechat_url);
	}

	/**
	 * Only success does anything. The audit, network-error, failure and cancel callbacks are
	 * empty, so those outcomes show nothing and leave the count unchanged.
	 */
	@Override
	public void paySuccess() {
		refreshCount();
	}

	@Override
	public void payAudit() {

	}

	@Override
	public void payNetError() {
		
	}

	@Override
	public void payFail() {
		
	}

	@Override
	public void payCancel() {
		
	}
}
