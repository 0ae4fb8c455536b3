/*
 * Shows a user's draw records in a list, one row per Goods with its picture, name, ticket count
 * and draw time. The adapter keeps its own copy of the list, and getView binds each row through a
 * ViewHolder kept in the row's tag. Every bound ImageView is also added to the static
 * MyApplication.views3 list, which recyle() walks to drop the images before emptying it.
 */
package com.torritor.zjch.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the draw records: goods image, name, tickets used and time.
 */
public class ChouRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<Goods> mData;

    public ChouRecordAdapter(Context ctx, List<Goods> data) {
        mContext = ctx;
        // Copies the list, so later changes to the caller's list show only after setData.
        mData = new ArrayList<Goods>(data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Swaps in a copy of the list without notifying (a list filled on a worker thread shows only
     * from here); the caller must call notifyDataSetChanged.
     */
    public void setData(List<Goods> data) {
        this.mData = new ArrayList<Goods>(data);
    }

    @Override
    public Object getItem(int position) {
        // Always null, so a row's Goods has to be looked up by position, which getItemId also
        // returns.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled row reuses the holder from
        // its tag, so the findViewById lookups run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chourecord, parent, false);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_goods);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Goods g = mData.get(position);
        holder.tv_name.setText(g.getName());
        // For a Goods with a draw count of 3 this reads 使用奖券：3张.
        holder.tv_count.setText("使用奖券：" + g.getChouCount() + "张");
        holder.tv_time.setText(g.getChouDate());
        Imageloader.loadImage(g.getUrl(), mContext, holder.iv);
        // Registered in views3 so that recyle() can release the image.
        MyApplication.views3.add(holder.iv);
        return convertView;
    }

    static class ViewHolder {
        ImageView iv;
        TextView tv_name, tv_count, tv_time;
    }

    public void recyle() {
        // Each bind adds the row's ImageView again, so one view may appear several times here and
        // be cleared once for each entry.
        for (int i = 0; i < MyApplication.views3.size(); i++) {
            ImageView iv = MyApplication.views3.get(i);
            iv.setBackgroundResource(0);
            iv.setImageBitmap(null);
            iv.setImageDrawable(null);
        }
        // Emptied afterwards so the static list no longer holds the views released here.
        MyApplication.views3.clear();
    }
}
