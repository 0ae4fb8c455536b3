/*
 * Pages a fixed list of ImageViews in a ViewPager. Each view is paired with the Image at the same
 * index, and that image's url is loaded into the view when its page is created. The views are
 * reused rather than inflated, and they are added to and removed from the container as pages come
 * and go.
 */
package com.torritor.newproject.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torritor.newproject.model.Image;
import com.torritor.newproject.widget.Imageloader;
import com.torritor.zjch.activity.MessageDetailActivity;
import com.torritor.zjch.activity.ProductDetailActivity;

import java.util.List;

/**
 * Banner pages; a tap opens the product ("product") or the news item ("information") that the Image names.
 */
public class BannerAdapter extends PagerAdapter {

    private final List<ImageView> advPics;
    private final List<Image> images;
    private final Activity activity;

    public BannerAdapter(List<ImageView> advPics, List<Image> images, Activity activity) {
        this.advPics = advPics;
        this.images = images;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The page count comes from the views, so images must have at least this many entries or
        // images.get fails in instantiateItem.
        return advPics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page key is the ImageView itself, because instantiateItem returns the view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = advPics.get(position);
        final Image image = images.get(position);
        Imageloader.loadImage(image.getUrl(), activity, iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other types value, including null, leaves target null, so the tap does
                // nothing.
                Class<?> target = "product".equals(image.getTypes()) ? ProductDetailActivity.class
                        : "information".equals(image.getTypes()) ? MessageDetailActivity.class : null;
                if (target != null) {
                    // The id goes to the detail screen as the String from getIds, under the extra
                    // key "id".
                    activity.startActivity(new Intent(activity, target).putExtra("id", image.getIds()));
                }
            }
        });
        // The same ImageView is added each time its page is created, so destroyItem must have
        // removed it first, because a view can have only one parent.
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
