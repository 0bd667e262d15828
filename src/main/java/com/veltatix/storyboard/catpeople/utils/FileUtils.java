/*
 * Reads a whole text file as UTF-8 into one string, either from a filesystem path or from the
 * app's assets. Both methods follow the same steps: open a stream, wrap it in a UTF-8 reader and a
 * BufferedReader, append each line plus a newline, then close all three in finally through
 * IOUtils.close.
 */
package com.veltatix.storyboard.catpeople.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileUtils {
    /**
     * 读取sd中的文件
     *
     * @param filePath sd中文件的路径
     * @return 文件的内容
     */
    public static String getStringFromSDcardFile(String filePath) {
        StringBuilder builder = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(filePath));
            try {
                inputStreamReader = new InputStreamReader(fileInputStream, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            reader = new BufferedReader(inputStreamReader);
            String tmpContent;
            while ((tmpContent = reader.readLine()) != null) {
                // Every line, the last one included, gets a trailing newline even if the file had
                // none; an empty file gives an empty string.
                builder.append(tmpContent).append("\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, including a missing file, returns null rather than partial text.
            return null;
        } finally {
            // All three are closed whether or not reading succeeded, and any of them may still be
            // null if opening failed.
            IOUtils.close(fileInputStream);
            IOUtils.close(inputStreamReader);
            IOUtils.close(reader);
        }
        return builder.toString();
    }

    /**
     * 读取assets下的txt文件，返回utf-8 String
     *
     * @param fileName 不包括assets的文件路径
     */
    public static String getStringFromAssetFile(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        InputStream inputStream = null;
        try {
            // fileName is relative to the assets root; a missing asset throws an IOException and
            // the method returns null.
            inputStream = context.getResources().getAssets().open(fileName);
            try {
                inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            reader = new BufferedReader(inputStreamReader);
            String tmpContent;
            while ((tmpContent = reader.readLine()) != null) {
                builder.append(tmpContent).append("\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.close(inputStream);
            IOUtils.close(inputStreamReader);
            IOUtils.close(reader);
        }
        return builder.toString();
    }
}
