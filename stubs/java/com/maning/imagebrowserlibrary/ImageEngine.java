/*
 * Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary), which no package registry serves:
 * a full-screen viewer of a list of images, with only the members this app calls.
 */
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads one image into the viewer's page; the progress view shows until the engine hides it.
 */
public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView, View progressView);
}
