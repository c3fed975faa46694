/*
 * Holder for file rows. initSubView inflates the file stub layout into the row and keeps its icon,
 * title and share views for ContentAdapter to bind.
 */
package com.ixlevia.access.adapter;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevia.access.R;

public class FileViewHolder extends BaseViewHolder {

    public TextView textView;
    public ImageView iconImageView;
    public ImageView shareIv;

    public FileViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        // This uses the one-argument base constructor, so initSubView receives TEXT as its type,
        // which this override ignores.
        super(itemView, listener);
    }

    @Override
    public void initSubView(VIEW_TYPE type, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.item_view_stub_file_holder);
        View view = viewStub.inflate();
        iconImageView = view.findViewById(R.id.icon_img);
        textView = view.findViewById(R.id.text_view);
        shareIv = view.findViewById(R.id.share_iv);
    }
}
