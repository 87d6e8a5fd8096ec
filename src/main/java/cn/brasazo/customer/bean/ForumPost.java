/*
 * Bean for a post in the user's own post lists. It is lighter than ForumModel: the author has only
 * a nickname and an avatar. It adds the section name and an approval message. createTime stays
 * text in the stated pattern, and parsing or reformatting it is left to callers. Fields have plain
 * getters and setters with no validation.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * @描述 我的帖子（我发起的、我参与的、回复我的、审核失败）
 */
public class ForumPost extends BaseObject {

    private long idStr;          //帖子id
    private long forumId;        //版块id
    private String subject;      //标题
    private String message;      //内容
    /**
     * Stays null unless the data includes it, so screens should check before showing a failure
     * reason.
     */
    private String approvalMsg;  //审核失败原因
    private String createTime;   //时间 yyyy-MM-dd HH:mm:ss
    private String forumName;    //版块名称
    private int replyCount;      //回复数
    private AuthorBean author;   //作者

    public ForumPost() {
    }

    public long getIdStr() {
        return idStr;
    }

    public void setIdStr(long idStr) {
        this.idStr = idStr;
    }

    public long getForumId() {
        return forumId;
    }

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getApprovalMsg() {
        return approvalMsg;
    }

    public void setApprovalMsg(String approvalMsg) {
        this.approvalMsg = approvalMsg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    /**
     * Separate from ForumModel.AuthorBean and limited to nickname and headImgUrl, so code handling
     * both kinds of post cannot share one author type.
     */
    public static class AuthorBean {
        private String nickname;
        private String headImgUrl;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }
    }
}
