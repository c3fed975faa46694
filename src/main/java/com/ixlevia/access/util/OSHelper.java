/*
 * Vendor check handed over to RomUtils from the utilcode library.
 */
package com.ixlevia.access.util;

import com.blankj.utilcode.util.RomUtils;

public class OSHelper {

    public static boolean isMIUI() {
        return RomUtils.isXiaomi();
    }
}
