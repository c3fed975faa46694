/*
 * Binds a mixed content feed into a RecyclerView. Each item's type number becomes its view type,
 * and onCreateViewHolder inflates the shared layout mLayoutId and picks the holder class whose
 * initSubView fills the stub. onBindViewHolder then fills that holder's text, title, image or file
 * icon. The holder's share view reports clicks with the bound position to mViewClickListener,
 * while row clicks go through the holder's own listener.
 */
package com.ixlevia.access.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.access.R;
import com.ixlevia.access.data.ContentRespond;

import java.util.Collection;

public class ContentAdapter extends BaseRecyclerAdapter<ContentRespond.ContentModel> {

    public ContentAdapter(Collection<ContentRespond.ContentModel> datas, int layoutId) {
        super(datas, layoutId);
    }

    public ContentAdapter(Collection<ContentRespond.ContentModel> datas, int layoutId, AdapterView.OnItemClickListener mListener) {
        super(datas, layoutId, mListener);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, ContentRespond.ContentModel viewModel, final int position) {
        // This stays null when the item type and holder class disagree or the type is unknown, so
        // that row gets no share click handler.
        View view = null;
        Context context = holder.mContext;

        if (viewModel.type == BaseViewHolder.VIEW_TYPE.TEXT.value()) {
            if (holder instanceof TextViewHolder) {
                TextViewHolder textHolder = (TextViewHolder) holder;
                view = textHolder.shareIv;
                ContentRespond.TextModel textData = (ContentRespond.TextModel) viewModel.getModel();
                // Text items carry HTML, which is rendered as styled text.
                textHolder.textView.setText(Html.fromHtml(textData.text));
            }
        } else if (viewModel.type == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE.value()) {
            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                view = imageHolder.shareIv;
                ContentRespond.ImageModel imageData = (ContentRespond.ImageModel) viewModel.getModel();
                imageHolder.textView.setText(imageData.title);
                // The tag under image_key holds the URL of the last load into this view. Glide is
                // called only when that tag does not equal viewModel.
                if (!viewModel.equals(imageHolder.imageView.getTag(R.id.image_key))) {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.placeholder_portrait);
                    Glide.with(context).load(imageData.image).apply(options).into(imageHolder.imageView);
                    imageHolder.imageView.setTag(R.id.image_key, imageData.image);
                }
            }
        } else if (viewModel.type == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO.value()) {
            if (holder instanceof VideoViewHolder) {
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                view = videoHolder.shareIv;
                ContentRespond.VideoModel videoData = (ContentRespond.VideoModel) viewModel.getModel();
                videoHolder.textView.setText(videoData.title);
                // Glide is given the video address as its source, and here the tag is compared
                // with the model object from getModel().
                if (!viewModel.getModel().equals(videoHolder.videoImg.getTag(R.id.video_key))) {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.placeholder_portrait);
                    Glide.with(context).load(videoData.video).apply(options).into(videoHolder.videoImg);
                    videoHolder.videoImg.setTag(R.id.video_key, videoData.video);
                }
            }
        } else if (viewModel.type == BaseViewHolder.VIEW_TYPE.TEXT_FILE.value()) {
            if (holder instanceof FileViewHolder) {
                FileViewHolder fileHolder = (FileViewHolder) holder;
                view = fileHolder.shareIv;
                ContentRespond.FileModel fileData = (ContentRespond.FileModel) viewModel.getModel();
                fileHolder.textView.setText(fileData.title);
                // File rows load no remote image, only a type icon chosen from the URL suffix.
                setFileIcon(fileData.url, fileHolder.iconImageView);
            }

        } else if (viewModel.type == BaseViewHolder.VIEW_TYPE.TEXT_LINK.value()) {
            if (holder instanceof LinkViewHolder) {
                LinkViewHolder linkHolder = (LinkViewHolder) holder;
                view = linkHolder.shareIv;
                ContentRespond.LinkModel linkData = (ContentRespond.LinkModel) viewModel.getModel();
                linkHolder.textView.setText(linkData.title);
                if (!viewModel.equals(linkHolder.imageView.getTag(R.id.link_image_key))) {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.placeholder_portrait);
                    Glide.with(context).load(linkData.cover).apply(options).into(linkHolder.imageView);
                    linkHolder.imageView.setTag(R.id.link_image_key, linkData.cover);
                }
            }
        }

        // position is fixed when the row is bound, so a share click reports the index this row had
        // at that bind.
        if (mViewClickListener != null && view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewClickListener.onClick(v, position);
                }
            });
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);

        // Every type inflates the same layout, and the holder classes differ only in which stub
        // layout they put into it.
        if (viewType == BaseViewHolder.VIEW_TYPE.TEXT.value()) {
            return new TextViewHolder(view, mListener);
        }

        if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE.value()) {
            return new ImageViewHolder(view, mListener);
        }

        if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO.value()) {
            return new VideoViewHolder(view, mListener);
        }

        if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_FILE.value()) {
            return new FileViewHolder(view, mListener);
        }

        if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_LINK.value()) {
            return new LinkViewHolder(view, mListener);
        }
        // Type numbers outside the five enum values fall through to the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }


    @Override
    public int getItemViewType(int position) {
        // The model's type field is used directly as the view type, so it must be 0, 1, 2, 3 or 6
        // for a specific holder to be created.
        return mList.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // This is five, the number of enum constants, even though the values run up to 6.
        return BaseViewHolder.VIEW_TYPE.values().length;
    }

    private void setFileIcon(String url, ImageView imageView) {
        // A null or empty URL sets no icon and leaves the view's existing background.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Matching is by case-sensitive suffix. "plan.docx" gets the Word icon, while "plan.PDF"
        // or a URL with anything after the extension gets the generic icon. Both forms are listed
        // because ".docx" does not end with ".doc".
        if (url.endsWith(".doc") || url.endsWith(".docx")) {
            imageView.setBackgroundResource(R.drawable.icon_word);
        } else if (url.endsWith(".xls") || url.endsWith(".xlsx")) {
            imageView.setBackgroundResource(R.drawable.icon_excel);
        } else if (url.endsWith(".ppt") || url.endsWith(".pptx")) {
            imageView.setBackgroundResource(R.drawable.icon_ppt);
        } else if (url.endsWith(".pdf")) {
            imageView.setBackgroundResource(R.drawable.icon_pdf);
        } else {
            imageView.setBackgroundResource(R.drawable.icon_other);
        }
    }
}
