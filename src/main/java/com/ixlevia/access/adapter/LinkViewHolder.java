/*
 * Holder for link rows. It inflates the link stub layout and keeps its cover image, title and
 * share views for ContentAdapter to bind.
 */
package com.ixlevia.access.adapter;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevia.access.R;

public class LinkViewHolder extends BaseViewHolder {

    public ImageView imageView;
    public TextView textView;
    public ImageView shareIv;

    public LinkViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        // The base type passed here is TEXT, and only the fixed stub layout below decides what the
        // row shows.
        super(itemView, listener);
    }

    @Override
    public void initSubView(VIEW_TYPE type, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.item_view_stub_link_holder);
        View view = viewStub.inflate();
        imageView = view.findViewById(R.id.image_view);
        textView = view.findViewById(R.id.text_view);
        shareIv = view.findViewById(R.id.share_iv);
    }
}
