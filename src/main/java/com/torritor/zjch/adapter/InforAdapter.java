/*
 * Binds Infor articles to rows of item_infor, showing an image, title, digest, a source line and a
 * time. Rows are reused through a ViewHolder stored in the row's tag, and the adapter keeps a
 * private copy of the list. Two fields are adjusted before display: an empty or "null" source is
 * replaced by the author, and the creation time goes through NoticeAdapter.formatTime. The image
 * is requested by Imageloader on every bind.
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
import com.torritor.zjch.model.Infor;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for information articles: image, title, digest, source (or author) and time.
 */
public class InforAdapter extends BaseAdapter {

    private Context mContext;
    private List<Infor> mData;

    public InforAdapter(Context ctx, List<Infor> data) {
        mContext = ctx;
        // The list is copied, so the adapter only sees changes once setData is called.
        mData = new ArrayList<Infor>(data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Swaps in a copy of the list without notifying (a list filled on a worker thread shows only
     * from here); the caller must call notifyDataSetChanged.
     */
    public void setData(List<Infor> data) {
        this.mData = new ArrayList<Infor>(data);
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
        if (convertView == null) {
            // Passing false as attachToRoot lets the ListView attach the row itself, while the
            // parent still supplies the layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_infor, parent, false);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_infor);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_digest = (TextView) convertView.findViewById(R.id.tv_digest);
            holder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Infor in = mData.get(position);
        holder.tv_title.setText(in.getTitle());
        holder.tv_digest.setText(in.getDigest());
        String s = in.getSource();
        // The server can send the literal text "null" as well as an empty string. For example,
        // source "null" with author "X" shows "X", and any other source is shown as it is.
        holder.tv_source.setText(s.equals("") || s.equals("null") ? in.getAuthor() : s);
        // A creationTime made only of digits is read as epoch milliseconds and formatted. Any
        // other text is shown unchanged.
        holder.tv_time.setText(NoticeAdapter.formatTime(in.getCreationTime()));
        // The whole images string is passed as one URL. It is loaded on every bind, so a recycled
        // row gets this article's image.
        Imageloader.loadImage(in.getImages(), mContext, holder.iv);
        return convertView;
    }

    static class ViewHolder {
        ImageView iv;
        TextView tv_title, tv_digest, tv_source, tv_time;
    }
}
