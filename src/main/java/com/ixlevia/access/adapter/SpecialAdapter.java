/*
 * Binds mixed content rows (plain text, image, video, file and link) into one holder layout by
 * showing only the views each type needs. onBindViewHolder resets every optional view and wires
 * the share button to the inherited view click listener. It then casts the item's model to the
 * class for its type, sets the HTML-rendered title and loads the thumbnail or cover through Glide.
 * File rows get an extension-based icon from setFileIcon instead of a loaded image.
 */
package com.ixlevia.access.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.access.R;
import com.ixlevia.access.data.ContentRespond;

import java.util.Collection;

public class SpecialAdapter extends BaseRecyclerAdapter<ContentRespond.ContentModel> {
    public SpecialAdapter(Collection items, int layoutResId) {
        super(items, layoutResId);
    }

    public SpecialAdapter(Collection items, int layoutResId, AdapterView.OnItemClickListener listener) {
        super(items, layoutResId, listener);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder vh, ContentRespond.ContentModel item, final int position) {
        ImageView iconImage = vh.findViewById(R.id.icon_img);
        ImageView thumbnailImage = vh.findViewById(R.id.special_img);
        ImageView playMarker = vh.findViewById(R.id.help_start);
        TextView message = vh.findViewById(R.id.text_view);
        ImageView linkCoverImage = vh.findViewById(R.id.image_view);
        ImageView mIvShare = vh.findViewById(R.id.share_iv);

        // Every optional view is hidden and the text cleared first, and each type branch then
        // shows what it uses. Otherwise a reused holder would keep views or text from another row.
        message.setText("");
        iconImage.setVisibility(View.GONE);
        thumbnailImage.setVisibility(View.GONE);
        playMarker.setVisibility(View.GONE);
        linkCoverImage.setVisibility(View.GONE);
        Context mContext = vh.mContext;

        int type = item.type;
        // The share button reports the position captured at bind time. With no listener set, no
        // click handler is attached by this bind.
        if (mViewClickListener != null) {
            mIvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewClickListener.onClick(view, position);
                }
            });
        }
        // Text rows show only the message. The thumbnail, marker, icon and cover stay hidden from
        // the reset above.
        if (type == BaseViewHolder.VIEW_TYPE.TEXT.value()) {
            ContentRespond.TextModel textModel = (ContentRespond.TextModel) item.getModel();
            // A null or empty title leaves the message as the "" set by the reset.
            if (!TextUtils.isEmpty(textModel.text)) {
                message.setText(Html.fromHtml(textModel.text));
            }
        } else if (type == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE.value()) {
            ContentRespond.ImageModel imageModel = (ContentRespond.ImageModel) item.getModel();
            if (!TextUtils.isEmpty(imageModel.title)) {
                message.setText(Html.fromHtml(imageModel.title));
            }
            // Image rows show the thumbnail. Glide shows the placeholder until the image loads,
            // and the requested URL is stored under image_key.
            thumbnailImage.setVisibility(View.VISIBLE);

            if (!item.equals(thumbnailImage.getTag(R.id.image_key))) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.placeholder_portrait);
                Glide.with(mContext)
                        .load(imageModel.image)
                        .apply(options)
                        .into(thumbnailImage);

                thumbnailImage.setTag(R.id.image_key, imageModel.image);
            }

        } else if (type == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO.value()) {
            ContentRespond.VideoModel videoModel = (ContentRespond.VideoModel) item.getModel();
            if (!TextUtils.isEmpty(videoModel.title)) {
                message.setText(Html.fromHtml(videoModel.title));
            }
            // Video rows reuse the same thumbnail view and add the play marker on top of it.
            thumbnailImage.setVisibility(View.VISIBLE);
            playMarker.setVisibility(View.VISIBLE);

            if (!item.getModel().equals(thumbnailImage.getTag(R.id.video_key))) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.placeholder_portrait);
                Glide.with(mContext)
                        .load(videoModel.video)
                        .apply(options)
                        .into(thumbnailImage);
                // The requested video URL is stored under video_key on the thumbnail view.
                thumbnailImage.setTag(R.id.video_key, videoModel.video);
            }
        } else if (type == BaseViewHolder.VIEW_TYPE.TEXT_FILE.value()) {
            ContentRespond.FileModel fileModel = (ContentRespond.FileModel) item.getModel();
            if (!TextUtils.isEmpty(fileModel.title)) {
                message.setText(Html.fromHtml(fileModel.title));
            }
            // File rows show no thumbnail; only the extension icon is shown, and only when the URL
            // is non-empty.
            setFileIcon(fileModel.url, iconImage);
        } else if (type == BaseViewHolder.VIEW_TYPE.TEXT_LINK.value()) {
            ContentRespond.LinkModel linkModel = (ContentRespond.LinkModel) item.getModel();
            if (!TextUtils.isEmpty(linkModel.title)) {
                message.setText(Html.fromHtml(linkModel.title));
            }
            // Link covers go into their own image view, separate from the image and video
            // thumbnail. The cover URL is stored under link_image_key.
            linkCoverImage.setVisibility(View.VISIBLE);
            if (!item.equals(linkCoverImage.getTag(R.id.link_image_key))) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.placeholder_portrait);
                Glide.with(mContext)
                        .load(linkModel.cover)
                        .apply(options)
                        .into(linkCoverImage);
                linkCoverImage.setTag(R.id.link_image_key, linkModel.cover);
            }
        }
    }

    /**
     * Sets the icon as the view's background rather than its image drawable. An empty or null URL
     * returns before the view is made visible, so the icon stays hidden from the reset. Matching
     * is by case-sensitive suffix: "deck.pptx" gets icon_ppt, but "deck.PDF" gets icon_other.
     */
    private void setFileIcon(String fileUrl, ImageView mIvIcon) {
        if (TextUtils.isEmpty(fileUrl)) return;
        mIvIcon.setVisibility(View.VISIBLE);

        if (fileUrl.endsWith(".doc") || fileUrl.endsWith(".docx")) {
            mIvIcon.setBackgroundResource(R.drawable.icon_word);
        } else if (fileUrl.endsWith(".xls") || fileUrl.endsWith(".xlsx")) {
            mIvIcon.setBackgroundResource(R.drawable.icon_excel);
        } else if (fileUrl.endsWith(".ppt") || fileUrl.endsWith(".pptx")) {
            mIvIcon.setBackgroundResource(R.drawable.icon_ppt);
        } else if (fileUrl.endsWith(".pdf")) {
            mIvIcon.setBackgroundResource(R.drawable.icon_pdf);
        }
        else {
            mIvIcon.setBackgroundResource(R.drawable.icon_other);
        }
    }
}
