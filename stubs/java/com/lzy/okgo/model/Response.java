/*
 * Stand-in for OkGo (com.lzy.okgo), which no package registry serves: file downloads into a given
 * folder and name, handed on to OkHttp, with callbacks on the main thread. Only the members this
 * app calls.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private T mBody;
    private Throwable mException;

    public static <T> Response<T> success(T body) {
        Response<T> response = new Response<>();
        response.mBody = body;
        return response;
    }

    public static <T> Response<T> error(Throwable exception) {
        Response<T> response = new Response<>();
        response.mException = exception;
        return response;
    }

    public T body() {
        return mBody;
    }

    public Throwable getException() {
        return mException;
    }
}
