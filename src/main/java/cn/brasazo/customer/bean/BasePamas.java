/*
 * Holds shared static string keys, int exam-mode values and two broadcast action strings.
 * EXAM_TYPE has no initializer, so it reads 0 until something assigns it.
 */
package cn.brasazo.customer.bean;

/**
 * Description: 存放静态对象，为统一管理静态对象
 **/
public class BasePamas {
    public static String FORUMID = "forumId";//论坛id
    public static String PARENID = "parentId";
    public static String COMMUNITY = "CommunityModel";
    public static String FORUMIDNAME = "nameTitle";
    public static String COURSETYPE = "CourseType";
    public static String EVALUATE = "EvaluataModel";

    public static int EXAM_TYPE;

    public static int EXAMTYPEFINISH = 1; //从起始页起
    public static int TEST_TYPE = 3;  //考试
    public static int TESTTYPEFINISH = 4;//考试结束了从首页起

    public static final String BROADCASR_RECEIVE_MESSAGE="com.zhongyi.receive.message";//接收推送广播
    public static final String BROADCASR_FORCED_OFFLINE="com.zhongyi.forced.offline";//被强制下线

}
