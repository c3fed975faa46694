/*
 * Stand-in for OkGo (com.lzy.okgo), which no package registry serves: file downloads into a given
 * folder and name, handed on to OkHttp, with callbacks on the main thread. Only the members this
 * app calls.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(CLIENT, url);
    }
}
