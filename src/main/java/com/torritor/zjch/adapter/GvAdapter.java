package com.torritor.zjch.adapter;

import android.content.Context;

import com.torritor.zjch.R;
import com.torritor.zjch.model.Classify;

import java.util.List;

/**
 * Adapter for the information categories of the "all" grid; the selected one in text_1e7.
 */
public class GvAdapter extends ClassAdapter1 {

    public GvAdapter(Context ctx, List<Classify> data) {
        super(ctx, data);
        layout = R.layout.item_gv;
    }
}
