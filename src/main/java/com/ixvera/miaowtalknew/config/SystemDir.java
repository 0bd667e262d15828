package com.ixvera.miaowtalknew.config;

import android.os.Environment;

/**
 * 文件管理
 */
public class SystemDir {
    /**
     * 获取内存卡路径(SDcard)
     */
    public static final String ROOTPATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * app持久化文件夹目录
     */
    public static final String DIR_LONG_CACHE = ROOTPATH + "/MiaowTalk";

    /**
     * 下载更新文件夹路径
     */
    public static final String DIR_UPDATE_APK = DIR_LONG_CACHE + "/update_file";
    /**
     * 猫猫频道视频合集路径
     */
    public static final String DIR_COMPILE_CAT_VIDEO = DIR_LONG_CACHE + "/CompileCatVideo";
    /**
     * 月作品临时文件路径
     */
    public static final String DIR_MONTH_FILE = DIR_LONG_CACHE + "/MonthFile";
    /**
     * 录制视频路径
     */
    public static final String DIR_RECORD_VIDEO = DIR_LONG_CACHE + "/RecordVideo";
    /**
     * 个人频道视频合成路径
     */
    public static final String DIR_COMPILE_PERSON_VIDEO = DIR_LONG_CACHE + "/CompilePersonVideo";
    /**
     * 混剪视频合成路径
     */
    public static final String DIR_COMPILE_MIX_VIDEO = DIR_LONG_CACHE + "/CompileMixVideo";
    /**
     * 下载猫猫频道视频路径
     */
    public static final String DIR_DOWNLOAD_CAT_VIDEO = DIR_LONG_CACHE + "/DownLoadCatVideo";
    /**
     * 下载个人频道视频路径
     */
    public static final String DIR_DOWNLOAD_PERSON_VIDEO = DIR_LONG_CACHE + "/DownLoadPersonVideo";
}
