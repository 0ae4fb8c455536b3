/*
 * Lists the user's lottery ticket records: onCreate builds the list and adapter, then initData
 * sends one request with code 0 and no parameters through getWithHeader. The reply arrives in
 * parseData, which turns each entry of "data" into a Notice appended to mData, then refreshes the
 * adapter on the UI thread.
 */
package com.torritor.zjch.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.newproject.application.MyApplication;
import com.torritor.zjch.R;
import com.torritor.zjch.adapter.TicketRecordAdapter;
import com.torritor.zjch.model.Notice;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 中奖纪录界面
 */
public class TicketRecordActivity extends AsyncTaskActivity{
	private TextView tvTitle; // 标题
	private ImageView back_btn;
	private ListView lv_notice;
	private TicketRecordAdapter adapter;
	/**
	 * Shared with the adapter and filled by parseData.
	 */
	private ArrayList<Notice> mData;
	private String get_products_url = "http://203.0.113.10:9080/zhengjingchouhuo/clientUser/getLotteryRecords";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ticket_record);
		MyApplication.getInstance().addActivity(this);
		initView();
		initData();
	}
	
	/**
	 * Clears old rows; the adapter is not notified here but after the reply is parsed.
	 */
	private void initData() {
		mData.clear();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
        getWithHeader(0,paramMap , get_products_url);
	}
	
	@Override
	public void parseData(int requestCode,JSONObject response) {
		JSONObject root = response;
		try {
			if(requestCode == 0){
				boolean status = root.getBoolean("success");
				if(status){
					
					JSONArray array = root.optJSONArray("data");
					for(int i =0 ; i < array.length(); i ++ ){
						 JSONObject obj =  array.optJSONObject(i);
						 Notice no = new Notice();
						 no.setDate(obj.optString("creationTime"));
						 no.setName(obj.optString("description"));
						 // The count gets the suffix 张, e.g. lotteryCount 3 shows as "3张".
						 no.setDetail(obj.optString("lotteryCount")+"张");
						 mData.add(no);
					}
					// Rows are added to mData before this point; the adapter is told about them
					// only on the UI thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							adapter.setData(mData);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before initData, which clears the mData list created here.
	 */
	private void initView() {
		tvTitle = (TextView) this.findViewById(R.id.title_tv);
		back_btn = (ImageView) this.findViewById(R.id.title_left_btn);
		
		tvTitle.setText(R.string.jiangrecord);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		
		lv_notice = (ListView) this.findViewById(R.id.lv_notice);
		mData = new ArrayList<Notice>();
		adapter = new TicketRecordAdapter(this,mData);
		lv_notice.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			TicketRecordActivity.this.finish();
			break;
		}
	}
}
