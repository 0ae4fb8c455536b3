/*
 * Binds a list of Goods to rows that use one of two layouts depending on position. Each bind fills
 * the name, prices, origin and count. A row's image and recommend badge are set when the row is
 * first inflated, and row 0 sets them again on every bind. The adapter keeps the caller's list
 * rather than a copy. refreshData swaps that list and has notifyDataSetChanged run on the
 * activity's UI thread. The image views of each newly inflated row go into MyApplication.views1,
 * and recyle blanks them and empties that list.
 */
package com.torritor.zjch.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.Imageloader;
import com.torritor.zjch.R;
import com.torritor.zjch.model.Goods;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageAdapter extends BaseAdapter {

	private Activity act ;
	private List<Goods> mData;
	/**
	 * Points to this adapter so the Runnable in refreshData can call notifyDataSetChanged on it.
	 */
	private HomepageAdapter adapter ;
	public HomepageAdapter(Activity activity,List<Goods> data) {
		act = activity;
		mData = data ;
		adapter = this ;
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	/**
	 * The list reference changes at once, but the list view learns of the change only when the
	 * Runnable passed to runOnUiThread runs.
	 */
	public void refreshData(List<Goods> data){
		this.mData =data ;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder	=	null;
		if (convertView != null) {
			holder	=	(ViewHolder) convertView.getTag(); 
		}else {
			holder	=	new	ViewHolder();
			// The layout is chosen only when a row is inflated: even positions get item_homepage1
			// and odd ones get item_homepage2. A recycled view keeps the layout it was created
			// with.
			if(position%2==0){
				convertView = LayoutInflater.from(act).inflate(R.layout.item_homepage1, parent, false);
			}else {
				convertView = LayoutInflater.from(act).inflate(R.layout.item_homepage2, parent, false);
			}
			holder.tv_price	=	(TextView) convertView.findViewById(R.id.tv_price_detail);
			holder.tv_price2	=	(TextView) convertView.findViewById(R.id.tv_price2_detail);
			holder.tv_name	=	(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count	=	(TextView) convertView.findViewById(R.id.tv_count_detail);
			holder.tv_from	=	(TextView) convertView.findViewById(R.id.tv_from_detail); 	
			holder.iv_image	=	(ImageView) convertView.findViewById(R.id.iv_goods);
			holder.iv_recommend	= (ImageView) convertView.findViewById(R.id.iv_recommend);
			
			// The image and the badge are bound here, when a row is inflated, and again for row 0
			// further down. Only the views created here are added to views1.
			Imageloader.loadImage(mData.get(position).getUrl(), act, holder.iv_image);
			if(mData.get(position).isRecommend()){
				holder.iv_recommend.setVisibility(View.VISIBLE);
			}else{
				holder.iv_recommend.setVisibility(View.GONE);
			}
			MyApplication.views1.add(holder.iv_image);
			MyApplication.views1.add(holder.iv_recommend);
		}
		holder.tv_name.setText(mData.get(position).getName());
		// Origin and market price start as "未知" ("unknown"). setFlags replaces all paint flags, so
		// the market price is struck through and anti-aliased.
		holder.tv_from.setText("未知");
		holder.tv_price.setText("未知");
		holder.tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		holder.tv_price2.setText(mData.get(position).getPrice());
		if(mData.get(position).getTags()!=null){
			// Single quotes become double quotes so the tag string parses as a JSONArray. If
			// parsing fails, tag stays null and the placeholders remain. "市场价" sets the market
			// price, "产地" sets the origin, and the last matching entry wins.
			String newtags= mData.get(position).getTags().replace("'", "\"");
			JSONArray tag = null;
			try {
				tag = new JSONArray(newtags);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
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
		holder.tv_count.setText(mData.get(position).getChouCount()+"");
		// Records which row this view was last bound to. The tag is set on every call, but it
		// always holds the same holder.
		holder.position	=	position ;
		
		
		// For row 0 the image views are looked up again and the image and badge reloaded on every
		// bind, whether the view is new or recycled.
		if(position==0){
			holder.iv_image	=	(ImageView) convertView.findViewById(R.id.iv_goods);
			holder.iv_recommend	= (ImageView) convertView.findViewById(R.id.iv_recommend);
			Imageloader.loadImage(mData.get(position).getUrl(), act, holder.iv_image);
			if(mData.get(position).isRecommend()){
				holder.iv_recommend.setVisibility(View.VISIBLE);
			}else{
				holder.iv_recommend.setVisibility(View.GONE);
			}
		}
		
		convertView.setTag(holder);
		return convertView;
	}
	
	static class ViewHolder{
		TextView tv_name ;
		TextView tv_from ;
		TextView tv_price ;
		TextView tv_price2 ;
		TextView tv_count ;
		ImageView  iv_image , iv_recommend;
		int position	=	-1 ; 
		
	}

	/**
	 * For each image view in views1 this sets the background resource to 0 and the bitmap and
	 * drawable to null, then empties the list.
	 */
	public void recyle() {
		for(int i=0;i<MyApplication.views1.size();i++){
          ImageView iv  =  MyApplication.views1.get(i);
          iv.setBackgroundResource(0);
          iv.setImageBitmap(null);
          iv.setImageDrawable(null);
        }
		MyApplication.views1.clear();
	}
	

}
