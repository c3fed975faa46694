/*
 * Dialog with one message and two buttons that reports which button was pressed to an
 * OnCloseListener. Content and listener are fixed in the constructor and applied in onCreate to
 * the dialog_common layout.
 */
package com.ixlevia.access.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlevia.access.R;

/**
 * A question with cancel and confirm. Cancel closes the dialog; on confirm the listener decides.
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

    private String mContent;
    private OnCloseListener mListener;

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        mContent = content;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // Taps outside the dialog do not close it, so the buttons decide.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.dialog_content_tv)).setText(mContent);
        findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
        findViewById(R.id.dialog_confirm_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than the confirm button counts as cancel.
        boolean confirm = view.getId() == R.id.dialog_confirm_tv;
        if (mListener != null) {
            // The listener runs before a cancel dismisses the dialog; on confirm the dialog stays
            // open unless the listener dismisses it.
            mListener.onClick(this, confirm);
        }
        if (!confirm) {
            dismiss();
        }
    }

    /**
     * The dialog itself is passed in so the listener can dismiss it after confirm.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
