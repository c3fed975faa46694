/*
 * The launcher screen builds its tabs only once a token exists. With no token stored it opens
 * LoginActivity for a result and waits; a successful login builds the tabs, and any other outcome
 * closes this screen.
 */
package com.ixlevia.access.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ixlevia.access.R;
import com.ixlevia.access.adapter.FootTabPagerAdapter;
import com.ixlevia.access.fragment.BaseFragment;
import com.ixlevia.access.fragment.MainFragment;
import com.ixlevia.access.fragment.MineFragment;
import com.ixlevia.access.util.SPHelperImpl;

import java.util.Arrays;
import java.util.List;

/**
 * The launcher: home and mine tabs. Without a stored token it asks for a login first.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Tells the login result apart in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1111;
    /**
     * Tab titles, in the same order as the fragments list in initTabs.
     */
    private static final String[] TAB_NAMES = {"首页", "我的"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (TextUtils.isEmpty(SPHelperImpl.getString("token", null))) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        } else {
            initTabs();
        }
    }

    private void initTabs() {
        // The order must match TAB_NAMES: home first, then mine.
        List<BaseFragment> fragments = Arrays.asList(MainFragment.newInstance(), MineFragment.newInstance());
        ViewPager pager = findViewById(R.id.main_pager);
        pager.setAdapter(new FootTabPagerAdapter(getSupportFragmentManager(), fragments, TAB_NAMES));
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(pager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                initTabs();
            } else {
                // Any result other than OK, including Back out of the login screen, closes the
                // app's main screen.
                finish();
            }
        }
    }
}
