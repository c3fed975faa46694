/*
 * Shows the view_test layout in a fragment that inflates its root once and reuses it when the view
 * is recreated; onActivityCreated runs the empty initView once per instance.
 */
package com.ixlevia.access.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlevia.access.R;

public class TestFragment extends BaseFragment {

    public static TestFragment newInstance() {
        TestFragment fragment = new TestFragment();
        return fragment;
    }

    private View mRootView;
    private boolean mActivityCreated;
    private Activity mActivity;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivityCreated) {
            return;
        }
        mActivityCreated = true;

        mActivity = getActivity();
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_test, container, false);
        }
        // A reused root may still be attached to its old container, so it is detached before being
        // returned, since a view can have only one parent.
        if (mRootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    private void initView() {
    }
}
