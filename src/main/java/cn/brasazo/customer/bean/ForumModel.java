/*
 * One bean for posts, floors and replies, with nested static classes for the author, images,
 * audio, attachments and last reply. All fields are plain getters and setters with no validation.
 * Booleans default to false, counts to 0, and objects and lists stay null when unset. The nested
 * classes are static, so they can be created without an enclosing ForumModel, which reflective
 * JSON mapping needs.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

import java.util.List;

/**
 * @描述 论坛帖子 / 楼层 / 回复
 */
public class ForumModel extends BaseObject {

    private long idStr;              //帖子id
    private long forumId;            //版块id
    private String subject;          //标题，楼层为空
    private String message;          //内容
    /**
     * Kept beside message; which of the two text fields a screen shows is decided by the caller.
     */
    private String contentString;    //显示的内容
    private int replyCount;          //回复数
    private String createTime;       //发表时间
    /**
     * Defaults to false when the data carries no value.
     */
    private boolean isFavorite;      //是否已收藏
    /**
     * Defaults to false, so a post counts as not reported unless marked.
     */
    private boolean isReport;        //是否已举报
    private AuthorBean author;       //作者
    /**
     * A list of single-URL beans; null when unset, so callers must check before showing images.
     */
    private List<ImagesBeanX> images;            //图片
    /**
     * A single object, not a list, so a post carries at most one voice clip.
     */
    private AudioBeanX audio;                    //语音
    private List<AttachmentsBeanX> attachments;  //附件
    /**
     * Null when there is no reply, so callers must check before reading its author or text.
     */
    private LastReplyBeanX lastReply;            //最新回复

    public ForumModel() {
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

    public String getContentString() {
        return contentString;
    }

    public void setContentString(String contentString) {
        this.contentString = contentString;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isIsReport() {
        return isReport;
    }

    public void setIsReport(boolean isReport) {
        this.isReport = isReport;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public List<ImagesBeanX> getImages() {
        return images;
    }

    public void setImages(List<ImagesBeanX> images) {
        this.images = images;
    }

    public AudioBeanX getAudio() {
        return audio;
    }

    public void setAudio(AudioBeanX audio) {
        this.audio = audio;
    }

    public List<AttachmentsBeanX> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentsBeanX> attachments) {
        this.attachments = attachments;
    }

    public LastReplyBeanX getLastReply() {
        return lastReply;
    }

    public void setLastReply(LastReplyBeanX lastReply) {
        this.lastReply = lastReply;
    }

    /**
     * Author of a post, floor or reply. It has both name and nickname, and which one is displayed
     * is up to the caller. idStr identifies the user and headImgUrl is the avatar address.
     */
    public static class AuthorBean {
        private long idStr;
        private String name;
        private String nickname;
        private String headImgUrl;

        public long getIdStr() {
            return idStr;
        }

        public void setIdStr(long idStr) {
            this.idStr = idStr;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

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

    /**
     * One image, holding only its URL.
     */
    public static class ImagesBeanX {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Voice clip holder with only a URL.
     */
    public static class AudioBeanX {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Attachment holding the file URL, an icon URL for its file type and the file name shown to
     * the user.
     */
    public static class AttachmentsBeanX {
        private String url;
        private String typeImgUrl;
        private String originalName;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTypeImgUrl() {
            return typeImgUrl;
        }

        public void setTypeImgUrl(String typeImgUrl) {
            this.typeImgUrl = typeImgUrl;
        }

        public String getOriginalName() {
            return originalName;
        }

        public void setOriginalName(String originalName) {
            this.originalName = originalName;
        }
    }

    /**
     * Summary of the newest reply. Like the post it carries both message and contentString, but
     * its author is the smaller AuthorBeanX.
     */
    public static class LastReplyBeanX {
        private long idStr;
        private String message;
        private String contentString;
        private AuthorBeanX author;

        public long getIdStr() {
            return idStr;
        }

        public void setIdStr(long idStr) {
            this.idStr = idStr;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getContentString() {
            return contentString;
        }

        public void setContentString(String contentString) {
            this.contentString = contentString;
        }

        public AuthorBeanX getAuthor() {
            return author;
        }

        public void setAuthor(AuthorBeanX author) {
            this.author = author;
        }

        /**
         * Holds only a name, unlike AuthorBean, so no nickname or avatar is available for
         * last-reply authors.
         */
        public static class AuthorBeanX {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
