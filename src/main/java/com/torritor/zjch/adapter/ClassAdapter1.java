package com.torritor.zjch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritor.zjch.R;
import com.torritor.zjch.model.Classify;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the first-level categories; the selected one in text_1e7, the others in text_1e.
 */
public class ClassAdapter1 extends BaseAdapter {

    private Context mContext;
    private List<Classify> mData;
    protected int layout = R.layout.item_class1;

    public ClassAdapter1(Context ctx, List<Classify> data) {
        mContext = ctx;
        mData = new ArrayList<Classify>(data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Swaps in a copy of the list without notifying (a list filled on a worker thread shows only
     * from here); the caller must call notifyDataSetChanged.
     */
    public void setData(List<Classify> data) {
        this.mData = new ArrayList<Classify>(data);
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
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
        tv.setText(mData.get(position).getName());
        tv.setTextColor(mContext.getResources().getColor(
                mData.get(position).isSelected() ? R.color.text_1e7 : R.color.text_1e));
        return convertView;
    }
}
