/*
 * Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary), which no package registry serves:
 * a full-screen viewer of a list of images, with only the members this app calls.
 */
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

public class MNImageBrowser {
    /**
     * What the open viewer shows; the engine is no Parcelable, so the viewer reads it from here.
     */
    static ImageEngine sImageEngine;
    static ArrayList<String> sImageList;
    static int sProgressLayoutId;
    static boolean sIndicatorHide;

    private final Context mContext;
    private ImageEngine mImageEngine;
    private ArrayList<String> mImageList = new ArrayList<>();
    private int mProgressLayoutId;
    private boolean mIndicatorHide;

    private MNImageBrowser(Context context) {
        mContext = context;
    }

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    public MNImageBrowser setImageEngine(ImageEngine imageEngine) {
        mImageEngine = imageEngine;
        return this;
    }

    public MNImageBrowser setIndicatorHide(boolean indicatorHide) {
        mIndicatorHide = indicatorHide;
        return this;
    }

    public MNImageBrowser setImageList(ArrayList<String> imageList) {
        mImageList = imageList;
        return this;
    }

    public MNImageBrowser setCustomProgressViewLayoutID(int layoutId) {
        mProgressLayoutId = layoutId;
        return this;
    }

    /**
     * Opens the viewer from the tapped view.
     */
    public void show(View view) {
        sImageEngine = mImageEngine;
        sImageList = mImageList;
        sProgressLayoutId = mProgressLayoutId;
        sIndicatorHide = mIndicatorHide;
        mContext.startActivity(new Intent(mContext, MNImageBrowserActivity.class));
    }
}
