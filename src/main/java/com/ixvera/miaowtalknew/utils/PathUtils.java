/*
 * Builds an mp4 path named from the current millisecond under the record folder, creating the
 * folder if needed; only the path is returned, no file is created.
 */
package com.ixvera.miaowtalknew.utils;

import com.ixvera.miaowtalknew.config.SystemDir;

import java.io.File;

/**
 * 文件路径生成.
 */
public class PathUtils {

    /**
     * 录制视频的新文件路径（在录制文件夹下，按当前时间命名），文件夹不存在时创建
     */
    public static String getRecordVideoPath() {
        File dir = new File(SystemDir.DIR_RECORD_VIDEO);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}
