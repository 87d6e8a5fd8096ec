/*
 * Plain message bean holding an id, an unread flag, the last replier's name and reply time as
 * text, and the content. newMsg defaults to false, so a message counts as read unless the data
 * marks it otherwise. No field is validated or parsed here.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * 消息：顶层消息与其回复（parentId）共用
 */
public class Message extends BaseObject {

    private long idStr;
    private boolean newMsg;// 是否未读
    private String lastReplyUserName;
    /**
     * Kept as text; not parsed into a date.
     */
    private String lastReplyTime;
    private String content;

    public long getIdStr() {
        return idStr;
    }

    public void setIdStr(long idStr) {
        this.idStr = idStr;
    }

    /**
     * Returns true for an unread message.
     */
    public boolean getNewMsg() {
        return newMsg;
    }

    public void setNewMsg(boolean newMsg) {
        this.newMsg = newMsg;
    }

    public String getLastReplyUserName() {
        return lastReplyUserName;
    }

    public void setLastReplyUserName(String lastReplyUserName) {
        this.lastReplyUserName = lastReplyUserName;
    }

    public String getLastReplyTime() {
        return lastReplyTime;
    }

    public void setLastReplyTime(String lastReplyTime) {
        this.lastReplyTime = lastReplyTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
