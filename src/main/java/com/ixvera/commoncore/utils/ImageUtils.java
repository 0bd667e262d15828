/*
 * Loads a bitmap from an http(s) address or a local file path on the shared background pool, then
 * hands it to an ImageView on the main thread. The view's tag records the latest address asked for
 * it, and a result is shown only if the view still wants that address. A failed load leaves the
 * view as it is.
 */
package com.ixvera.commoncore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载.
 */
public class ImageUtils {

    /**
     * 在后台线程读取 url（http(s) 地址或本地文件路径）的图片，读到后在主线程设置到 imageView；
     * 失败时不做处理. 列表复用时只设置最后一次请求的图片.
     */
    public static void getPic(final String url, final ImageView imageView, Context context) {
        if (StringUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // The tag is set before the work starts, so a later call for the same view overwrites it
        // and the older result is dropped by the tag check below.
        imageView.setTag(url);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPoolUtils.newInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the main thread. A recycled list row may have been
                        // given another address since the request began.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        // Anything that does not start with http: or https: is read as a file path; decodeFile
        // returns null when the file can't be decoded.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            return BitmapFactory.decodeFile(url);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read waits are each capped at 10 seconds, so a stalled server ends
            // in the catch below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, an HTTP error status or a timeout, gives null,
            // so nothing is posted to the view.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
