package com.torritor.zjch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritor.zjch.R;
import com.torritor.zjch.model.Notice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for the message center: title and date.
 */
public class NoticeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Notice> mData;

    public NoticeAdapter(Context ctx, ArrayList<Notice> data) {
        mContext = ctx;
        mData = new ArrayList<Notice>(data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Swaps in a copy of the list without notifying (a list filled on a worker thread shows only
     * from here); the caller must call notifyDataSetChanged.
     */
    public void setData(ArrayList<Notice> data) {
        this.mData = new ArrayList<Notice>(data);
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(mData.get(position).getName());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(formatTime(mData.get(position).getDate()));
        return convertView;
    }

    /**
     * A creationTime in milliseconds becomes "yyyy-MM-dd HH:mm"; any other text is shown as it is.
     */
    static String formatTime(String t) {
        if (t == null || !t.matches("\\d+")) {
            return t;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(t)));
    }
}
