/*
 * Dialog that shows HTML-formatted text with a close icon; setTextView must be called before the
 * dialog is first shown, because initView renders the text only in onCreate.
 */
package com.ixlevia.access.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevia.access.R;

public class TextDetailDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView textView;
    private ImageView closeIv;

    /**
     * Starts empty so Html.fromHtml always gets a non-null string.
     */
    private String text = "";

    public TextDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_detail);
        setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        textView = findViewById(R.id.text_detail_tv);
        closeIv = findViewById(R.id.close_iv);
        closeIv.setOnClickListener(this);
        textView.setText(Html.fromHtml(text));
    }

    public void setTextView(String text) {
        // Null or empty input is ignored, keeping the previous text.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        this.text = text;
    }

    /**
     * Only the close icon has this listener, so any click here dismisses.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
