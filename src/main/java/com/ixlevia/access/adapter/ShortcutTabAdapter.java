/*
 * Binds category tabs as names prefixed with "#" and highlights one selected tab, the first at
 * start. A tab click stores the new position, notifies the inherited item click listener and
 * rebinds all rows, so the old tab returns to the plain colour and background.
 */
package com.ixlevia.access.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevia.access.R;
import com.ixlevia.access.data.ShortcutCateRespond;

import java.util.Collection;

public class ShortcutTabAdapter extends BaseRecyclerAdapter<ShortcutCateRespond.CateModel> {

    /**
     * Holds the index of the highlighted tab. 0 selects the first tab before any click. The value
     * is not range-checked, so if it is past the last row, no tab matches.
     */
    private int curSelectedPositon = 0;

    public ShortcutTabAdapter(Collection<ShortcutCateRespond.CateModel> items, int layoutResId, AdapterView.OnItemClickListener listener) {
        super(items, layoutResId, listener);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder vh, ShortcutCateRespond.CateModel item, final int position) {
        LinearLayout mLlRoot = vh.findViewById(R.id.shortcut_item_tabname_ll);
        TextView mTvName = vh.findViewById(R.id.shortcut_item_tabname_tv);
        mTvName.setText("#" + item.name);
        if (curSelectedPositon == position) {
            mTvName.setTextColor(Color.parseColor("#1872F9"));
            mLlRoot.setBackgroundResource(R.drawable.shortcut_tab_bg_selected);
        } else {
            mTvName.setTextColor(Color.parseColor("#8B919A"));
            mLlRoot.setBackgroundResource(R.drawable.shortcut_tab_bg);
        }
        if (mListener != null) {
            mLlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curSelectedPositon = position;
                    // null is passed as the AdapterView parent, and the position doubles as the
                    // row id.
                    mListener.onItemClick(null, v, position, position);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
