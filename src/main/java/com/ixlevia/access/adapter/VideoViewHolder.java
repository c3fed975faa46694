/*
 * Holds a video row's views. The constructor tags the holder as TEXT_VIDEO, and initSubView
 * inflates the video layout into the ViewStub and keeps the thumbnail, text and share views for
 * binding code.
 */
package com.ixlevia.access.adapter;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.access.R;

public class VideoViewHolder extends BaseViewHolder {

    public ImageView videoImg;
    public TextView textView;
    public TextView durationTx;
    public ImageView shareIv;
    public RelativeLayout mLayout;

    public VideoViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        super(VIEW_TYPE.TEXT_VIDEO, itemView, listener);
    }

    @Override
    public void initSubView(VIEW_TYPE type, ViewStub rootView) {
            rootView.setLayoutResource(R.layout.item_view_stub_video_holder);
            View view = rootView.inflate();
            videoImg = view.findViewById(R.id.video_img);
            textView = view.findViewById(R.id.text_view);
            shareIv = view.findViewById(R.id.share_iv);
    }
}
