/*
 * Implements the image browser library's ImageEngine hook, so the browser's image loading runs
 * through Glide.
 */
package com.ixlevia.access.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.maning.imagebrowserlibrary.ImageEngine;

/**
 * Loads the browser's images with Glide and hides the progress view once the load has ended.
 */
public class GlideImageEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, String url, ImageView imageView, final View progressView) {
        // Glide.with(context) ties the request to the lifecycle of that context.
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The progress view is hidden on failure as well, so a broken URL does not leave
                // it showing for good.
                progressView.setVisibility(View.GONE);
                // Returning false lets Glide go on with its default failure handling, such as an
                // error placeholder.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                // Returning false lets Glide put the drawable into imageView itself; returning
                // true would mark the result as handled and the image would never be set.
                return false;
            }
        }).into(imageView);
    }
}
