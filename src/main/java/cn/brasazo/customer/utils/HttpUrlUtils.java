/*
 * Holds the server endpoint table: a base address taken from the portal.host system property, a
 * set of integer request codes, and full endpoint URLs built by appending a path to that base.
 * Every URL field is built once, when the class is initialised, by concatenating a path onto HOST.
 * The property must therefore be set before the class is first touched, and reassigning HOST
 * afterwards leaves all URL fields unchanged. Nothing in the code links a request code to a URL;
 * only the matching comments pair them.
 */
package cn.brasazo.customer.utils;

/**
 * url类
 */
public class HttpUrlUtils {
    /**
     * Not read by any initializer here; the URL fields are built only from HOST.
     */
    public static final String HOST_OFFLINE = "http://192.168.8.55:8080/m/";//内网
    /**
     * Read from the portal.host system property, with HOST_NOLINE's text as the fallback. Each
     * path below is appended with no separator, so an override must end in a slash. With a base
     * ending in /m/, LOGIN_URL becomes that base followed by user/login; without the trailing
     * slash, the base and path run together.
     */
    public static String HOST = System.getProperty("portal.host", "https://learning-portal.example/m/");  //正网
    /**
     * Same text as HOST's default, but a separate constant; no initializer here reads it.
     */
    public static final String HOST_NOLINE = "https://learning-portal.example/m/";  //正网

    /**
     * A compile-time constant, so javac inlines false into every class that reads it, and changing
     * it requires recompiling those classes too.
     */
    public static final boolean DEBUG = false;

    /**
     * Request codes run from 1000 to 1052 and are all distinct, but they skip 1024, 1026 to 1029
     * and 1039. A new code has to avoid every existing value to stay distinct.
     */
    public static final int REG_CODE_INT = 1000; //发送注册验证码
    public static final int GET_USER_TYPE_INT = 1001; //获取可选的用户角色数组
    public static final int SEND_DEVICE_INT = 1002; //接收设备信息
    public static final int LOGIN_URL_INT = 1003; //登录
    public static final int LOGIN_OUT_INT = 1004; //退出
    public static final int REGISTER_URL_INT = 1005; //注册
    public static final int GET_COURSE_TYPE_INT = 1006; //获取分类列表
    public static final int GET_RECOMMEND_SUBJECT_INT = 1007;  //获取推荐分类
    public static final int FORGET_CODE_INT = 1008;  //获取忘记密码验证码
    public static final int RESET_PWD_INT = 1009; //重置密码
    public static final int FAV_CODE_INT = 1010; //收藏
    public static final int COUR_INFO_CODE_INT = 1011; //获取课程大分类信息
    public static final int COURSE_LIST_CODE_INT = 1012; //获取课程小分类信息
    public static final int COURSE_FAVORITE_INT = 1013; //课程收藏/取消
    public static final int GET_ATTACHMENT_INT = 1014; //获取课程附件
    public static final int GET_EXAM_LIST_INT = 1015; //获取考试列表
    public static final int GET_EXAM_DETAIL_INT = 1016; //获取试卷详情
    public static final int SAVE_EXAM_INT = 1017; //保存考试
    public static final int GET_EXAM_HISTORY_LIST_INT = 1018; //历史考试列表
    public static final int CONSULT_LIST_CODE_INT = 1019; //请求咨询列表
    public static final int CONSULT_REPLY_CODE_INT = 1020; //请求回复列表
    public static final int SIGN_SIGNRECORD_INT = 1021; //添加签到
    public static final int SIGN_OF_WEEK_INT = 1022; //请求本周签到记录
    public static final int SIGN_OF_CUMM_NOT_INT = 1023; //请求签到封面日历帖子
    public static final int GET_BANNER_INT = 1025; // 请求首页banner

    public static final int GET_COURSETYPE_FAV_INT = 1030; // 收藏的课程类型
    public static final int GET_COURSET_FAV_INT = 1031; // 收藏的课程
    public static final int GET_MY_CONSULT_INT = 1032; // 请求我的咨询

    public static final int SAVE_STUDY_RECORD_INT = 1033; // 保存学习记录

    public static final int GET_LEARNING_COURSE_TYPE_INT = 1034; // 获取学习中或学习完成分类

    public static final int GET_LEARNING_COURSE_INT = 1035; // 获取学习中或学习完成的课程

    public static final int UPDATE_PERSON_INFO_INT = 1036;//修改个人信息

    public static final int GET_PERSON_INFO_INT = 1037;//获取个人信息

    public static final int GET_THREAD_LOGIN_INT = 1038;//第三方登陆


    public static final int GET_FORUM_LIST_INT = 1040;//获取论坛列表

    public static final int GET_FORUMPOST_SAVE_INT = 1041;//发表帖子

    public static final int  GET_FORUMPOST_DETIAL_INT = 1042; //论坛帖子详情

    public static final int  GET_CHANGE_PHONE_CODE_INT = 1043; //通过手机更换时获取验证码
    public static final int  GET_CHANGE_PHONE_INT = 1044; //通过手机验证手机的更换
    public static final int  GET_INDEX_INT = 1045; //首页列表
    public static final int  MY_FORUM_POST_INT = 1046; //我的帖子

    public static final int  GET_FORUMPOST_FAV_INT = 1047; //收藏/取消收藏
    public static final int  GET_FORUMPOST_DELETE_INT = 1048; //删除

    public static final int  GET_REPORT_INT = 1049; //举报

