/*
 * Dialog that shows a contact's name, position, round avatar and QR code image, and passes button
 * taps to a listener as the strings "save", "call" or "close". The data and listener come through
 * the constructor; the dialog itself only dismisses on close, leaving saving and calling to the
 * listener.
 */
package com.ixlevia.access.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.access.R;
import com.ixlevia.access.data.ContactRespond;

public class ContactDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView save_qr_tv, call_tv, name_tv, pos_tv;
    private LinearLayout close_ll;
    private ImageView avatar_iv, qr_iv;
    private ContactRespond contact_data;
    private OnCloseListener listener;

    public ContactDialog(Context context) {
        super(context);
        mContext = context;
    }

    public ContactDialog(Context context, OnCloseListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
    }

    /**
     * Only this constructor sets contact_data, which initView reads when the dialog is created, so
     * it is the one to use for showing contact details.
     */
    public ContactDialog(Context context, int themeResId, ContactRespond data, OnCloseListener listener) {
        super(context, themeResId);
        mContext = context;
        this.listener = listener;
        contact_data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_layout);
        // Taps outside do not close the dialog; it closes through close_ll or, as a cancelable
        // Dialog, the back key.
        setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        save_qr_tv = findViewById(R.id.save_qr_tv);
        call_tv = findViewById(R.id.call_tv);
        close_ll = findViewById(R.id.close_ll);
        avatar_iv = findViewById(R.id.avatar_iv);
        name_tv = findViewById(R.id.name_tv);
        pos_tv = findViewById(R.id.pos_tv);
        qr_iv = findViewById(R.id.qr_iv);

        name_tv.setText(contact_data.data.nickname);
        pos_tv.setText(contact_data.data.position);
        // Glide loads both images asynchronously; the avatar is cropped to a circle and the QR
        // code shows a placeholder until it arrives.
        Glide.with(mContext)
                .load(contact_data.data.avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatar_iv);
        Glide.with(mContext)
                .load(contact_data.data.qrcode)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder_portrait))
                .into(qr_iv);

        save_qr_tv.setOnClickListener(this);
        call_tv.setOnClickListener(this);
        close_ll.setOnClickListener(this);
    }

    /**
     * Save and call leave the dialog open, while close notifies the listener before dismissing; a
     * null listener just skips the callback.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_qr_tv:
                if (listener != null) {
                    listener.onClick(this, "save");
                }
                break;

            case R.id.call_tv:
                if (listener != null) {
                    listener.onClick(this, "call");
                }
                break;

            case R.id.close_ll:
                if (listener != null) {
                    listener.onClick(this, "close");
                }
                dismiss();
                break;
        }
    }

    /**
     * Receives the dialog and the action string so the caller can act on it and dismiss the dialog
     * itself.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, String confirm);
    }
}
