/*
 * Stand-in for OkGo (com.lzy.okgo), which no package registry serves: file downloads into a given
 * folder and name, handed on to OkHttp, with callbacks on the main thread. Only the members this
 * app calls.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * Where a download goes, and what happens once it has.
 */
public abstract class FileCallback {
    private final File mFile;

    public FileCallback(String destFileDir, String destFileName) {
        mFile = new File(destFileDir, destFileName);
    }

    public File getFile() {
        return mFile;
    }

    public abstract void onSuccess(Response<File> response);

    public abstract void onError(Response<File> response);

    public abstract void downloadProgress(Progress progress);
}
