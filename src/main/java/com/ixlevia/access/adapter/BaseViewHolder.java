/*
 * Base holder for the content rows. The constructor fills the layout's ViewStub through the
 * overridable initSubView, then sends clicks on the whole row to an AdapterView-style listener.
 * Subclasses assign their view fields inside initSubView, which runs during the super constructor
 * call.
 */
package com.ixlevia.access.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.ixlevia.access.R;

public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final AdapterView.OnItemClickListener mListener;
    public Context mContext;
    private int mPosition = -1;

    public BaseViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        this(VIEW_TYPE.TEXT, itemView, listener);
    }

    public BaseViewHolder(VIEW_TYPE type, View itemView, AdapterView.OnItemClickListener listener) {
        super(itemView);
        mContext = itemView.getContext();

        // Failures while inflating the sub view are ignored
        try {
            ViewStub viewStub = itemView.findViewById(R.id.viewStub);
            // This runs before subclass field initializers, so subclass fields set in initSubView
            // must have no initializer, or they are reset afterwards. If the stub is missing or
            // inflation throws, those fields stay null.
            initSubView(type, viewStub);
        } catch (Exception e) {
        }

        this.mListener = listener;
        itemView.setOnClickListener(this);
    }

    public void initSubView(VIEW_TYPE type, ViewStub viewStub) {
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void onClick(View v) {
        if (mListener != null) {
            // getAdapterPosition is -1 when the holder is not bound. In that case the position
            // from setPosition is used, and if that is still -1 the click is dropped.
            int posn = getAdapterPosition();
            if (posn >= 0) {
                mListener.onItemClick(null, v, posn, getItemId());
            } else if (mPosition > -1) {
                mListener.onItemClick(null, v, mPosition, getItemId());
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        // An id of 0 returns the row view itself.
        if (id == 0) {
            return (T) itemView;
        }
        return itemView.findViewById(id);
    }

    public enum VIEW_TYPE {
        TEXT(0),
        TEXT_IMAGE(1),
        TEXT_LINK(2),
        TEXT_VIDEO(3),
        TEXT_FILE(6);

        private int value = 0;

        private VIEW_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }
}
