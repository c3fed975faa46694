/*
 * Small HTTP client over HttpURLConnection. $get, $post and $download all lead into request, which
 * works on a shared thread pool, takes any status outside 2xx as a failure, and either reads the
 * body as UTF-8 text or streams it into a file. finish then posts the outcome to the main looper,
 * so onFinish may touch views. Each call ends in a single onFinish.
 */
package com.ixlevia.access.util;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Backend calls on a background thread. Every callback runs on the main thread, with null on any
 * failure.
 */
public class HttpLess {

    /**
     * result is the body text for $get and $post, the saved file's path for $download, or null.
     */
    public interface CallBack {
        void onFinish(String result);
    }

    /**
     * A cached pool starts threads on demand and reuses idle ones, so parallel calls never wait
     * behind one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Milliseconds, used for both connecting and each read; a slow body that keeps sending data is
     * not cut off by it.
     */
    private static final int TIMEOUT = 15000;

    public static void $get(final String url, final ContentValues headers, final CallBack callBack) {
        // Without a form the connection keeps its default GET method.
        request(url, headers, null, null, callBack);
    }

    /**
     * Sends form as an application/x-www-form-urlencoded body; null values are left out.
     */
    public static void $post(final String url, final ContentValues headers, ContentValues form, final CallBack callBack) {
        // Uri.Builder is used only to percent-encode pairs: a form of user "a b" and n null gives
        // the body "user=a%20b". form itself must not be null.
        Uri.Builder body = new Uri.Builder();
        for (String key : form.keySet()) {
            String value = form.getAsString(key);
            if (value != null) {
                body.appendQueryParameter(key, value);
            }
        }
        String query = body.build().getEncodedQuery();
        // With no non-null values the encoded query is null; an empty string is passed so the
        // request is still sent as a POST, which request decides by form != null.
        request(url, headers, query == null ? "" : query, null, callBack);
    }

    /**
     * Saves the body to file and answers its path. With overwrite false, a file already there is
     * answered without a download.
     */
    public static void $download(final String url, final File file, boolean overwrite, final CallBack callBack) {
        if (!overwrite && file.exists()) {
            // Even this early answer goes through finish, so the callback never runs inside the
            // call.
            finish(callBack, file.getAbsolutePath());
            return;
        }
        request(url, null, null, file, callBack);
    }

    /**
     * form non-null makes the request a POST, and target non-null saves the body to that file;
     * with both null it is a GET read into text.
     */
    private static void request(final String url, final ContentValues headers, final String form,
                                final File target, final CallBack callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    // Headers are set before the output stream is opened, because request
                    // properties can no longer change once the connection is made.
                    if (headers != null) {
                        for (String key : headers.keySet()) {
                            connection.setRequestProperty(key, headers.getAsString(key));
                        }
                    }
                    if (form != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        // Set after the caller's headers, so it replaces any Content-Type given in
                        // them.
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    // Divides by 100 to keep the status class: 200 and 204 pass, while 304, 404
                    // and 500 throw into the catch below and leave result null.
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    if (target != null) {
                        // Creates missing parent folders so the FileOutputStream can open.
                        target.getParentFile().mkdirs();
                        copy(in, new FileOutputStream(target));
                        // The path is set only after the whole body has been copied, so a failure
                        // part way leaves result null.
                        result = target.getAbsolutePath();
                    } else {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        copy(in, body);
                        // Always decoded as UTF-8, whatever charset the response names.
                        result = body.toString("UTF-8");
                    }
                } catch (Exception e) {
                    LogHelper.w("HttpLess", url + " : " + e);
                    if (target != null) {
                        // Removes the partial file, so a later $download with overwrite false does
                        // not answer a cut-off file as finished.
                        target.delete();
                    }
                } finally {
                    if (connection != null) {
                        // Runs on success and on failure alike, releasing the connection before
                        // the callback is posted.
                        connection.disconnect();
                    }
                }
                // Outside the try, so the callback goes out exactly once, after cleanup, with
                // either the result or null.
                finish(callBack, result);
            }
        });
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then closes both streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    private static void finish(final CallBack callBack, final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // callBack must not be null; it is called on the main thread.
                callBack.onFinish(result);
            }
        });
    }
}
