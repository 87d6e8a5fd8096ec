/*
 * Holds the signed-in user's profile as a plain bean: identity, display names, avatar address,
 * organisation fields, and two counters. All values are set by whatever parses the response; the
 * bean does no checks of its own.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * 登录用户信息（登录、用户信息接口的 data）
 */
public class UserInfo extends BaseObject {

    /**
     * A primitive long, so an unset id reads as 0.
     */
    private long idStr;
    private String nickname;
    private String name;
    /**
     * Stored as a plain string; nothing here checks that it is a valid address.
     */
    private String headImgUrl;
    private String subCompany;
    private String branches;
    private String faCode;
    /**
     * Primitive ints, so a missing course count or point total reads as 0, never null.
     */
    private int studyCourseCount;
    private int membershipPoint;

    public long getIdStr() {
        return idStr;
    }

    public void setIdStr(long idStr) {
        this.idStr = idStr;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getSubCompany() {
        return subCompany;
    }

    public void setSubCompany(String subCompany) {
        this.subCompany = subCompany;
    }

    public String getBranches() {
        return branches;
    }

    public void setBranches(String branches) {
        this.branches = branches;
    }

    public String getFaCode() {
        return faCode;
    }

    public void setFaCode(String faCode) {
        this.faCode = faCode;
    }

    public int getStudyCourseCount() {
        return studyCourseCount;
    }

    public void setStudyCourseCount(int studyCourseCount) {
        this.studyCourseCount = studyCourseCount;
    }

    public int getMembershipPoint() {
        return membershipPoint;
    }

    public void setMembershipPoint(int membershipPoint) {
        this.membershipPoint = membershipPoint;
    }
}
