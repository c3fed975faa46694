/*
 * Shows the app name with the installed versionName below it in one text view.
 */
package com.ixlevia.access.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ixlevia.access.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version = "";
        // Reads this app's own package info; if the lookup fails, the version stays empty and the
        // name still shows.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_tv)).setText(getString(R.string.app_name) + "\n版本 " + version);
    }
}
