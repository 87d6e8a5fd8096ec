/*
 * Holds one course record in memory and publishes the table and column names as constants, so code
 * that builds queries or reads cursors can share the same spellings. The holder does no database
 * work itself; a row is copied into it through the setters. The two flag fields are ints, not
 * booleans, so they match the 1/0 values in the table.
 */
package cn.brasazo.customer.dbutils.model;

/**
 * Holder for one coueseTable row. The constants are the stored column names.
 */
public class CourseModel {
    /**
     * The table name is spelled as shown; queries must use this constant, not a corrected
     * spelling.
     */
    public static final String TABLE_NAME="coueseTable";
    /**
     * The key column uses the leading-underscore name "_id".
     */
    public static final String ID="_id";
    public static final String NAME="name";
    public static final String ISDOWNLOAD="isDownload";
    public static final String ISFAVORITE="isFavorite";
    public static final String COURSETYPEID="courseTypeId";
    public static final String SUBNAME="subname";
    public static final String TYPE="type";

    private long idStr;

    private String name;

    /**
     * A long holding the id of the course's category.
     */
    private long courseTypeId;

    //1 可下载，0 不可下载
    private int isDownload;

    //1 已收藏，0 未收藏
    private int isFavorite;

    private String subname;

    /**
     * A free-form string; no set of allowed values is checked here.
     */
    private String type;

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

    public long getCourseTypeId() {
        return courseTypeId;
    }

    public void setCourseTypeId(long courseTypeId) {
        this.courseTypeId = courseTypeId;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
