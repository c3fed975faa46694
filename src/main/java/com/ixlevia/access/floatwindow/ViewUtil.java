/*
 * Converts dp to pixels with the screen density and rounds, e.g. 10 dp at density 2.75 gives 28
 * px.
 */
package com.ixlevia.access.floatwindow;

import com.ixlevia.access.util.Global;

public class ViewUtil {

    public static int dp2px(float dp) {
        return Math.round(dp * Global.getInstance().getResources().getDisplayMetrics().density);
    }
}
