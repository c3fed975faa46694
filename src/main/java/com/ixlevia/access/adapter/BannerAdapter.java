/*
 * Shows a pager of banner images. For each page it inflates a fresh item layout, loads that
 * model's image into it with Glide behind a placeholder, and adds it to the container. The
 * inflated view itself is returned as the page key, so isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package com.ixlevia.access.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.access.R;
import com.ixlevia.access.data.BannerRespond;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private Context mContext;
    private List<BannerRespond.BannerModel> mData;

    public BannerAdapter(Context context, List<BannerRespond.BannerModel> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null, because its size is the page count.
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.item_banner_adapter, null);
        ImageView image = view.findViewById(R.id.banner_iv);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.placeholder_portrait);
        Glide.with(mContext).load(mData.get(position).image).apply(options).into(image);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
