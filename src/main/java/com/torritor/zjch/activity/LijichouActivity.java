/*
 * Runs a lucky draw for a Goods item. A seek bar sets how many tickets to use, and the commit
 * button shows an animation, then after a two-second pause posts the draw request from a worker
 * thread. onTaskFinish hides the animation and, when the server reports success, shows either the
 * no-win panel or the win panel with the item name and amount. The win panel's address action
 * passes the returned id to ChooseAddressActivity. The count field is shared by the seek bar
 * listener, the commit check and the request.
 */
package com.torritor.zjch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eventslin.elma.widget.gif.GifView;
import com.torritor.android.tasks.TaskManager;
import com.torritor.newproject.activity.base.AsyncTaskActivity;
import com.torritor.zjch.R;
import com.torritor.zjch.model.Goods;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LijichouActivity extends AsyncTaskActivity {
	private TextView tvTitle, tv_chou, tv_buy_count_count,tv_text_yes_jiang_address,tv_text_no_jiang_jixu,tv_text_no_jiang_lookother,tv_text_yes_jiang2;
	private ImageView back_btn,iv_close_yes_jiang,iv_close_no_jiang;
	private SeekBar sb;
	private GifView gifView;
	private RelativeLayout rl_gif,rl_no_jiang,rl_yes_jiang;
	private Goods data;
	/**
	 * Starts at 1, so committing before touching the seek bar draws one ticket.
	 */
	private int count = 1;
	private String chou_url = "http://203.0.113.10:9080/zhengjingchouhuo/clientUser/executeLuckyDraw";
	/**
	 * Set from the winning response's label and sent on as orderCode.
	 */
	private long id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lijichou);
		data = (Goods) getIntent().getSerializableExtra("data");
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText(R.string.lijichou);
		tv_chou = (TextView) findViewById(R.id.tv_commit);
		tv_text_yes_jiang2=(TextView) findViewById(R.id.tv_text_yes_jiang2);
		tv_chou.setOnClickListener(this);
		back_btn = (ImageView) findViewById(R.id.title_left_btn);
		iv_close_yes_jiang=(ImageView) findViewById(R.id.iv_close_yes_jiang);
		iv_close_yes_jiang.setOnClickListener(this);
		iv_close_no_jiang=(ImageView) findViewById(R.id.iv_close_no_jiang);
		iv_close_no_jiang.setOnClickListener(this);
		tv_buy_count_count = (TextView) findViewById(R.id.tv_buy_count_count);
		back_btn.setImageResource(R.drawable.bt_back);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		rl_gif=(RelativeLayout) findViewById(R.id.rl_gif);
		rl_no_jiang=(RelativeLayout) findViewById(R.id.rl_no_jiang);
		rl_yes_jiang=(RelativeLayout) findViewById(R.id.rl_yes_jiang);
		gifView = (GifView) findViewById(R.id.gif);
		WindowManager wm=this.getWindowManager();
		Display display=wm.getDefaultDisplay();
		int screemWidth=display.getWidth();
		// Sizes are derived from the screen width, e.g. 720 px gives 720*444/720/2 = 222 and 720/2
		// = 360; multiplying before dividing avoids losing precision to integer division.
		gifView.setGifImage(R.drawable.lottery_draw, screemWidth*444/720/2,screemWidth/2);
		tv_text_yes_jiang_address=(TextView) findViewById(R.id.tv_text_yes_jiang_address);
		tv_text_yes_jiang_address.setOnClickListener(this);
		tv_text_no_jiang_jixu=(TextView) findViewById(R.id.tv_text_no_jiang_jixu);
		tv_text_no_jiang_jixu.setOnClickListener(this);
		tv_text_no_jiang_lookother=(TextView) findViewById(R.id.tv_text_no_jiang_lookother);
		tv_text_no_jiang_lookother.setOnClickListener(this);
		
		sb = (SeekBar) findViewById(R.id.sb_count);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
						tv_buy_count_count.setText(progress + "");
						// The seek bar's progress becomes the draw count directly.
						count = progress;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			// A count of 0 stops the draw with a toast.
			if (count == 0) {
				showToast("请选择购买数量");
			} else {
				chou();
			}
			break;
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.iv_close_no_jiang:
			rl_no_jiang.setVisibility(View.GONE);
			break;
		case R.id.tv_text_no_jiang_lookother:
			// Needs a created JiangDetailActivity, because instance is dereferenced; finish3 runs
			// on it and then this screen closes.
			JiangDetailActivity.instance.finish3();
			finish();
			break;
			// Hides the panel and draws again with the same count.
			case R.id.tv_text_no_jiang_jixu:
			rl_no_jiang.setVisibility(View.GONE);
			chou();
			break;
		case R.id.iv_close_yes_jiang:
			rl_yes_jiang.setVisibility(View.GONE);
			break;
		case R.id.tv_text_yes_jiang_address:
			rl_yes_jiang.setVisibility(View.GONE);
			Intent intent=new Intent(this, ChooseAddressActivity.class);
			// id holds the label from the latest winning response, since this panel opens only
			// after a win.
			intent.putExtra("orderCode",id);
			startActivity(intent);
			finish3();
			break;
			
		}
	}

	private void chou() {
		rl_gif.setVisibility(View.VISIBLE);
		// The sleep keeps the animation up for at least two seconds; running it on a new thread
		// keeps the UI responsive. An interrupt is only logged and the request is still sent.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("productId", data.getId());
				paramMap.put("lotteryNum", count);
				// Sent under code 25, which onTaskFinish matches.
				postWithHeaderNoProgress(25, paramMap, chou_url);

			}
		}).start();
		 
	}

	@Override
	public void onTaskFinish(int requestCode, int resultCode, Intent data,
			Object extraData) {
		// The animation is hidden for every result, including errors.
		hideProgressBar();
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				rl_gif.setVisibility(View.GONE);
			}
		});
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
			String result = data.getStringExtra("Content");
			
			try {
				final JSONObject root = new JSONObject(result);
				if (requestCode == 25) {
					runOnUiThread(new Runnable() {
						public void run() {
							rl_gif.setVisibility(View.GONE);
							// A missing or non-boolean success leaves status false, so the
							// error_description toast shows.
							boolean status = false;
							try {
								status = root.getBoolean("success");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (status) {
								JSONObject obj = root.optJSONObject("data");
								// A value of 0 means no win; otherwise, e.g. value 2, the panel
								// reads the item name followed by * 2.
								int count = obj.optInt("value");
								if (count==0) {
									rl_no_jiang.setVisibility(View.VISIBLE);
								}else {
									id=obj.optLong("label");
									// The outer class is named because the Intent parameter data
									// shadows the Goods field.
									tv_text_yes_jiang2.setText(LijichouActivity.this.data.getName()+" * "+count);
									rl_yes_jiang.setVisibility(View.VISIBLE);
								}
							}else {
								showToast(root.optString("error_description"));
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Non-OK results go to parseError, with the animation already hidden.
			parseError(requestCode, resultCode, data, extraData);
		}
	}
}
