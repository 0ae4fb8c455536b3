/*
 * Collects a new contact address: name, phone and street detail from three text fields, plus a
 * province, city and district picked in a city-selection dialog. The dialog's OK listener copies
 * its three picks into shared fields. onClick validates the text fields in order, stores them in
 * fields, and calls addAddress, which posts everything with request code 0. onTaskFinish handles
 * the reply and toasts and closes the screen only when the task reports OK for code 0 and the JSON
 * carries success true.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.android.tasks.TaskManager;
import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.dialog.SelectCityDialog;
import com.torritor.newproject.widget.DbtnLinster;
import com.torritor.zjch.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends AsyncTaskActivity {
	private TextView tvTitle, tvCommit;
	private ImageView back_btn;
	/**
	 * Endpoint that addAddress posts the new contact address to.
	 */
	private String add_address_url = "http://203.0.113.1"
			+ ":9080/zhengjingchouhuo/contactAddress/addContactAddress";
	private EditText et_name, et_address, et_phone;
	private TextView tv_address;
	/**
	 * These start empty, so the label set in initView shows nothing until the dialog's OK fills
	 * them; submitting without picking sends empty strings.
	 */
	private String province = "";
	private String city = "";
	private String district = "";
	private SelectCityDialog dialog;
	/**
	 * Set by onClick only after each field passes its empty check; addAddress reads these rather
	 * than the EditTexts.
	 */
	private String address;
	private String phone;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newaddress);
		initView();
		dialog = new SelectCityDialog(this);
		dialog.setOk_linster(new DbtnLinster() {

			@Override
			public void onClick(View v) {
				// Copies the dialog's three levels and shows them joined with no separator, e.g.
				// picks A, B and C give the label ABC.
				province = dialog.getCity1();
				city = dialog.getCity2();
				district = dialog.getCity3();
				tv_address.setText(province + city + district);
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.dismiss();
	}

	private void addAddress() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("province", province);
		paramMap.put("city", city);
		paramMap.put("district", district);
		paramMap.put("address", address);
		paramMap.put("contact", name);
		paramMap.put("contactPhone", phone);
		// Request code 0 is the value onTaskFinish matches to recognise this reply.
		postWithHeader(0, paramMap,
				add_address_url);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		tvTitle = ((TextView) findViewById(R.id.title_tv));
		back_btn = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle.setText(R.string.newaddress);
		tvCommit = (TextView) findViewById(R.id.tv_commit);
		tvCommit.setOnClickListener(this);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_user);
		et_address = (EditText) findViewById(R.id.et_address);
		et_phone = (EditText) findViewById(R.id.et_tel);
		tv_address = (TextView) findViewById(R.id.et_bcd);
		tv_address.setOnClickListener(this);
		tv_address.setText(province + city + district);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			// Checks run name, then phone, then address; the first empty one toasts and breaks
			// out, so only that field is reported and nothing is posted.
			if (et_name.getText().toString().equals("")) {
				showToast("请输入姓名");
				break;
			}
			name = et_name.getText().toString();
			if (et_phone.getText().toString().equals("")) {
				showToast("请输入联系电话");
				break;
			}
			phone = et_phone.getText().toString();
			if (et_address.getText().toString().equals("")) {
				showToast("请输入详细地址");
				break;
			}
			address = et_address.getText().toString();
			addAddress();
			break;
		case R.id.title_left_btn:
			finish();
			break;
		// Tapping the address label reopens the city dialog, whose OK listener from onCreate
		// updates the three region fields.
		case R.id.et_bcd:
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskFinish(int requestCode, int resultCode, Intent data,
			Object extraData) {
		// The progress bar is hidden for every finished task, whatever its result.
		hideProgressBar();
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK
				&& requestCode == 0) {
			// The reply body arrives as the Content string extra; text that is not JSON or lacks
			// success is caught and only logged, leaving the screen open.
			String result = data.getStringExtra("Content");
			System.out.println("result : " + result);
			JSONObject resultObject;
			try {
				resultObject = new JSONObject(result);
				boolean status = resultObject.getBoolean("success");
				if (status) {
					// runOnUiThread puts the toast and finish on the main thread.
					this.runOnUiThread(new Runnable() {
						public void run() {
							showToast("添加成功");
							finish();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
