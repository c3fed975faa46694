/*
 * Fetches the banner list once, when the screen is created, sending the saved bearer token. If the
 * reply has data, a BannerAdapter is set on the pager; until then, or on failure, the pager stays
 * empty and no message is shown.
 */
package com.ixlevia.access.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.ixlevia.access.R;
import com.ixlevia.access.adapter.BannerAdapter;
import com.ixlevia.access.data.BannerRespond;
import com.ixlevia.access.util.HttpLess;
import com.ixlevia.access.util.LogHelper;
import com.ixlevia.access.util.SPHelperImpl;

/**
 * The banner images from the backend, one page each.
 */
public class BannerImageActivity extends AppCompatActivity {

    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_image);
        mPager = findViewById(R.id.banner_pager);
        ContentValues headers = new ContentValues();
        headers.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));
        HttpLess.$get("https://api.backend.example/ltb/v1/banner/list", headers, new HttpLess.CallBack() {
            @Override
            public void onFinish(String result) {
                LogHelper.d("banner result : " + result);
                // A null result means the request failed.
                if (result == null) {
                    return;
                }
                // Only data is checked; the reply's code is not read.
                BannerRespond respond = GsonUtils.fromJson(result, BannerRespond.class);
                if (respond.data != null) {
                    mPager.setAdapter(new BannerAdapter(BannerImageActivity.this, respond.data));
                }
            }
        });
    }
}
