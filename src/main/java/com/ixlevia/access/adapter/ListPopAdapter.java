/*
 * Feeds a string array into a list, with one title per row. The row equal to the selected category
 * is drawn in the highlight color, and the rest in the normal color.
 */
package com.ixlevia.access.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevia.access.R;

public class ListPopAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    protected String[] mList;
    private String mSelectedCate;

    public ListPopAdapter(Context context, String[] list) {
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList != null ? mList.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return mList == null ? null : mList[i];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder ;
        // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
        // row is first inflated.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_list_popwindow, null);
            holder.title = view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.title.setText(mList[position]);
        // This compares by string equality, so a null selection highlights no row.
        if (mList[position].equals(mSelectedCate)) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.color_1872f9));
        } else {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.color_151b24));
        }
        return view;
    }

    public void setList(String[] list) {
        // Replaces the data and redraws the list at once.
        mList = list;
        notifyDataSetChanged();
    }

    public void setSelectedCate(String mSelectedCate) {
        // This does not notify the list, so the highlight moves only on the next redraw, for
        // example after setList.
        this.mSelectedCate = mSelectedCate;
    }

    private static class ViewHolder {
        TextView title;
    }
}
