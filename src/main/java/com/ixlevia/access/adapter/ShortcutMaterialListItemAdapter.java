/*
 * Binds one shortcut-material row per content item in a recycler list, arranging each row by the
 * item's numeric type. onBindViewHolder first sets the play marker. It then chooses between the
 * file icon and the image icon and adjusts the thumbnail container's right margin. Finally it
 * fills the title and thumbnail for the type, handing file rows to setFileIcon, which picks a
 * drawable from the URL's extension. Row clicks go to the inherited view click listener with the
 * bound position.
 */
package com.ixlevia.access.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.access.R;
import com.ixlevia.access.data.ContentRespond;
import com.ixlevia.access.floatwindow.ViewUtil;

import java.util.Collection;

public class ShortcutMaterialListItemAdapter extends BaseRecyclerAdapter<ContentRespond.ContentModel> {

    private int curSelectedPositon = 0;

    public ShortcutMaterialListItemAdapter(Collection<ContentRespond.ContentModel> items, int layoutResId) {
        super(items, layoutResId);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder vh, ContentRespond.ContentModel item, final int position) {
        Context mContext = vh.mContext;
        LinearLayout rootLl = vh.findViewById(R.id.shortcut_material_item_root_ll);
        RelativeLayout ivRl = vh.findViewById(R.id.shortcut_material_iv_rl);
        TextView nameTv = vh.findViewById(R.id.shortcut_item_name_tv);
        ImageView iconImg = vh.findViewById(R.id.shortcut_material_icon_iv);
        ImageView fileIv = vh.findViewById(R.id.shortcut_material_file_iv);
        ImageView playMarker = vh.findViewById(R.id.help_start);
        int type = item.type;
        // The play marker overlays the thumbnail only for video rows.
        if (type == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO.value()) {
            playMarker.setVisibility(View.VISIBLE);
        } else {
            playMarker.setVisibility(View.GONE);
        }
        // File rows show the extension icon in place of the image icon and pull the container's
        // right margin in to 3dp; every other type uses 8dp. The cast requires the container's
        // parent to be a LinearLayout, otherwise it throws ClassCastException.
        if (type == BaseViewHolder.VIEW_TYPE.TEXT_FILE.value()) {
            fileIv.setVisibility(View.VISIBLE);
            iconImg.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivRl.getLayoutParams();
            layoutParams.rightMargin = ViewUtil.dp2px(3);
            ivRl.setLayoutParams(layoutParams);
        } else {
            fileIv.setVisibility(View.GONE);
            iconImg.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivRl.getLayoutParams();
            layoutParams.rightMargin = ViewUtil.dp2px(8);
            ivRl.setLayoutParams(layoutParams);
        }
        // Text-only rows hide the whole thumbnail container, so the title takes the row.
        if (type == BaseViewHolder.VIEW_TYPE.TEXT.value()) {
            ivRl.setVisibility(View.GONE);
            // The cast relies on getModel returning a TextModel for this type; any other model
            // class throws ClassCastException here. The same holds for each branch below.
            ContentRespond.TextModel textModel = (ContentRespond.TextModel) item.getModel();
            if (!TextUtils.isEmpty(textModel.text)) {
                // Html.fromHtml renders markup in the text. A null or empty string sets "" so a
                // reused row doesn't keep the previous row's title.
                nameTv.setText(Html.fromHtml(textModel.text));
            } else {
                nameTv.setText("");
            }
        } else if (type == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE.value()) {
            ivRl.setVisibility(View.VISIBLE);
            ContentRespond.ImageModel imageModel = (ContentRespond.ImageModel) item.getModel();
            if (!TextUtils.isEmpty(imageModel.title)) {
                nameTv.setText(Html.fromHtml(imageModel.title));
            } else {
                nameTv.setText("");
            }
            // Glide shows the placeholder until the image arrives. The requested image URL is
            // stored under image_key on the view.
            if (!item.equals(iconImg.getTag(R.id.image_key))) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.placeholder_portrait);
                Glide.with(mContext).load(imageModel.image).apply(options).into(iconImg);
                iconImg.setTag(R.id.image_key, imageModel.image);
            }
        } else if (type == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO.value()) {
            ivRl.setVisibility(View.VISIBLE);
            ContentRespond.VideoModel videoModel = (ContentRespond.VideoModel) item.getModel();
            if (!TextUtils.isEmpty(videoModel.title)) {
                nameTv.setText(Html.fromHtml(videoModel.title));
            } else {
                nameTv.setText("");
            }
            // The video branch loads on every bind, with no tag check, and records the video URL
            // under video_key.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.placeholder_portrait);
            Glide.with(mContext).load(videoModel.video).apply(options).into(iconImg);
            iconImg.setTag(R.id.video_key, videoModel.video);

        } else if (type == BaseViewHolder.VIEW_TYPE.TEXT_FILE.value()) {
            ivRl.setVisibility(View.VISIBLE);
            ContentRespond.FileModel fileModel = (ContentRespond.FileModel) item.getModel();
            if (!TextUtils.isEmpty(fileModel.title)) {
                nameTv.setText(Html.fromHtml(fileModel.title));
            } else {
                nameTv.setText("");
            }
            //设置文件的时候
            setFileIcon(fileModel.url, fileIv);
        } else if (type == BaseViewHolder.VIEW_TYPE.TEXT_LINK.value()) {
            ivRl.setVisibility(View.VISIBLE);
            ContentRespond.LinkModel linkModel = (ContentRespond.LinkModel) item.getModel();
            if (!TextUtils.isEmpty(linkModel.title)) {
                nameTv.setText(Html.fromHtml(linkModel.title));
            } else {
                nameTv.setText("");
            }
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.placeholder_portrait);
            // The link's cover image is loaded into the same icon view, and its URL is stored
            // under link_image_key.
            Glide.with(mContext).load(linkModel.cover).apply(options).into(iconImg);
            iconImg.setTag(R.id.link_image_key, linkModel.cover);
        }
        // The click handler is attached only if the listener is set before this bind. The captured
        // position is the one passed at bind time.
        if (mViewClickListener != null) {
            rootLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewClickListener.onClick(v, position);
                }
            });
        }
    }

    /**
     * Chooses the icon by case-sensitive suffix of the URL. For example, "plan.docx" gets
     * icon_word, while "plan.DOCX" or "plan.docx?v=2" ends in neither ".doc" nor ".docx" and gets
     * icon_other.
     */
    private void setFileIcon(String fileUrl, ImageView mIvIcon) {
        if (TextUtils.isEmpty(fileUrl)) return;
        if (fileUrl.endsWith(".doc") || fileUrl.endsWith(".docx")) {
            mIvIcon.setImageResource(R.drawable.icon_word);
        } else if (fileUrl.endsWith(".xls") || fileUrl.endsWith(".xlsx")) {
            mIvIcon.setImageResource(R.drawable.icon_excel);
        } else if (fileUrl.endsWith(".ppt") || fileUrl.endsWith(".pptx")) {
            mIvIcon.setImageResource(R.drawable.icon_ppt);
        } else if (fileUrl.endsWith(".pdf")) {
            mIvIcon.setImageResource(R.drawable.icon_pdf);
        } else {
            mIvIcon.setImageResource(R.drawable.icon_other);
        }
    }
}
