/*
 * Stand-in for WeWork's own SDK (com.tencent.wework.api), which talks to the WeWork app and is served
 * by no package registry: a plain stand-in with only the members this app calls.
 */
package com.tencent.wework.api;

public interface IWWAPI {
    /**
     * Registers the app's URL schema, under which WeWork answers it.
     */
    boolean registerApp(String schema);
}
