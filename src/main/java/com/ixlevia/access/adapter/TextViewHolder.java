/*
 * Holds a text row's views. It inflates the text layout into the holder's ViewStub and keeps the
 * message text view and share icon for binding code to fill.
 */
package com.ixlevia.access.adapter;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevia.access.R;

public class TextViewHolder extends BaseViewHolder {

    public TextView textView;
    public ImageView shareIv;

    public TextViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        super(itemView, listener);
    }

    /**
     * ViewStub.inflate can run only once per stub, because the stub leaves the view hierarchy when
     * inflated; calling this twice on one stub throws.
     */
    @Override
    public void initSubView(VIEW_TYPE type, ViewStub rootView) {
        rootView.setLayoutResource(R.layout.item_view_stub_text_holder);
        View view = rootView.inflate();
        textView = view.findViewById(R.id.text_view);
        shareIv = view.findViewById(R.id.share_iv);
    }
}
