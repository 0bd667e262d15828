/*
 * String keys for web view options: whether to show a title, whether the content is HTML text, the
 * title itself and the URL.
 */
package com.ixvera.miaowtalknew.config;

/**
 * Webview 配置
 */
public class NormalWebViewConfig {

    /**
     * 是否展示标题
     */
    public static final String IS_SHOW_TITLE = "isShowTitle";
    public static final String IS_HTML_TEXT = "isHtmlText";

    /**
     * 标题
     */
    public static final String TITLE = "title";
    public static final String URL = "url";
}
