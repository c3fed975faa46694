package com.ixlevia.access.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * A screen that handles its own views' clicks.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
}
