/*
 * Holds one banner's fields as plain properties with getters and setters. The only coupled setter
 * is setBannerImgUrl, and the nested TYPE class holds the jump-type strings.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

public class Banner extends BaseObject {
    private String id;
    private String bannerType;
    private String imgUrl;
    private String httpUrl;
    private long courseTypeId; // 课程包ID
    private long examId;// 考试ID
    private String bannerImgUrl;
    private String type;
    private String notifyFileType;
    private String notifyFileUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public long getCourseTypeId() {
        return courseTypeId;
    }

    public void setCourseTypeId(long courseTypeId) {
        this.courseTypeId = courseTypeId;
    }

    public long getExamId() {
        return examId;
    }

    public void setExamId(long examId) {
        this.examId = examId;
    }

    public String getNotifyFileUrl() {
        return notifyFileUrl;
    }

    public void setNotifyFileUrl(String notifyFileUrl) {
        this.notifyFileUrl = notifyFileUrl;
    }

    public String getBannerImgUrl() {
        return bannerImgUrl;
    }

    /**
     * Sets both image URL fields, so getImgUrl returns the same value afterwards. A later
     * setImgUrl changes only imgUrl, and the two can then differ.
     */
    public void setBannerImgUrl(String imgUrl) {
        this.bannerImgUrl = imgUrl;
        this.imgUrl = imgUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotifyFileType() {
        return notifyFileType;
    }

    public void setNotifyFileType(String notifyFileType) {
        this.notifyFileType = notifyFileType;
    }

    /**
     * Each constant's value is the same text as its field name; for example, WEB is "WEB".
     */
    public static class TYPE{
        /**
         * 跳转类型  活动  URL  图片
         */
        public static String ACTIVITY="ACTIVITY";
        public static String IMAGE="IMAGE";
        public static String WEB="WEB";
    }
}
