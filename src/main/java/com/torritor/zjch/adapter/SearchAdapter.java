/*
 * Binds a list of Goods to search-result rows. The adapter keeps the caller's list itself, so
 * changes to that list appear after notifyDataSetChanged. getView sets the name and current price,
 * reads market price and origin from the tag string, and shows both counts and the recommend
 * badge. It also loads the image and adds both image views to MyApplication.views3. recyle blanks
 * every collected view and empties views3.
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
import android.widget.TextView;

import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.Imageloader;
import com.torritor.zjch.R;
import com.torritor.zjch.model.Goods;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends BaseAdapter{

   private Context mContext =  null;										 
	private List<Goods> mData ;
	
	public SearchAdapter(Context ctx ,List<Goods> data ){
		mContext =  ctx;
		mData = data ;
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	/**
	 * Stores the passed reference without copying it and sends no notification, so
	 * notifyDataSetChanged has to follow before the rows change.
	 */
	public void setData(List<Goods> data){
		this.mData = data ;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search ,parent,false);
			holder	=	new ViewHolder();
			holder.item_left	=	(LinearLayout) convertView.findViewById(R.id.ll_left);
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
		
		
		holder.tv_title.setText(mData.get(position).getName());
		// Origin and market price show "未知" ("unknown") unless the tags hold a matching label.
		holder.tv_from.setText("未知");
		holder.tv_price.setText("未知");
		holder.tv_price2.setText(mData.get(position).getPrice());
		// setFlags replaces the paint's whole flag set, so the market price is drawn struck
		// through and anti-aliased.
		holder.tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		if(mData.get(position).getTags()!=null){
			// Single quotes become double quotes so the stored tags parse as a JSONArray. If
			// parsing fails, the stack trace is printed, tag stays null, the loop is skipped and
			// the placeholders remain.
			String newtags= mData.get(position).getTags().replace("'", "\"");
			JSONArray tag = null;
			try {
				tag = new JSONArray(newtags);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			// Only "市场价" (market price) and "产地" (origin) are read, and a later entry with the
			// same label overrides an earlier one.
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
		holder.tv_count1.setText(mData.get(position).getChouCount() +"") ;
		holder.tv_count2.setText(mData.get(position).getAttendCount()+"");
		if(mData.get(position).isRecommend()){
			holder.iv2.setVisibility(View.VISIBLE);
		}else{
			holder.iv2.setVisibility(View.GONE);
		}
		Imageloader.loadImage(mData.get(position).getUrl(),  mContext, holder.iv);
		 // Both image views are appended on every bind, so a recycled view can appear several
		 // times until recyle runs.
		 MyApplication.views3.add(holder.iv);
		 MyApplication.views3.add(holder.iv2);
		return convertView;
	}
	
	static class ViewHolder{
		LinearLayout item_left ;
		TextView tv_title ;
		TextView tv_from ;
		TextView tv_price ;
		TextView tv_price2 ;
		TextView tv_count1 ;
		TextView tv_count2 ;
		ImageView iv ;
		ImageView iv2 ;

	}


	/**
	 * For each view in views3 this sets the background resource to 0 and the bitmap and drawable
	 * to null. It then empties the list, and shown rows add their views again on their next bind.
	 */
	public void recyle() {
		for(int i=0;i<MyApplication.views3.size();i++){
	          ImageView iv  =  MyApplication.views3.get(i);
	          iv.setBackgroundResource(0);
	          iv.setImageBitmap(null);
	          iv.setImageDrawable(null);
	        }
		MyApplication.views3.clear();
		
	}
}
