/*
 * Binds a list of switchable accounts, each showing an avatar with 4dp rounded corners, the
 * nickname and the corp name prefixed with "@", and highlights the current one. The current
 * account is read from the "cur_wx_id" entry in SPHelperImpl storage. A row click writes that
 * row's name, id, avatar and corp name back to storage. It then reports the click through the
 * inherited item click listener and rebinds every row, so the highlight moves to the new choice.
 */
package com.ixlevia.access.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.access.R;
import com.ixlevia.access.data.CorpWxRespond;
import com.ixlevia.access.floatwindow.ViewUtil;
import com.ixlevia.access.util.SPHelperImpl;

import java.util.Collection;

public class ShortcutSwitchListItemAdapter extends BaseRecyclerAdapter<CorpWxRespond.ContentModel> {
    /**
     * No adapter position is negative, so -999 highlights no row until a stored id matches or a
     * click sets it.
     */
    private int curSelectedPositon = -999;

    public ShortcutSwitchListItemAdapter(Collection<CorpWxRespond.ContentModel> items, int layoutResId, AdapterView.OnItemClickListener listener) {
        super(items, layoutResId, listener);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder vh, CorpWxRespond.ContentModel item, final int position) {
        Context mContext = vh.mContext;
        LinearLayout mLlRoot = vh.findViewById(R.id.item_ll);
        ImageView mIvIcon = vh.findViewById(R.id.avatar_iv);
        TextView mTvName = vh.findViewById(R.id.nickname_tv);
        TextView mTvStatus = vh.findViewById(R.id.corpname_tv);
        Glide.with(mContext).load(item.avatar).apply(RequestOptions.bitmapTransform(new RoundedCorners(ViewUtil.dp2px(4)))).into(mIvIcon);
        mTvName.setText(item.nickname);
        mTvStatus.setText("@" + item.corpname);

        // The stored id defaults to 0 when none is saved. Whichever row's id matches it claims the
        // highlight. The field then keeps that position for later binds until another match or a
        // click replaces it.
        long curWxId = SPHelperImpl.getLong("cur_wx_id", 0L);
        if (curWxId == item.id) {
            curSelectedPositon = position;
        }
        // The selected row gets the selected background with white name and corp text; other rows
        // get the plain background and their own text colours.
        if (curSelectedPositon == position) {
            mLlRoot.setBackgroundResource(R.drawable.shortcut_switch_item_bg_selected);
            mTvName.setTextColor(Color.parseColor("#FFFFFF"));
            mTvStatus.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            mLlRoot.setBackgroundResource(R.drawable.shortcut_switch_item_bg);
            mTvName.setTextColor(Color.parseColor("#151B24"));
            mTvStatus.setTextColor(Color.parseColor("#FDC036"));
        }
        if (mListener != null) {
            mLlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storage is written before the listener runs, so the listener can read the
                    // new current account from it. notifyDataSetChanged then rebinds all rows.
                    // Each rebind finds the new id in storage through the check above.
                    curSelectedPositon = position;
                    SPHelperImpl.save("cur_wx_name", item.nickname);
                    SPHelperImpl.save("cur_wx_id", item.id);
                    SPHelperImpl.save("cur_wx_avatar", item.avatar);
                    SPHelperImpl.save("cur_wx_corpname", item.corpname);
                    // null is passed as the AdapterView parent, and the position is passed again
                    // as the row id.
                    mListener.onItemClick(null, v, position, position);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
