/*
 * Passes a url and title through the intent to a BrowserFragment placed in browser_container, and
 * uses a non-empty title as the screen title. Back is offered to the fragment first.
 */
package com.ixlevia.access.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ixlevia.access.R;
import com.ixlevia.access.fragment.BrowserFragment;

/**
 * Hosts BrowserFragment for one url; Back goes back in the page first.
 */
public class BrowserActivity extends AppCompatActivity {

    private BrowserFragment mFragment;

    public static void startBrowser(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(BrowserFragment.KEY_URL, url);
        intent.putExtra(BrowserFragment.KEY_TITLE, title);
        // NEW_TASK is only added when the caller is not an activity, e.g. a service or application
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        String title = getIntent().getStringExtra(BrowserFragment.KEY_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        mFragment = BrowserFragment.newInstance(getIntent().getStringExtra(BrowserFragment.KEY_URL), title);
        // replace leaves one fragment in the container, the one mFragment points to, even when the
        // activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.browser_container, mFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // When goBackView returns false, the default back handling closes the screen.
        if (!mFragment.goBackView()) {
            super.onBackPressed();
        }
    }
}
