/*
 * Binds a copied list of Goods to rows that each hold a full-width left panel and a fixed-width
 * right panel. getView fills each row's text from its Goods, reads market price and origin from
 * the tag string, loads the product image and adds the row's two image views to
 * MyApplication.views2. A tap on the right panel goes to the listener set through
 * setOnRightItemClickListener, along with the row position. recyle blanks every image view
 * collected in views2 and then empties that list.
 */
package com.torritor.zjch.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.Imageloader;
import com.torritor.zjch.R;
import com.torritor.zjch.model.Goods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectAdapter extends BaseAdapter{

   private Context mContext =  null;										 
	private List<Goods> mData ;
	/**
	 * Width of each row's right panel, passed to LinearLayout.LayoutParams, which takes pixels; 0
	 * gives the panel no width.
	 */
	private int mRightWidth = 0 ;
	
	public CollectAdapter(Context ctx ,List<Goods> data  , int rightWidth){
		mContext =  ctx;
		// The list is copied, so later changes to the caller's list do not change the rows until
		// setData is called.
		mData = new ArrayList<Goods>(data) ;
		mRightWidth = rightWidth ;
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	/**
	 * Swaps in a copy of the list without notifying. Call notifyDataSetChanged afterwards so the row count and
	 * the shown rows stay in step.
	 */
	public void setData(List<Goods> data){
		this.mData = new ArrayList<Goods>(data) ;
	}
	

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder	=	null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collect ,parent,false);
			holder	=	new ViewHolder();
			holder.item_left	=	(LinearLayout) convertView.findViewById(R.id.ll_left);
			holder.item_right	=	(RelativeLayout) convertView.findViewById(R.id.rl_right);
			holder.tv_title	=	(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_from	=	(TextView) convertView.findViewById(R.id.tv_from_detail);
			holder.tv_price	=	(TextView) convertView.findViewById(R.id.tv_price_detail);
			holder.tv_price2	=	(TextView) convertView.findViewById(R.id.tv_price2_detail);
			holder.tv_count1	=	(TextView) convertView.findViewById(R.id.tv_count_detail);
			holder.tv_count2	=	(TextView) convertView.findViewById(R.id.tv_count2_detail);
			holder.iv	=	(ImageView) convertView.findViewById(R.id.iv_goods);
			holder.iv2	=	(ImageView) convertView.findViewById(R.id.iv_recommend);
			convertView.setTag(holder);
		}else {
			holder	=	(ViewHolder) convertView.getTag();
		}
		
		// The layout params are rebuilt on every call, so a recycled row also gets a left panel
		// that fills its parent and a right panel exactly mRightWidth wide.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		
		
		holder.tv_title.setText(mData.get(position).getName());
		holder.tv_from.setText(mData.get(position).getOrigin());
		holder.tv_price.setText(mData.get(position).getPrice());
		holder.tv_count1.setText(mData.get(position).getChouCount()+"") ;
		holder.tv_count2.setText(mData.get(position).getAttendCount()+"");
		// Origin and market price fall back to the placeholder "未知" ("unknown") and change only
		// when the tags hold a matching label.
		holder.tv_from.setText("未知");
		holder.tv_price.setText("未知");
		if(mData.get(position).getTags()!=null){
			// Single quotes in the stored tags become double quotes, so a string such as
			// [{'label':'产地','value':'X'}] parses as JSON. If parsing still fails, the stack trace
			// is printed, tag stays null, the loop is skipped and both placeholders remain.
			String newtags= mData.get(position).getTags().replace("'", "\"");
			JSONArray tag = null;
			try {
				tag = new JSONArray(newtags);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			// Only the labels "市场价" (market price) and "产地" (origin) are used and all other
			// entries are ignored. When a label appears twice, the later entry's value wins.
			for(int i=0;tag!=null&&i<tag.length();i++){
				JSONObject obj = tag.optJSONObject(i);
				String lab = obj.optString("label");
				String value = obj.optString("value");
				if(lab.equals("市场价")){
					holder.tv_price.setText(value);
				}else if(lab.equals("产地")){
					holder.tv_from.setText(value);
				}
			}
		}
		if(mData.get(position).isRecommend()){
			holder.iv2.setVisibility(View.VISIBLE);
		}else{
			holder.iv2.setVisibility(View.GONE);
		}
		holder.tv_price2.setText(mData.get(position).getPrice());
		// setFlags replaces the paint's whole flag set, so the market price is drawn struck
		// through and anti-aliased and any other paint flags are cleared.
		holder.tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		Imageloader.loadImage(mData.get(position).getUrl(), mContext, holder.iv);
		 // Both image views are appended on every bind, recycled rows included, so one view can be
		 // listed several times until recyle empties the list.
		 MyApplication.views2.add(holder.iv);
		 MyApplication.views2.add(holder.iv2);
		
		// 设置右边点击事件
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null){
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}
	
	
	public void setOnRightItemClickListener(onRightItemClickListener listener){
		mListener = listener;
	}
	
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	private onRightItemClickListener mListener = null;
	
	static class ViewHolder{
		LinearLayout item_left ;
		RelativeLayout item_right ;
		TextView tv_title ;
		TextView tv_from ;
		TextView tv_price ;
		TextView tv_price2 ;
		TextView tv_count1 ;
		TextView tv_count2 ;
		ImageView iv ,iv2;
	}


	/**
	 * For each collected view this sets the background resource to 0 and the bitmap and drawable
	 * to null, which drops its references to images. It then empties views2, and rows add
	 * themselves again on their next getView.
	 */
	public void recyle() {
		for(int i=0;i<MyApplication.views2.size();i++){
	          ImageView iv  =  MyApplication.views2.get(i);
	          iv.setBackgroundResource(0);
	          iv.setImageBitmap(null);
	          iv.setImageDrawable(null);
	        }
		MyApplication.views2.clear();
		
	}
}
