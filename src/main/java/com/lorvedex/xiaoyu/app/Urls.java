/*
 * Holds request-code integers and server endpoint strings as static fields. Most endpoints are
 * built once, during class initialization, by appending a path to URL. DOWNLOAD_FILE, HTML_PUC,
 * PIC and STSTOKEN_URL are complete strings of their own.
 */
package com.lorvedex.xiaoyu.app;

public class Urls {

    /**
     * This code is final. REQUEST_CODE and RESULT_CODE below are not final, so they can be
     * reassigned at run time.
     */
    public static final int SCANNING_REQUEST_CODE = 101;

    /**
     * URL ends in a slash, so the paths appended below begin without one. The joined fields are
     * computed once when the class loads, so reassigning URL later does not change LOGIN or any
     * other derived field.
     */
    public static String URL = "http://www.service-host.example/api/";

    /**
     * Not derived from URL, and unlike the other bases it has no trailing slash, so any path
     * appended to it must start with one.
     */
    public static String DOWNLOAD_FILE = "http://10.32.223.104:8088";

    /**
     * HTML_PUC and PIC are separate bases, each ending in a slash. Changing URL leaves them as
     * they are.
     */
    public static String HTML_PUC = "http://www.service-host.example/";

    public static String PIC = "http://www.service-host.example/public/";

    /**
     * For example, LOGIN is URL followed by "user/login", with no extra separator needed because
     * URL already ends in a slash.
     */
    public static String LOGIN = URL + "user/login";

    public static String REGISTER = URL + "user/register";

    public static String SEND_CODE = URL + "user/mobile_code";

    public static String REPLACE_PASSWORD = URL + "user/resetPassWord";

    /**
     * REQUEST_CODE and RESULT_CODE differ by one and are both distinct from SCANNING_REQUEST_CODE,
     * so a handler comparing codes can tell all three apart.
     */
    public static int REQUEST_CODE = 10098;

    public static int RESULT_CODE = 10099;

    public static String INFO = URL + "user/userDetail";

    public static String EDIT_INFO = URL + "user/userEdit";

    public static String EDIT_HEAD = URL + "user/userAvatarEdit";

    public static String RENZHENG = URL + "user/userApproval";

    /**
     * Holds the same path as RENZHENG, so both fields resolve to an identical endpoint string.
     */
    public static String RENZHENG_BUSINESS = URL + "user/userApproval";

    public static String HOILDAY = URL + "user/userLeave";

    public static String TASK_LIST = URL + "user/memberTaskList";

    public static String COLLECT_LIST = URL + "user/userCollect";

    public static String QIANDAO = URL + "user/getSign";

    public static String QIANDAO_LIST = URL + "user/signList";

    public static String JOB = URL + "user/hunting";

    public static String QIANYUE = URL + "user/signedList";

    public static String PUBLISH_TASK = URL + "user/createTask";

    public static String MINE_TASK_LIST = URL + "user/taskList";

    public static String PUBLISH_ZHAOPIN = URL + "user/recruitment";

    public static String MAIN_TOP_ADV = URL + "home/newsSlide";

    public static String MAIN_LIST = URL + "home/newsList";

    public static String MAIN_CONTENT = URL + "home/newsArticle";

    public static String ZAN = URL + "home/likeArticle";

    public static String ZAN_CANCEL = URL + "home/cancelLikeArticle";

    public static String COLLECT = URL + "home/collectArticle";

    public static String COLLECT_CANCEL = URL + "home/cancelCollectArticle";

    public static String CANBAO = URL + "home/calInsurance";

    public static String JIDI_LIST = URL + "job/baseList";

    public static String BUSINESS_LIST = URL + "job/recruitmentList";

    public static String QIUZHI_LIST = URL + "job/huntingList";

    public static String BUSINESS_DETAIL = URL + "job/recruitmentDetail";

    public static String QIUZHI_DETAIL = URL + "job/huntingDetail";

    public static String JIDI_INFO = URL + "job/baseInfo";

    public static String YUANGONG_LIST = URL + "job/staffList";

    public static String SEARCH = URL + "home/appSearch";

    public static String CANJIBUWEI = URL + "job/jobKindList";

    public static String UPDATE_PIC = URL + "user/imageUpload";

    public static String KAOQIN_LIST = URL + "user/qdmemberList";

    /**
     * Paths under "life/" group the video endpoints that follow. Each one, like the "user/",
     * "home/" and "job/" endpoints, joins URL with its own path.
     */
    public static String VIDEO_LIST = URL + "life/getUserVideoRecommend";

    public static String VIDEO_UPDATE= URL + "life/getShortVideo";

    public static String VIDEO_CATEGORY_URL = URL + "life/videoCategory";

    public static String VIDEO_TAG_URL = URL + "life/videoTags";

    public static String VIDEO_COLLECT= URL + "life/collectVideo";

    public static String VIDEO_COLLECT_NO= URL + "life/cancelCollectVideo";

    public static String VIDEO_ZAN= URL + "life/likeVideo";

    public static String VIDEO_ZAN_NO= URL + "life/cancelLikeVideo";

    public static String VIDEO_JUBAO= URL + "life/videoReport";

    public static String VIDEO_LAHEI= URL + "life/inBlack";

    public static String KAOQIN_DETAIL = URL + "user/qdmemberInfo";

    public static String UPDATE_FILE = URL + "user/fileUpload";

    public static String GET_VERSION = URL + "user/version";

    /**
     * A complete address in its own right, not built from URL, so changing URL does not affect it.
     */
    public static String STSTOKEN_URL = "http://www.service-host.example/extend/aliyun-php-sdk/sts.php";


}
