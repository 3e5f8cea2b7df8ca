package com.rensalix.baai.constants;

/**
 * Holds every endpoint as a full URL string. Each one is built once, from USE_HTTP_HOST, when the
 * class is initialised.
 */
public class APIConstance {
    /**
     * DEBUG chooses between the two hosts below. Both hold the same address, so flipping it
     * changes no URL.
     */
    private static  final  boolean DEBUG = true;

    // release url
    private static  final  String RELEASE_HOST_IP = "203.0.113.10";

    // test url
    private static  final  String DEBUG_HOST_IP = "203.0.113.10";

    /**
     * This field is not final, but the constants below copy its value at class initialisation. A
     * later change reaches only code that reads it directly, such as
     * BinaryDirs.getLocalFileNameFromUrl. The system property baai.host, when set, replaces the
     * fixed address, e.g. http://127.0.0.1:8089 for a backend on this machine.
     */
    public static String USE_HTTP_HOST = System.getProperty("baai.host", DEBUG ? "https://" + DEBUG_HOST_IP : "https://" + RELEASE_HOST_IP);

    public static  final String USER_LOGIN = USE_HTTP_HOST + "/api/pub/thirdParty/login";
    public static  final String UPDATE_USER_INFO = USE_HTTP_HOST + "/api/me";
    public static  final String USER_LOGOUT = USE_HTTP_HOST + "/api/pub/logout";
    public static  final String PUB_PICTURE = USE_HTTP_HOST + "/api/pub/up";
    public static  final String UN_READ_NUM = USE_HTTP_HOST + "/api/me/notice/unread";
    public static  final String NOTICE_CMT = USE_HTTP_HOST + "/api/me/notice/cmt";
    public static  final String NOTICE_LIKE = USE_HTTP_HOST + "/api/me/notice/like";
    public static  final String NOTICE_ATTENTION = USE_HTTP_HOST + "/api/me/notice/favorite";
    public static  final String NOTICE_MY_ATTENTION = USE_HTTP_HOST + "/api/me/myFavorite";
    public static  final String NOTICE_ATTENTION_ME = USE_HTTP_HOST + "/api/me/favoriteMe";
    public static  final String FETCH_ACTIVITY = USE_HTTP_HOST + "/api/activity";
    /**
     * Entries containing %s are templates for String.format. For example, format(ACTIVITY_DETAIL,
     * "42") gives host + "/api/activity/42".
     */
    public static  final String ACTIVITY_DETAIL = USE_HTTP_HOST + "/api/activity/%s";
    public static  final String ACTIVITY_POST = USE_HTTP_HOST + "/api/activity/%s/post";
    public static  final String FETCH_RECOMMEND_ACTIVITY = USE_HTTP_HOST + "/api/activity/recommend";
    public static  final String SEARCH = USE_HTTP_HOST + "/api/discover";
    public static  final String SEARCH_USER = USE_HTTP_HOST + "/api/user";
    public static  final String SEARCH_POST = USE_HTTP_HOST + "/api/post/search";
    // 首页的帖子
    public static  final String MAIN_PAGE_POST = USE_HTTP_HOST + "/api/post";
    // 用户的帖子
    public static  final String USER_PAGE_POST = USE_HTTP_HOST + "/api/user/%s/post";
    // 点赞
    public static  final String POST_LIKE = USE_HTTP_HOST + "/api/post/%s/like";
    // 评论
    public static  final String POST_CMT = USE_HTTP_HOST + "/api/post/%s/cmt";
    // 帖子详情
    public static  final String POST_DETAIL = USE_HTTP_HOST + "/api/post/%s";
    // 用户的关注
    public static  final String USER_FAVORITE = USE_HTTP_HOST + "/api/user/%s/favorite";
    // 用户信息
    public static  final String USER_DETAIL = USE_HTTP_HOST + "/api/user/%s";
    // 评论的点赞
    public static  final String CMT_LIKE = USE_HTTP_HOST + "/api/cmt/%s/like";
    // 获取分享地址
    public static  final String GET_SHARE_URL = USE_HTTP_HOST + "/api/pub/setting";

    /**
     * Can not be instanced
     */
    private APIConstance() {
        // Throws even when reached through reflection, so no instance ever exists.
        throw new IllegalAccessError("APIConstance can not create a instance");
    }

}
