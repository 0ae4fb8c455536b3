/*
 * Edits one saved contact address that arrives in the launching intent under "data", prefilling
 * the form and letting the user pick province, city and district from a selection dialog.
 * Submitting posts an edit request and the delete button posts a delete request. Both use request
 * code 0, so onTaskFinish treats them the same way: if the JSON reply has "success" true, it shows
 * a toast and closes the screen. The name, phone and detail address are copied into fields during
 * onClick validation, before editAddress reads them.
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
import com.torritor.zjch.model.Address;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity  extends AsyncTaskActivity {
	private TextView tvTitle;
	private ImageView back_btn;
	private TextView delete_btn;
	private String edit_address_url = "http://203.0.113.10:9080/zhengjingchouhuo/contactAddress/editContactAddress";
	private String delete_address_url = "http://203.0.113.10:9080/zhengjingchouhuo/contactAddress/deleteContactAddress";
	private EditText et_name, et_address, et_phone;
	private TextView tv_address;
	private TextView tvCommit;
	private String name, phone, address;
	private SelectCityDialog dialog;
	private Address data;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_newaddress);

		// The extra must be a non-null Address, because initView reads its getters straight away
		// and the dialog listener writes into it.
		data = (Address) getIntent().getSerializableExtra("data");

		// Must run after data is assigned, because it fills the fields from data's getters.
		initView();

		dialog = new SelectCityDialog(EditAddressActivity.this);

		// The chosen region is written back into data, so editAddress later sends it. The label
		// joins the three parts with no separator, so "A", "B", "C" shows as "ABC".
		dialog.setOk_linster(new DbtnLinster() {

			@Override
			public void onClick(View v) {
				data.setProvice(dialog.getCity1());
				data.setCity(dialog.getCity2());
				data.setDistrict(dialog.getCity3());
				tv_address.setText(data.getProvice() + data.getCity() + data.getDistrict());
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.dismiss();
	}

	/**
	 * Province, city and district come from data, which may have been changed by the dialog. Name,
	 * phone and address come from the fields that onClick sets just before this call.
	 */
	private void editAddress() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("contactAddressId",data.getId());
		paramMap.put("province",data.getProvice());
		paramMap.put("city",data.getCity());
		paramMap.put("district",data.getDistrict());
		paramMap.put("address",address);
		paramMap.put("contact",name);
		paramMap.put("contactPhone",phone);
		postWithHeader(0, paramMap, edit_address_url);
	}

	/**
	 * This uses the same request code 0 as the edit, so a successful delete gives the same toast
	 * and also closes the screen.
	 */
	private void deleteAddress() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("contactAddressId",data.getId());
		postWithHeader(0, paramMap, delete_address_url);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		back_btn = (ImageView) findViewById(R.id.title_left_btn);
		tvTitle.setText(R.string.editaddress);
		tvCommit = (TextView) findViewById(R.id.tv_commit);
		tvCommit.setText(R.string.changecommit);
		// The activity is the listener for the commit, back, delete and region views, and onClick
		// dispatches on the view id.
		tvCommit.setOnClickListener(this);

		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);

		delete_btn = (TextView) findViewById(R.id.tv_right_btn);
		delete_btn.setText(R.string.delete);
		delete_btn.setOnClickListener(this);
		delete_btn.setVisibility(View.VISIBLE);

		et_name = (EditText) findViewById(R.id.et_user);
		et_address = (EditText) findViewById(R.id.et_address);
		et_phone = (EditText) findViewById(R.id.et_tel);
		et_name.setText(data.getName());
		et_address.setText(data.getAddress());
		et_phone.setText(data.getTel());
		tv_address = (TextView) findViewById(R.id.et_bcd);
		tv_address.setOnClickListener(this);
		tv_address.setText(data.getProvice() + data.getCity() + data.getDistrict());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Fields are checked in the order name, phone, address. The first empty one shows a toast
		// and returns without sending anything. Text is not trimmed, so whitespace-only input
		// passes.
		case R.id.tv_commit:
			if (et_name.getText().toString().equals("")) {
				showToast("请输入姓名");
				return;
			}
			name = et_name.getText().toString();
			if (et_phone.getText().toString().equals("")) {
				showToast("请输入联系电话");
				return;
			}
			phone = et_phone.getText().toString();
			if (et_address.getText().toString().equals("")) {
				showToast("请输入详细地址");
				return;
			}
			address = et_address.getText().toString();
			editAddress();
			break;
		case R.id.title_left_btn:
			finish();
			break;
		// Reopens the dialog created in onCreate, whose OK listener updates data and the label.
		case R.id.et_bcd:
			dialog.show();
			break;
		case R.id.tv_right_btn:
			deleteAddress();
			break;
		default:
			break;
		}
	}

	/**
	 * Here "data" is the result Intent and hides the Address field. Any result other than OK only
	 * hides the progress bar.
	 */
	public void onTaskFinish(int requestCode, int resultCode, Intent data, Object extraData) {
		hideProgressBar();
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
			String result;
			switch (requestCode) {
			case 0:
				// The response body is read from the "Content" extra as a JSON string.
				result = data.getStringExtra("Content");
				System.out.println("result : " + result);
				try {
					JSONObject object = new JSONObject(result);
					// getBoolean throws if the key is missing or is not a boolean, and the catch
					// below swallows that. A false value leaves the screen open with no message.
					boolean status = object.getBoolean("success");
					if (status) {
						// The toast and finish are posted to the UI thread, so they run there
						// whichever thread delivers this callback.
						runOnUiThread(new Runnable() {

							public void run() {

								showToast("操作成功");
								finish();

							}
						});
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
		}

	}
}
