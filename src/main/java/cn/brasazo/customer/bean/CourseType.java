/*
 * Subject bean carrying display data (name, title, colour, icon, pictures and an HTML
 * description), a favourite flag and the courses under it. SubjectAdapter shows the first
 * comma-separated picUrl entry, or iconUrl when picUrl is empty. Unlike CourseInfo this class does
 * not implement Parcelable itself, so it travels as plain fields.
 */
package cn.brasazo.customer.bean;

import java.util.List;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * @描述 课程类型（科目）
 */
public class CourseType extends BaseObject {

    private long idStr;
    private String name;
    private String title;
    private String bgColor;         //背景色 #rrggbb
    private String iconUrl;         //图标
    /**
     * SubjectAdapter splits this on commas and shows only the first entry, falling back to iconUrl
     * when it is null or empty.
     */
    private String picUrl;          //图片，详情中为逗号分隔的多张
    private String descriptionStr;  //简介 HTML
    private boolean isFavorite;     //是否已收藏
    /**
     * Never initialised here, so it stays null unless set, and callers must check before
     * iterating.
     */
    private List<CourseInfo> courses; //学习记录中该科目下的课程

    public CourseType() {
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getDescriptionStr() {
        return descriptionStr;
    }

    public void setDescriptionStr(String descriptionStr) {
        this.descriptionStr = descriptionStr;
    }

    public boolean isIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public List<CourseInfo> getCourses() {
        return courses;
    }

    public void setCourses(List<CourseInfo> courses) {
        this.courses = courses;
    }
}