    public static final int  GET_COLLECT_POST_INT = 1050; //获取收藏的帖子

    public static final int  GET_INTEGRAL_INT = 1051; //获取积分

    public static final int  GET_SEARCH_INT = 1052; //搜索



    /**
     * Though final, these are not compile-time constants, because HOST is a non-final field. They
     * take whatever HOST held at class initialisation.
     */
    public static final String GET_COURSE_TYPE = HOST + "coursetype/list"; //获取分类列表
    public static final String GET_RECOMMEND_SUBJECT = HOST + "coursetype/recommendation"; //获取推荐分类
    public static final String GET_INDEX_URL = HOST + "notify/list"; //消息列表

    public static final String MY_FORUM_POST_URL = HOST + "forumpost/my_forum_post"; //我的帖子

    /**
     * Non-final, so any code can reassign one of these at runtime, unlike the final URL fields
     * above.
     */
    public static String REG_CODE = HOST + "user/reg_code"; //发送注册验证码
    public static String GET_USER_TYPE = HOST + "user/user_type_array"; //获取可选的用户角色数组
    public static String SEND_DEVICE = HOST + "user/device"; //接收设备信息
    public static String LOGIN_URL = HOST + "user/login"; //登录
    public static String LOGIN_OUT = HOST + "user/logout"; //退出
    public static String REGISTER_URL = HOST + "user/register"; //注册
    public static String FORGET_CODE = HOST + "user/forgot_code"; //忘记密码发送验证码
    public static String RESET_PWD = HOST + "user/forgotPwd"; //重置密码
    public static String FAV_URL = HOST + "coursetype/favorite"; //收藏取消收藏
    public static String COUR_INFO_URL = HOST + "coursetype/info"; //获取课程大分类信息
    public static String COURSE_LIST_URL = HOST + "course/list"; //获取课程小分类信息
    public static String COURSE_FAVORITE_URL = HOST + "course/favorite"; //课程收藏/取消
    public static String GET_ATTACHMENT_URL = HOST + "course/attachment_url"; //获取课程附件
    public static String GET_EXAM_LIST_URL = HOST + "exam/list"; //获取考试列表
    public static String GET_EXAM_DETAIL_URL = HOST + "exam/load"; //获取试卷详情
    public static String SAVE_EXAM_URL = HOST + "exam/save"; //保存考试
    public static String GET_EXAM_HISTORY_LIST_URL = HOST + "exam/history"; //历史考试列表
    public static String CONSULT_LIST_URL = HOST + "consult/list"; //请求咨询列表
    public static String CONSULT_REPLY_URL = HOST + "consult/reply"; //请求回复列表
    public static String SIGN_SIGNRECORD_URL = HOST + "signrecord/sign"; //添加签到
    public static String SIGN_OF_WEEK_URL = HOST + "signrecord/sign_of_week"; //请求本周签到记录
    /**
     * Uses the forumpost/list path, the same resource family as the forumpost URLs further down,
     * not a signrecord path.
     */
    public static String SIGN_OF_CUMM_NOT_URL = HOST + "forumpost/list"; //请求签到封面日历帖子
    public static String GET_BANNER_URL = HOST + "banner/list"; // 请求首页banner

    public static String GET_COURSETYPE_FAV_URL = HOST + "user/courseTypeFavorite"; // 收藏的课程类型
    public static String GET_COURSE_FAV_URL = HOST + "user/courseFavorite"; // 收藏的课程
    public static String GET_MY_CONSULT_URL = HOST + "consult/my_consult"; // 请求我的咨询
    public static String SAVE_STUDY_RECORD_URL = HOST + "studyrecord/save"; // 保存学习记录

    public static String GET_LEARNING_COURSE_TYPE_URL = HOST + "user/learn_coursetype"; //返回学习中或已学习的课程类型
    public static String GET_LEARNING_COURSE_URL = HOST + "user/learn_course"; //返回学习中或已学习的课程

    public static String UPDATE_PERSON_INFO_URL = HOST + "user/modify";//修改个人信息
    public static String GET_PERSON_INFO_URL = HOST + "user/userinfo";//获取个人信息
    /**
     * The only path here that ends in a slash, so anything appended to it lands as a further path
     * segment.
     */
    public static String GET_THREAD_LOGIN_URL = HOST + "user/third_login/";//第三方登陆

    public static String GET_FORUM_LIST_URL = HOST + "forum/list";//获取论坛列表

    public static String GET_FORUMPOST_SAVE_URL = HOST + "forumpost/save"; //发表帖子

    public static String GET_FORUMPOST_DETIAL_URL = HOST + "forumpost/details"; //论坛帖子详情

    public static String GET_CHANGE_PHONE_CODE_URL = HOST + "user/modify_phone_code"; //通过手机更换时获取验证码
    public static String GET_CHANGE_PHONE_URL = HOST + "user/verify_phone"; //通过手机验证手机的更换


    public static String GET_FORUMPOST_FAV_URL = HOST + "forumpost/favorite"; //收藏取消收藏

    public static String GET_FORUMPOST_DELETE_URL = HOST + "forumpost/remove"; //删除帖子

    public static String GET_REPORT_URL = HOST + "forumpost/report"; //举报帖子


    public static String GET_COLLECT_POST_URL = HOST + "user/forumPostFavorite"; //收藏的帖子


    public static String GET_INTEGRAL_URL = HOST + "membership_point/list"; //积分

    public static String GET_SEARCH_URL = HOST + "forumpost/search"; //搜索

}
