/*
 * Binds a list of Address objects to rows of item_address, showing the contact name, phone and one
 * joined address line per row. The adapter keeps its own copy of the list, made in the constructor
 * and again in setData. getView reuses recycled rows through a ViewHolder kept in the row's tag,
 * so the three findViewById lookups run only when a row is first inflated. Row ids are simply the
 * positions.
 */
package com.torritor.zjch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritor.zjch.R;
import com.torritor.zjch.model.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for contact addresses: contact, phone and the whole address.
 */
public class AddressAdapter extends BaseAdapter {

    private Context mContext;
    private List<Address> mData;

    public AddressAdapter(Context ctx, List<Address> data) {
        mContext = ctx;
        // The list is copied, so later changes to the caller's list do not show until setData is
        // called.
        mData = new ArrayList<Address>(data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Swaps in a copy of the list without notifying (a list filled on a worker thread shows only
     * from here); the caller must call notifyDataSetChanged.
     */
    public void setData(List<Address> data) {
        this.mData = new ArrayList<Address>(data);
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
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // holder is stored in the tag. The else branch relies on every reused row carrying that
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Address a = mData.get(position);
        holder.tv_name.setText(a.getName());
        holder.tv_tel.setText(a.getTel());
        // The four parts are joined with no separator. A null part is added as the text "null",
        // because Java string concatenation converts null that way.
        holder.tv_address.setText(a.getProvice() + a.getCity() + a.getDistrict() + a.getAddress());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name, tv_tel, tv_address;
    }
}
