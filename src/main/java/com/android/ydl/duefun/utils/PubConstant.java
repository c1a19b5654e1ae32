/*
 * Holds string keys shared across the app: broadcast action names built on the "duefun." prefix,
 * and shared-preference keys starting with "sp.". Senders and receivers, or writers and readers,
 * must use the same constant for a value to reach its other side.
 */
package com.android.ydl.duefun.utils;

public class PubConstant {
    /**
     * Joined when the class loads: BC_LOGIN, for example, becomes "duefun.bc.login".
     */
    private static final String BC_PRE = "duefun.";
    public static final String BC_HEAD_CHANGE = BC_PRE + "bc.head.change";
    public static final String BC_LOGIN = BC_PRE + "bc.login";
    public static final String BC_LOG_TIMEOUT = BC_PRE + "bc.log.timeout";
    public static final String BC_CUR_CITY_CHANGE = BC_PRE + "bc.cur.city.change";
    public static final String BC_COMMENT = BC_PRE + "bc.comment";
    public static final String BC_LOC_RESULT = BC_PRE + "bc.loc.result";



    public static final String SP_LOGIN_AGE = "sp.login.age";
    public static final String SP_LOGIN_SIGN = "sp.login.sign";
    public static final String SP_LOGIN_SEX = "sp.login.sex";
    public static final String SP_SEARCH_KEY_HIS = "sp.search.key.his";
    public static final String SP_LOGIN_PWD = "sp.login.pwd";
    public static final String SP_LOGIN_NAME = "sp.login.name";
    public static final String SP_PUSH_MSG = "sp.push.msg";
    public static final String SP_GUIDE_SHOWED = "sp.guide.showed";
    public static final String SP_REGISTER = "sp.register";
    /**
     * Read by ImageUtils.SetImage, where a stored 1 holds back picture loading unless wifi is
     * connected.
     */
    public static final String SP_WIFI_PIC = "sp.wifi.pic";
    public static final String SP_LAST_CHECK_VERSION = "sp.last.check.version";
    public static final String SP_CUR_CITY_ID = "sp.cur.city.id";
    public static final String SP_CUR_CITY = "sp.cur.city";
    public static final String SP_COMMENT = "sp.comment";
    public static final String SP_LAST_LOAD_MESSAGE = "sp.last.load.message";
}
