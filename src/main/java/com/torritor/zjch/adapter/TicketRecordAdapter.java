package com.torritor.zjch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritor.zjch.R;
import com.torritor.zjch.model.Notice;

import java.util.ArrayList;

/**
 * Adapter for the ticket record: what the tickets came from, how many, and the date.
 */
public class TicketRecordAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Notice> mData;

    public TicketRecordAdapter(Context ctx, ArrayList<Notice> data) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ticketrecord, parent, false);
        }
        Notice n = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(n.getName());
        ((TextView) convertView.findViewById(R.id.tv_detail)).setText(n.getDetail());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(NoticeAdapter.formatTime(n.getDate()));
        return convertView;
    }
}
