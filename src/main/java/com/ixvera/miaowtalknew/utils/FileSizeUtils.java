/*
 * Sums file sizes by walking folders recursively, and formats a byte count as megabytes with two
 * decimals.
 */
package com.ixvera.miaowtalknew.utils;

import java.io.File;
import java.util.Locale;

/**
 * 文件大小统计与显示.
 */
public class FileSizeUtils {

    /**
     * 文件夹内所有文件的总字节数（含子文件夹）；传入文件时为其大小
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for an unreadable folder or an I/O error; such a folder adds 0.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 字节数转为以 MB 表示的文本，保留两位小数，如 1572864 → "1.50MB"
     */
    public static String byteToMB(long size) {
        return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
    }
}
