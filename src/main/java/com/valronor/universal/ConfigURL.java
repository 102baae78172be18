/*
 * Holds the constants the activities share. Network addresses are built by joining a base address,
 * resolved once from a system property, with fixed path segments. The activities post to the api
 * endpoints and choose an operation with a "type" parameter. The page addresses are opened in web
 * views with query text appended. The remaining strings are preference keys, intent extra names, a
 * download folder and third-party app ids, all used as plain keys or values.
 */
package com.valronor.universal;

/**
 * Server addresses, preference keys, intent extras and app ids.
 */
public class ConfigURL {

    /**
     * The backend's base address. It is a setting: the system property "universal.server" points it at a
     * server, otherwise this machine's loopback is used.
     */
    public static final String SERVER = System.getProperty("universal.server", "http://127.0.0.1:8360");

    /**
     * API and PAGE are static finals built from SERVER when the class loads. Changing the system
     * property after that does not affect any address below.
     */
    private static final String API = SERVER + "/api/";
    private static final String PAGE = SERVER + "/page/";

    //接口
    public static final String ADVERT = API + "advert";
    /**
     * Each endpoint is API plus one path segment. One endpoint serves several operations told
     * apart by "type": for example NEWS with type "3" returns conversations and with type "4"
     * returns the notice centre.
     */
    public static final String YZM = API + "yzm";
    public static final String LOGIN = API + "login";
    public static final String LOGIN_WECHAT = API + "login_wechat";
    public static final String LOGIN_QQ = API + "login_qq";
    public static final String REGISTER = API + "register";
    public static final String CLASS = API + "class";
    public static final String INTEREST = API + "interest";
    public static final String VIDEO = API + "video";
    public static final String VIDEO_LIST = API + "video_list";
    public static final String IMAGE_TEXT = API + "image_text";
    public static final String RECOMMEND = API + "recommend";
    public static final String FOLLOW = API + "follow";
    public static final String HOME_PAGE = API + "home_page";
    public static final String COMMENT = API + "comment";
    public static final String HISTORY = API + "history";
    public static final String COLLECTION = API + "collection";
    public static final String USER_PROFILE = API + "user_profile";
    public static final String UPLOAD_IMAGES = API + "upload_images";
    public static final String SEARCH = API + "search";
    public static final String HOT = API + "hot";
    public static final String LABEL = API + "label";
    public static final String NEWS = API + "news";
    public static final String PROBLEM = API + "problem";

    //网页 (the callers append the query, so each ends where a parameter may follow)
    public static final String ABOUT_US_URL = PAGE + "about?type=1";
    /**
     * The trailing question mark lets a caller append parameters directly, as in ACTIVE_URL
     * followed by "id=7", with no separator to add.
     */
    public static final String ACTIVE_URL = PAGE + "active?";
    public static final String AGREEMENT_URL = PAGE + "agreement";
    public static final String PRIVACY_URL = PAGE + "privacy";
    public static final String FEED_BACK_URL = PAGE + "feedback?";
    public static final String IMAGE_TEXT_INFO_URL = PAGE + "image_text?";
    public static final String IMAGE_TEXT_AD_URL = PAGE + "image_text_ad?";
    public static final String MY_POINTS_URL = PAGE + "points?";
    public static final String NOTICE_INFO_URL = PAGE + "notice?";
    public static final String SHOP_HELPER_URL = PAGE + "shop_helper?";

    //本地保存
    public static final String IS_LOGIN = "is_login";
    /**
     * Key of the stored user record, a JSON object whose "id" and "token" each activity here reads
     * before any request.
     */
    public static final String USER_INFO = "user_info";
    public static final String USER_PHONE = "user_phone";
    public static final String AD_IMAGE = "ad_image";

    //页面传值
    public static final String VIDEO_INFO = "video_info";
    /**
     * Names of intent extras. VIDEO_INFO carries a video's details as JSON text, and the CHAT_INFO
     * pair carries a conversation's id as a string and its title.
     */
    public static final String VIDEO_COLLECTION_INFO = "video_collection_info";
    public static final String VIDEO_COLLECTION_ID = "video_collection_id";
    public static final String HOME_PAGE_DATA = "home_page_data";
    public static final String FOLLOW_PEOPLE_VIDEO_LIST = "follow_people_video_list";
    public static final String FANS_FOLLOW_PEOPLE = "fans_follow_people";
    /**
     * FANS_FOLLOW_TYPE is "1" for a fans list. Any other value, null included, gives a following
     * list.
     */
    public static final String FANS_FOLLOW_TYPE = "fans_follow_type";
    public static final String CHAT_INFO_ID = "chat_info_id";
    public static final String CHAT_INFO_TITLE = "chat_info_title";
    public static final String SEARCH_TYPE = "search_type";
    public static final String PUBLIC_WEB_INFO = "public_web_info";
    public static final String PUBLIC_AGREEMENT_INFO = "public_agreement_info";
    /**
     * LOCAL_VIDEO_PATH is passed to the player as its URL and LOCAL_VIDEO_TITLE as the shown
     * title.
     */
    public static final String LOCAL_VIDEO_PATH = "local_video_path";
    public static final String LOCAL_VIDEO_TITLE = "local_video_title";

    //下载目录
    public static final String BASE_DOWNLOAD_PATH = "/sdcard/Universal";

    //第三方
    public static final String WECHAT_APPID = "wx5f3c9a2b7d41e806";
    public static final String WECHAT_APP_SECRET = "3b93118fd5eb91041b6f12e9422866f7";
    public static final String QQ_APPID = "1110286543";
}
