/*
 * Stand-in for OkGo (com.lzy.okgo), which no package registry serves: file downloads into a given
 * folder and name, handed on to OkHttp, with callbacks on the main thread. Only the members this
 * app calls.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest<T> {
    private final OkHttpClient mClient;
    private final Request.Builder mBuilder;

    public GetRequest(OkHttpClient client, String url) {
        mClient = client;
        mBuilder = new Request.Builder().url(url);
    }

    public GetRequest<T> tag(Object tag) {
        mBuilder.tag(tag);
        return this;
    }

    /**
     * Writes the body into the callback's file; a failed transfer leaves no file behind.
     */
    public void execute(final FileCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        mClient.newCall(mBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(Response.<File>error(e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                final File file = callback.getFile();
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    final Progress progress = new Progress();
                    byte[] buffer = new byte[8192];
                    int n;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            progress.currentSize += n;
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress reaches the callback once, after the whole body is on disk,
                            // with only currentSize set. OkGo itself reports progress repeatedly
                            // while a download runs.
                            callback.downloadProgress(progress);
                            callback.onSuccess(Response.success(file));
                        }
                    });
                } catch (IOException e) {
                    file.delete();
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
