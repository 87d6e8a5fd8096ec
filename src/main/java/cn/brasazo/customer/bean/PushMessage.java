/*
 * Holds the payload of one pass-through push message as a plain bean. The receiver reads type to
 * pick the kind of target, then uses idStr as that target's id; the two notify file fields carry
 * an optional file type and its address.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * 推送透传消息：type 为 KS/BBS/KM/KC/TZ，idStr 为对应考试、版块或课程包的 id
 */
public class PushMessage extends BaseObject {

    private String type;
    /**
     * A primitive long, so a message with no id reads as 0, not null.
     */
    private long idStr;
    private String notifyFileType;
    private String notifyFileUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getIdStr() {
        return idStr;
    }

    public void setIdStr(long idStr) {
        this.idStr = idStr;
    }

    public String getNotifyFileType() {
        return notifyFileType;
    }

    public void setNotifyFileType(String notifyFileType) {
        this.notifyFileType = notifyFileType;
    }

    public String getNotifyFileUrl() {
        return notifyFileUrl;
    }

    public void setNotifyFileUrl(String notifyFileUrl) {
        this.notifyFileUrl = notifyFileUrl;
    }
}
