/*
 * Closes a Closeable quietly: a null argument returns at once, and an IOException thrown by close
 * is caught and dropped.
 */
package com.veltatix.storyboard.catpeople.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    /**
     * 关闭流，忽略 null 和关闭时的异常
     *
     * @param closeable 要关闭的流
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // 关闭失败无需处理
        }
    }
}
