package com.ixlevia.access.fragment;

import android.support.v4.app.Fragment;

/**
 * The type of every page that FootTabPagerAdapter holds.
 */
public class BaseFragment extends Fragment {
}
