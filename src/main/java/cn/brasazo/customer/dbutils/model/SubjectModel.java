/*
 * Plain mutable holder for one subject record: private fields with getters and setters, string
 * constants named as a table and its columns, and a toString that prints every field. Setters
 * store their arguments unchanged, so nulls are kept and toString prints them as null. isFavorite
 * is an int rather than a boolean, so the meaning of its values is left to callers.
 */
package cn.brasazo.customer.dbutils.model;

public class SubjectModel {
    public static final String TABLE_NAME="subjectTable";
    public static final String ID="_id";
    public static final String NAME="name";
    public static final String TITLE="title";
    /**
     * Its value is "bgColor", spelled the same as the bgColor field.
     */
    public static final String BGCOLOCR="bgColor";
    public static final String ICONURL="iconUrl";
    public static final String PICURL="picUrl";
    public static final String DESCRIPTIONSTR="descriptionStr";
    /**
     * Its value matches the isFavorite field name, not the constant name.
     */
    public static final String ISFAV="isFavorite";

    private int isFavorite;

    private long idStr;

    private String name;

    private String title;

    /**
     * Each of these five constants holds its own name as its value.
     */
    public static final String SUBJECT1="SUBJECT1";
    public static final String SUBJECT2="SUBJECT2";
    public static final String SUBJECT3="SUBJECT3";
    public static final String SUBJECT4="SUBJECT4";
    public static final String SUBJECT5="SUBJECT5";

    private String bgColor;

    private String iconUrl;

    private String picUrl;

    private String descriptionStr;

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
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

    @Override
    public String toString() {
        // Fields are printed in a fixed order, with idStr first and isFavorite last. String fields
        // are wrapped in single quotes, so a null string shows as 'null'.
        return "SubjectModel{" +
                "idStr=" + idStr +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", descriptionStr='" + descriptionStr + '\'' +
                ", isFavorite=" + isFavorite +
                '}';
    }

    public void setDescriptionStr(String descriptionStr) {
        this.descriptionStr = descriptionStr;
    }
}
