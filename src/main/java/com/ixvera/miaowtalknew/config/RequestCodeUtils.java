/*
 * Codes for starting activities for a result and matching their replies, covering video edit,
 * pick, select, cut and music; ENTER_LOGIN_TYPE is a string, not a number.
 */
package com.ixvera.miaowtalknew.config;

public class RequestCodeUtils {
    /**
     * 进入登录页面
     */
    public static String ENTER_LOGIN_TYPE = "videoEdit";
    public static int START_VIDEO_EDIT_REQUEST_CODE = 1000;
    public static int START_VIDEO_EDIT_RESULT_CODE=2000;
    public static int REQUEST_PICK_VIDEO = 101;
    public static int REQUEST_CODE_SELECT_VIDEO = 1300;
    public static int RESULT_CODE_SELECT_VIDEO = 1500;
    public static final int REQUEST_CODE_CUT_VIDEO = 1200;
    public static final int REQUEST_CODE_SELECT_MUSIC = 1201;
}
