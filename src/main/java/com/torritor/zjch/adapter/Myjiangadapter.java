/*
 * Binds a copied list of Record to order rows shown for MyjiangActivity. Each row shows the goods
 * image, name and count, a date marked as a purchase or a prize, and a shipping status. It also
 * shows either the saved address or an input button that opens one of two address-choosing
 * activities. A record with status 2 gets a button that hands the record to the activity's shouhuo
 * method; any other status gets a text that depends on the address and on status 3. Each bind adds
 * the goods image view to MyApplication.views4, and recyle blanks those views and empties the
 * list.
 */
package com.torritor.zjch.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.widget.Imageloader;
import com.torritor.zjch.R;
import com.torritor.zjch.activity.ChooseAddressActivity;
import com.torritor.zjch.activity.ChooseAddressActivity2;
import com.torritor.zjch.activity.MyjiangActivity;
import com.torritor.zjch.model.Record;

import java.util.ArrayList;
import java.util.List;

public class Myjiangadapter extends BaseAdapter{

   /**
    * Typed as MyjiangActivity rather than Context so the get button can call shouhuo. It also
    * serves as the Context for inflating rows and starting activities.
    */
   private MyjiangActivity mContext =  null;										 
	private List<Record> mData ;
	
	public Myjiangadapter(MyjiangActivity ctx ,List<Record> data ){
		mContext =  ctx;
		// The list is copied, so later changes to the caller's list do not reach the rows.
		mData = new ArrayList<Record>(data) ;
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	/**
	 * Swaps in a copy of the list without notifying. The caller must call notifyDataSetChanged.
	 */
	public void setData(List<Record> data){
		this.mData = new ArrayList<Record>(data) ;
	}
	/**
	 * Replaces the list with a new empty one instead of clearing it, so the list from the
	 * constructor or setData is left untouched. No change notification is sent.
	 */
	public void clear (){
		mData =new ArrayList<Record>();
	}
	

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InlinedApi", "NewApi", "SimpleDateFormat" })
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder	=	null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myjiang ,parent,false);
			holder	=	new ViewHolder();
			holder.tv_name	= (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time	= (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_status	= (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_count	= (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_sname	= (TextView) convertView.findViewById(R.id.tv_sname);
			holder.tv_sname_detail	= (TextView) convertView.findViewById(R.id.tv_sname_detail);
			holder.tv_tel	= (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tv_tel_detail	= (TextView) convertView.findViewById(R.id.tv_tel_detail);
			holder.tv_saddress	= (TextView) convertView.findViewById(R.id.tv_saddress);
			holder.tv_saddress_detail	= (TextView) convertView.findViewById(R.id.tv_saddress_detail);
			holder.tv_inputaddress	= (TextView) convertView.findViewById(R.id.tv_inputaddress);
			holder.tv_post	= (TextView) convertView.findViewById(R.id.tv_post);
			holder.tv_status2	= (TextView) convertView.findViewById(R.id.tv_status2);
			holder.tv_get	= (TextView) convertView.findViewById(R.id.tv_get);
			holder.iv_goods	= (ImageView) convertView.findViewById(R.id.iv_goods);
			holder.rl_address	= (RelativeLayout) convertView.findViewById(R.id.rl_address);
			holder.rl_input_address	= (RelativeLayout) convertView.findViewById(R.id.rl_input_address);
			holder.rl_get	= (RelativeLayout) convertView.findViewById(R.id.rl_get);
			convertView.setTag(holder);
		}else{
			holder	= (ViewHolder) convertView.getTag();
		}
		// isBuy picks the suffix "直接购买" (direct purchase) or "中奖" (prize won). It is appended
		// right after getDate with no space.
		if(mData.get(position).isBuy()){
			holder.tv_time.setText(mData.get(position).getDate() + "直接购买");
		}else{
			holder.tv_time.setText(mData.get(position).getDate() + "中奖");
		}
		
		// Only status 2 shows as shipped ("已发货"); every other value shows "未发货" (not shipped).
		if(mData.get(position).getStatus() == 2){
			holder.tv_status.setText("已发货");
		}else{
			holder.tv_status.setText("未发货");
		}
		Imageloader.loadImage(mData.get(position).getGoods().getUrl(),  mContext, holder.iv_goods);
	 // The goods image view is appended on every bind, recycled rows included, until recyle
	 // empties views4.
	 MyApplication.views4.add(holder.iv_goods);
		holder.tv_name.setText(mData.get(position).getGoods().getName());	
		holder.tv_count.setText("x"+mData.get(position).getGoods().getCount());
		// With no address, the input row and button are shown. A tap opens ChooseAddressActivity2
		// with getCode for a purchase, or ChooseAddressActivity with getId otherwise, both under
		// the extra "orderCode".
		if(mData.get(position).getAddress() == null){
			holder.rl_input_address.setVisibility(View.VISIBLE);
			holder.tv_inputaddress.setVisibility(View.VISIBLE);
			holder.tv_inputaddress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mData and position are read when the tap happens, so after setData the
					// position indexes whichever list the adapter holds at that moment.
					if(mData.get(position).isBuy()){
						Intent intent = new Intent(mContext,ChooseAddressActivity2.class);
						intent.putExtra("orderCode", mData.get(position).getCode());
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext,ChooseAddressActivity.class);
						intent.putExtra("orderCode", mData.get(position).getId());
						mContext.startActivity(intent);
					}
					
				}
			});
		}else{
			holder.rl_input_address.setVisibility(View.GONE);
			holder.tv_inputaddress.setVisibility(View.GONE);
			// Province, city, district and street are joined with no separator; for example, the
			// parts "P", "C", "D" and "S" give "PCDS".
			holder.tv_saddress_detail.setText(mData.get(position).getAddress().getProvice()+mData.get(position).getAddress().getCity()+mData.get(position).getAddress().getDistrict()+mData.get(position).getAddress().getAddress());
			holder.tv_tel_detail.setText(mData.get(position).getAddress().getTel());
			holder.tv_sname_detail.setText(mData.get(position).getAddress().getName());
		}
		if(mData.get(position).getPostCode()== null){
			// INVISIBLE keeps the post code's space in the layout, while GONE would remove it.
			holder.tv_post.setVisibility(View.INVISIBLE);
		}else{
			holder.tv_post.setText(mData.get(position).getPostCode());
			holder.tv_post.setVisibility(View.VISIBLE);
		}
		// Status 2 shows the get row and hides the status text. Tapping tv_get passes the record
		// at this position to the activity's shouhuo.
		if(mData.get(position).getStatus()==2){
			holder.rl_get.setVisibility(View.VISIBLE);
			holder.tv_status2.setVisibility(View.INVISIBLE);
			holder.tv_get.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.shouhuo(mData.get(position));
					
				}
			});
		}else{
			holder.rl_get.setVisibility(View.INVISIBLE);
			holder.tv_status2.setVisibility(View.VISIBLE);
			// Without an address the text reads "发货地址待确认" (address to be confirmed); with one it
			// reads "待发货" (awaiting shipment). Status 3 then overrides both with "交易已完成"
			// (completed). For example, status 3 with a null address shows "交易已完成", while the
			// input-address row from above stays visible.
			if(mData.get(position).getAddress() == null){
				holder.tv_status2.setText("发货地址待确认");
			}else{
				holder.tv_status2.setText("待发货");
			}
			
			if(mData.get(position).getStatus()==3){
				holder.tv_status2.setText("交易已完成");
			}
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView tv_name,tv_time ,tv_status ,tv_count ,tv_sname ,tv_sname_detail ,tv_tel ,tv_tel_detail  ,tv_saddress,tv_saddress_detail,tv_inputaddress,tv_post,tv_status2,tv_get ;
		ImageView iv_goods;
		RelativeLayout rl_address,rl_input_address,rl_get; 
	}


	/**
	 * For each image view in views4 this sets the background resource to 0 and the bitmap and
	 * drawable to null, then empties the list.
	 */
	public void recyle() {
		for(int i=0;i<MyApplication.views4.size();i++){
	          ImageView iv  =  MyApplication.views4.get(i);
	          iv.setBackgroundResource(0);
	          iv.setImageBitmap(null);
	          iv.setImageDrawable(null);
	        }
		MyApplication.views4.clear();
		
	}
}
