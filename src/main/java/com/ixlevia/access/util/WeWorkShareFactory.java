/*
 * Lazily creates one shared IWWAPI client from the first context it receives and registers that
 * client with SCHEMA.
 */
package com.ixlevia.access.util;

import android.content.Context;

import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;

public class WeWorkShareFactory {
    public static final String AGENTID = "YOUR_AGENT_ID";
    public static final String APPID = "YOUR_APP_ID";
    public static final String SCHEMA = "YOUR_SCHEMA";
    private static IWWAPI api;

    /**
     * Creation and registration happen only once; later calls return the same instance, and the
     * context they pass is ignored.
     */
    public static IWWAPI getInstace(Context context) {
        if (api == null) {
            api = WWAPIFactory.createWWAPI(context);
            api.registerApp(SCHEMA);
        }
        return api;
    }
}
