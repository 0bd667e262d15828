/*
 * Empties a folder by deleting its contents depth-first, leaving the folder itself.
 */
package com.ixvera.miaowtalknew.utils;

import java.io.File;

/**
 * 文件操作.
 */
public class FileUtils {

    /**
     * 删除文件夹内的所有文件和子文件夹，保留文件夹本身
     *
     * @param path 文件夹路径
     */
    public static void delAllFile(String path) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subfolders are emptied first because File.delete fails on a non-empty folder;
                // delete failures are ignored.
                delAllFile(child.getPath());
            }
            child.delete();
        }
    }
}
