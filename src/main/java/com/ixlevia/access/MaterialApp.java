package com.ixlevia.access;

import android.app.Application;
import android.os.Environment;

import com.ixlevia.access.util.Global;
import com.ixlevia.access.util.WeWorkShareFactory;

import java.io.File;

public class MaterialApp extends Application {

    /**
     * Folder on external storage for downloaded materials and saved QR codes. Callers append a
     * file name, so it ends with a separator.
     */
    public static String ROOT_PATH;

    @Override
    public void onCreate() {
        super.onCreate();
        Global.init(this);
        WeWorkShareFactory.getInstace(this);
        ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "material" + File.separator;
    }
}
