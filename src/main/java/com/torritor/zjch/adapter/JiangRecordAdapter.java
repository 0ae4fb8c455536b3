/*
 * Binds the users of a product's draw record to rows of item_jiangrecord, showing an avatar, a
 * user name and a time. As in the other list adapters, it works on a private copy of the list that
 * only setData replaces, and it caches a row's views in a ViewHolder stored in the row's tag. The
 * time is shown exactly as stored, without formatting. The avatar is requested from Imageloader
 * each time a row is bound.
 */
package com.torritor.zjch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.newproject.widget.Imageloader;
import com.torritor.zjch.R;
import com.torritor.zjch.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a product's draw record: avatar, user name and time.
 */
public class JiangRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<User> mData;

    public JiangRecordAdapter(Context ctx, List<User> data) {
        mContext = ctx;
        // The list is copied here, so the caller's later edits do not reach the adapter until
        // setData is called.
        mData = new ArrayList<User>(data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Swaps in a copy of the list without notifying (a list filled on a worker thread shows only
     * from here); the caller must call notifyDataSetChanged.
     */
    public void setData(List<User> data) {
        this.mData = new ArrayList<User>(data);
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
        ViewHolder holder;
        // Only a new row is inflated and gets a holder. A reused row takes its holder from the tag
        // set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_jiangrecord, parent, false);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User u = mData.get(position);
        holder.tv_name.setText(u.getName());
        holder.tv_time.setText(u.getTime());
        // The avatar is loaded on every bind, not just on inflate, so a recycled row never keeps
        // the previous user's picture.
        Imageloader.loadImage(u.getUrl(), mContext, holder.iv);
        return convertView;
    }

    static class ViewHolder {
        ImageView iv;
        TextView tv_name, tv_time;
    }
}
