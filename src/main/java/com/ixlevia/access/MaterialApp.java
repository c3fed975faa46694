package com.ixlevia.access;

import android.app.Application;
import android.os.Environment;

import com.blankj.utilcode.util.EncryptUtils;
import com.ixlevia.access.util.Global;
import com.ixlevia.access.util.WeWorkShareFactory;

import java.io.File;

public class MaterialApp extends Application {

    /**
     * Folder on external storage for downloaded materials and saved QR codes. Callers append a
     * file name, so it ends with a separator.
     */
    public static String ROOT_PATH;

    /**
     * The folder under ROOT_PATH that holds the download of this URL, named by the MD5 of the whole
     * URL, so files of other URLs with the same name keep apart. It ends with a separator.
     */
    public static String downloadFolder(String url) {
        return ROOT_PATH + EncryptUtils.encryptMD5ToString(url) + File.separator;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Global.init(this);
        WeWorkShareFactory.getInstace(this);
        ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "material" + File.separator;
    }
}
