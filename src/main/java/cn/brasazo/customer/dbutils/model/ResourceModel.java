/*
 * Plain mutable holder for one resource record: private fields with getters and setters, plus
 * string constants named as a table and its columns. Nothing is checked or derived. Each setter
 * stores its argument as given, so null strings are kept, and the long fields read 0 until they
 * are set. Nothing in the code ties the constants to the fields, so renaming one does not change
 * the other.
 */
package cn.brasazo.customer.dbutils.model;

public class ResourceModel {
    public static final String TABLE_NAME="resourceTable";
    public static final String ID="_id";
    public static final String SIZE="size";
    public static final String COURSEID="courseId";
    public static final String CREATIME="creatTime";
    public static final String FILEURL="fileurl";
    public static final String SAVEURL="savaurl";
    public static final String NAME="name";
    public static final String TYPE="type";

    private long courseId;

    private long creatTime;

    private String fileurl;

    //用来保存文件缩名的
    private String fileSuffix;

    private String saveurl;

    private long size;

    private String name;

    /**
     * Each of these five constants holds its own name as its value.
     */
    public static final String RESOURCE1="RESOURCE1";
    public static final String RESOURCE2="RESOURCE2";
    public static final String RESOURCE3="RESOURCE3";
    public static final String RESOURCE4="RESOURCE4";
    public static final String RESOURCE5="RESOURCE5";

    /**
     * No key constant in this class is named after this field or after fileSuffix.
     */
    private long resoueceId;

    private String type;


    public long getResoueceId() {
        return resoueceId;
    }

    public void setResoueceId(long resoueceId) {
        this.resoueceId = resoueceId;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getSaveurl() {
        return saveurl;
    }

    public void setSaveurl(String saveurl) {
        this.saveurl = saveurl;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }
}
