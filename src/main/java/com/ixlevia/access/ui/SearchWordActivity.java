/*
 * Screen with a keyword box and a search button. Each valid search puts a new ContentFragment for
 * that keyword below the box.
 */
package com.ixlevia.access.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlevia.access.R;
import com.ixlevia.access.fragment.ContentFragment;

/**
 * A keyword box; each search shows a new result list below it.
 */
public class SearchWordActivity extends BaseActivity {

    private EditText mKeywordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_word);
        mKeywordEt = findViewById(R.id.search_word_et);
        findViewById(R.id.search_word_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Trimmed, so a keyword of spaces only counts as empty.
        String keyword = mKeywordEt.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
            return;
        }
        // replace drops the previous result list before showing the new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_word_container, ContentFragment.newInstance(keyword)).commit();
    }
}
