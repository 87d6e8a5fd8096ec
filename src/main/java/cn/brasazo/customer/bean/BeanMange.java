/*
 * Registers the app's bean classes with AppContext.beanManager under string tags, through a lazily
 * created singleton. init must run after AppContext.beanManager is set; otherwise every put is
 * skipped without error and nothing is registered.
 */
package cn.brasazo.customer.bean;

import cn.brasazo.customer.app.AppContext;

public class BeanMange {
    private static BeanMange instance = null;

    /**
     * Both the null check and the creation sit inside the lock, so concurrent first calls still
     * build a single instance; every later call also takes the lock.
     */
    public static BeanMange getInstance() {
        synchronized (BeanMange.class) {
            if (instance == null) {
                instance = new BeanMange();
            }
        }
        return instance;
    }

    public void init() {
        // This tag is the literal "userType", while every other entry uses the class's simple
        // name, so lookups for UserType must use this literal.
        put("userType", UserType.class);
        put(Banner.class.getSimpleName(), Banner.class);
        put(CourseType.class.getSimpleName(), CourseType.class);
        put(UserInfo.class.getSimpleName(), UserInfo.class);
        put(CourseInfo.class.getSimpleName(), CourseInfo.class);
        put(Attachment.class.getSimpleName(), Attachment.class);
        put(EvaluateModel.class.getSimpleName(), EvaluateModel.class);
        put(ExamInfo.class.getSimpleName(), ExamInfo.class);
        put(Question.class.getSimpleName(), Question.class);
        put(Option.class.getSimpleName(), Option.class);
        put(MsgExamModel.class.getSimpleName(), MsgExamModel.class);
        put(SignInfo.class.getSimpleName(), SignInfo.class);

        put(CommunityModel.class.getSimpleName(), CommunityModel.class);
        put(MineEvaluateModel.class.getSimpleName(), MineEvaluateModel.class);
        put(CoursefavInfo.class.getSimpleName(), CoursefavInfo.class);
        put(ForumModel.class.getSimpleName(), ForumModel.class);
        put(Message.class.getSimpleName(), Message.class);

        put(ForumPost.class.getSimpleName(), ForumPost.class);
        put(Integral.class.getSimpleName(), Integral.class);

    }

    private void put(String tag, Class cls) {
        if (AppContext.beanManager != null)
            AppContext.beanManager.put(tag, cls);
    }
}
