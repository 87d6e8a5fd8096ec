/*
 * Forum section bean holding an id, name, picture URL and post count, with plain getters and
 * setters and no validation. Unset numbers stay 0 and unset strings stay null.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * @描述 论坛版块
 */
public class CommunityModel extends BaseObject {

    private long idStr;     //版块id
    private String name;    //版块名称
    private String picUrl;  //版块图片
    private int postCount;  //帖子数

    public CommunityModel() {
    }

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

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }
}
