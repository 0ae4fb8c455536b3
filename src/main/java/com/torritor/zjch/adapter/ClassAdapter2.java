package com.torritor.zjch.adapter;

import android.content.Context;

import com.torritor.zjch.R;
import com.torritor.zjch.model.Classify;

import java.util.List;

/**
 * Adapter for the second-level categories (never selected, so all in text_1e).
 */
public class ClassAdapter2 extends ClassAdapter1 {

    public ClassAdapter2(Context ctx, List<Classify> data) {
        super(ctx, data);
        layout = R.layout.item_class2;
    }
}
