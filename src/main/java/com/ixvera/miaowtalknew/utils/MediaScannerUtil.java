/*
 * Asks the media scanner to index one path with the given MIME type, using the application context
 * and no completion callback, so the call returns before scanning finishes.
 */
package com.ixvera.miaowtalknew.utils;

import android.media.MediaScannerConnection;

import com.ixvera.miaowtalknew.MyApplication;

/**
 * 通知系统媒体库扫描文件.
 */
public class MediaScannerUtil {

    /**
     * 扫描文件（或文件夹），使相册中的视频与磁盘一致
     *
     * @param path     文件路径
     * @param mimeType 如 "video/mp4"
     */
    public static void scanFile(String path, String mimeType) {
        MediaScannerConnection.scanFile(MyApplication.getInstance(), new String[]{path}, new String[]{mimeType}, null);
    }
}
