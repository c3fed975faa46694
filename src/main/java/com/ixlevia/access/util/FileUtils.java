package com.ixlevia.access.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * Bytes of a file, or of everything below a folder.
     */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * A readable size such as "512B", "1.5KB" or "2.0MB".
     */
    public static String getDataSize(long size) {
        DecimalFormat format = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * True when the file, or the folder with all it holds, is gone.
     */
    public static boolean deleteFileOrDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDir(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
