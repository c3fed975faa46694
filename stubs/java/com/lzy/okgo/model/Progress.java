/*
 * Stand-in for OkGo (com.lzy.okgo), which no package registry serves: file downloads into a given
 * folder and name, handed on to OkHttp, with callbacks on the main thread. Only the members this
 * app calls.
 */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
}
