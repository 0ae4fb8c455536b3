/*
 * Lets the user buy a chosen quantity of one Goods item and pay with WeChat Pay or Alipay.
 * Submitting posts an order (request 41). The order code in the reply is kept in orderId and used
 * to fetch payment parameters: request 43 for WeChat or request 42 for Alipay, depending on the
 * checked box. Those parameters go to the matching pay helper. An Alipay success reaches
 * paySuccess, which opens the address chooser with the stored order code. The static instance
 * points at the live screen between onCreate and onDestroy.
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
import com.torritor.zjch.R;
import com.torritor.zjch.model.Goods;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TuhaoActivity extends AsyncTaskActivity implements AlipayUtils.AlipayListener {

	private TextView tvTitle;
	private ImageView back_btn;
	private SeekBar sb;

	private TextView tv, tv_buy_count, tv_buy, tv_count;

	private CheckBox cb_wehcat, cb_alipay;

	/**
	 * Order-creation endpoint, posted by buyLot under request code 41; the two URLs below are
	 * fetched with GET under codes 42 and 43.
	 */
	private String buy_lot_url = "http://203.0.113.61:9080"
			+ "/zhengjingchouhuo/productOrder/addProductOrder";
	private String ali_url = "http://203.0.113.61:9080"
			+ "/zhengjingchouhuo/pay/getAlipayParamByOrder";
	private String wechat_url = "http://203.0.113.61:9080"
			+ "/zhengjingchouhuo/pay/getWechatParamByOrder";

	/**
	 * Starts at 1, so buying without touching the seek bar orders one item; any slider move
	 * overwrites it with the raw progress, including 0.
	 */
	private int count = 1;
	private Goods data;

	/**
	 * Set in onCreate and cleared in onDestroy, so outside code reading it must expect null once
	 * the screen is gone.
	 */
	public static TuhaoActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tohao);
		// initView reads the price from this object straight away, so the launching Intent must
		// supply it under "data".
		data = (Goods) getIntent().getSerializableExtra("data");
		initView();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * Wraps its work in runOnUiThread so it can be called from any thread; it passes along the
	 * orderId saved from the request 41 reply.
	 */
	public void refreshCount() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast("购买成功,请选择收货地址");
				Intent i = new Intent(TuhaoActivity.this,
						ChooseAddressActivity2.class);
				i.putExtra("orderCode", orderId);
				startActivity(i);
				finish3();
			}
		});

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tv = (TextView) findViewById(R.id.tv_count_detail);
		tv.setText("直接购买该商品每件只需" + data.getPrice() + "哦~，太便宜了！");
		back_btn = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle.setText(R.string.zhijiegou);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		tv_buy_count = (TextView) findViewById(R.id.tv_buy_count_count);
		tv_buy = (TextView) findViewById(R.id.tv_commit);
		tv_buy.setOnClickListener(this);
		cb_wehcat = (CheckBox) findViewById(R.id.cb_wechat);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);

		// WeChat is the default, and the two listeners below make the boxes act as a radio pair: a
		// click always leaves the clicked box on and the other off.
		cb_alipay.setChecked(false);
		cb_wehcat.setChecked(true);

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
				// The label and the order quantity follow the slider directly; for example,
				// progress 3 shows "3" and orders 3 items.
				tv_buy_count.setText(progress + "");
				count = progress;
			}
		});

	}

	/**
	 * The reply is routed to onTaskFinish by request code 41.
	 */
	private void buyLot() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();

		paramMap.put("productAmount", count);
		paramMap.put("productId", data.getId());

		postWithHeader(41, paramMap, buy_lot_url);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			// A slider dragged to 0 would order nothing, so the request is blocked with a prompt.
			if (count == 0) {
				showToast("请选择购买数量");
				return;
			}

			buyLot();
			break;
		case R.id.title_left_btn:
			finish();
			break;
		}
	}

	String orderId;

	@Override
	public void onTaskFinish(int requestCode, int resultCode, final Intent data,
			Object extraData) {
		// Runs for every reply, whatever its result or request code.
		hideProgressBar();
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {

			if (requestCode == 41) {
				String result = data.getStringExtra("Content");

				try {
					JSONObject root = new JSONObject(result);
					boolean success = root.optBoolean("success");
					// A false or missing success flag shows the server's error text; otherwise
					// "data" holds the order code.
					if (!success) {
						showToast(root.optString("error"));
					} else {
						orderId = root.optString("data");
						if (cb_wehcat.isChecked()) {
							getWechatPay(orderId);
						} else {
							getAliPay(orderId);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (requestCode == 42) {

				// Builds the Alipay order string from the reply's fields and pays with the
				// returned key; this activity is the listener, so a success comes back through
				// paySuccess.
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String result = data.getStringExtra("Content");
						AlipayUtils utils = new AlipayUtils();
						utils.setAlipayListener(TuhaoActivity.this);

						try {
							JSONObject obj = new JSONObject(result)
									.getJSONObject("data");
							// This local code feeds only the order string; the orderId field keeps
							// the value from the request 41 reply.
							String orderId = obj.getString("orderCode");
							String title = obj.getString("title");
							String description = obj.getString("description");
							// The price is read as a double and turned into text, so 12.5 becomes
							// "12.5".
							String price = obj.getDouble("price") + "";
							String partener = obj.getString("partner");
							String seller = obj.getString("seller_email");
							String notifyUrl = obj.getString("notify_url");
							String secret = obj.getString("key");

							String money = utils.getOrderInfo(orderId, title,
									description, price, partener, seller,
									notifyUrl);
							utils.pay(TuhaoActivity.this, money, secret);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} else if (requestCode == 43) {
				// Passes the server-signed WeChat fields unchanged to WechatPayUtils, which is
				// created with the returned appId.
				String result = data.getStringExtra("Content");
				try {
					JSONObject root = new JSONObject(result);
					JSONObject obj = root.getJSONObject("data");
					String appId = obj.getString("appId");
					String partnerId = obj.getString("partnerId");
					String prepayId = obj.getString("prepayId");
					String nonceStr = obj.getString("nonceStr");
					String timeStamp = obj.getString("timeStamp");
					String packageValue = obj.getString("packageValue");
					String sign = obj.getString("sign");

					WechatPayUtils utils = new WechatPayUtils(this, appId);
					utils.pay(partnerId, appId, prepayId, nonceStr, timeStamp,
							packageValue, sign);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (requestCode == 44) {
				String result = data.getStringExtra("Content");

				try {
					JSONObject root = new JSONObject(result);
					// The integer under "data" replaces the text of tv_count; this local count is
					// separate from the order-quantity field.
					final int count = root.optInt("data");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tv_count.setText(count + "");
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Looks up the Alipay parameters for the order; the reply arrives as request 42.
	 */
	private void getAliPay(String orderId) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("orderCode", orderId);
		getWithHeader(42, paramMap, ali_url);
	}

	/**
	 * Same as getAliPay but for WeChat parameters, with the reply arriving as request 43.
	 */
	private void getWechatPay(String orderId) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("orderCode", orderId);
		getWithHeader(43, paramMap, wechat_url);
	}

	@Override
	public void paySuccess() {
		refreshCount();
	}

	@Override
	public void payAudit() {

	}

	@Override
	public void payCancel() {

	}

	@Override
	public void payNetError() {

	}

	@Override
	public void payFail() {

	}

}
