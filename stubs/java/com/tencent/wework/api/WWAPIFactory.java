/*
 * Stand-in for WeWork's own SDK (com.tencent.wework.api), which talks to the WeWork app and is served
 * by no package registry: a plain stand-in with only the members this app calls.
 */
package com.tencent.wework.api;

import android.content.Context;
import android.text.TextUtils;

public class WWAPIFactory {

    /**
     * WeWork itself is not here to take the registration; it holds for any schema that is set.
     */
    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            @Override
            public boolean registerApp(String schema) {
                return !TextUtils.isEmpty(schema);
            }
        };
    }
}
