/*
 * Holds a private list of items and inflates one layout for every row; subclasses fill each row
 * through the abstract three-argument onBindViewHolder, which the framework's bind calls once the
 * position is recorded on the holder. refresh replaces the whole list and lets the entry animation
 * play again from the top, while loadMore appends and notifies only the inserted range. Each
 * position plays the entry animation once, tracked by mLastAnimatedPosition, so scrolling back to
 * rows already seen does not replay it.
 */
package com.ixlevia.access.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over one item layout. It keeps its own copy of the items, so refresh may be given
 * the list it was built with.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Filled by copying from the given collections, never by keeping them, so later changes to a
     * caller's list do not reach the adapter until refresh or loadMore.
     */
    protected final List<T> mList = new ArrayList<>();
    protected final int mLayoutId;
    protected AdapterView.OnItemClickListener mListener;
    protected ViewClickListener mViewClickListener;
    private boolean mOpenAnimationEnable = true;
    /**
     * Highest position that has already animated; starting at -1 lets position 0 qualify on the
     * first bind.
     */
    private int mLastAnimatedPosition = -1;

    public interface ViewClickListener {
        void onClick(View view, int position);
    }

    public BaseRecyclerAdapter(Collection<T> list, int layoutId) {
        this(list, layoutId, null);
    }

    public BaseRecyclerAdapter(Collection<T> list, int layoutId, AdapterView.OnItemClickListener listener) {
        if (list != null) {
            mList.addAll(list);
        }
        mLayoutId = layoutId;
        mListener = listener;
    }

    public void setViewClickListener(ViewClickListener listener) {
        mViewClickListener = listener;
    }

    /**
     * A null list throws here from addAll, unlike the constructor, which skips null. Resetting
     * mLastAnimatedPosition makes the new rows slide in again.
     */
    public void refresh(Collection<T> list) {
        mList.clear();
        mList.addAll(list);
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * The insert range starts at the old size, e.g. 10 rows plus 5 new ones notifies positions 10
     * to 14; a null list throws.
     */
    public void loadMore(Collection<T> list) {
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public T get(int position) {
        return mList.get(position);
    }

    /**
     * Items slide in the first time they are shown, unless this is turned off.
     */
    public void setOpenAnimationEnable(boolean enable) {
        mOpenAnimationEnable = enable;
    }

    /**
     * Always one row type, matching onCreateViewHolder, which ignores viewType and inflates
     * mLayoutId every time.
     */
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new BaseViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setPosition(position);
        onBindViewHolder(holder, mList.get(position), position);
        // Runs only for positions past the highest animated one, so a row seen before is bound
        // without animation.
        if (mOpenAnimationEnable && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            holder.itemView.setAlpha(0f);
            // Starts 24 dp below its place, converted with the screen density, e.g. density 3
            // gives 72 px, then fades and rises into place over 300 ms.
            holder.itemView.setTranslationY(holder.itemView.getResources().getDisplayMetrics().density * 24);
            holder.itemView.animate().alpha(1f).translationY(0).setDuration(300).start();
        }
    }

    protected abstract void onBindViewHolder(BaseViewHolder holder, T item, int position);
}
