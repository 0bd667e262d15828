/*
 * Static app-wide settings; the API base URL takes its host from the miaowtalk.server system
 * property and falls back to a default host.
 */
package com.ixvera.miaowtalknew.common;

public class Common {
    /**
     * app名称
     */
    public static String APP_NAME = "XuanYingLive";
    /**
     * 网络请求地址
     */
    public static String HOST_URL = System.getProperty("miaowtalk.server", "https://api-server.example") + "/maozui-boot/api/v1/";
    /**
     * 网络请求超时连接时间
     */
    public static int TIMEOUT_CONNECT = 30;
    /**
     * 网络请求超时读取时间
     */
    public static int TIMEOUT_READ = 60;

}
