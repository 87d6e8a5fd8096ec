/*
 * Course bean that list adapters bind and that can be passed between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must use exactly the same order and types, after
 * BaseObject's own fields, or every later value is misread. CREATOR rebuilds instances through
 * that constructor.
 */
package cn.brasazo.customer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * @描述 课程
 */
public class CourseInfo extends BaseObject implements Parcelable {

    private long idStr;
    private String name;
    /**
     * Read by SubCourseAdapter for both the check state and the "已收藏"/"收藏" label.
     */
    private boolean isFavorite;   //是否已收藏
    private boolean isDownload;   //是否允许下载
    private long courseTypeId;    //所属科目id
    private List<Attachment> attachments; //课件

    public CourseInfo() {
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

    public boolean isIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isIsDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public long getCourseTypeId() {
        return courseTypeId;
    }

    public void setCourseTypeId(long courseTypeId) {
        this.courseTypeId = courseTypeId;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class fields are written first, matching super(in) reading them first in the
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.idStr);
        dest.writeString(this.name);
        // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDownload ? (byte) 1 : (byte) 0);
        dest.writeLong(this.courseTypeId);
        // writeTypedList writes a marker for a null list that createTypedArrayList reads back as
        // null; an empty list comes back empty.
        dest.writeTypedList(this.attachments);
    }

    protected CourseInfo(Parcel in) {
        super(in);
        this.idStr = in.readLong();
        this.name = in.readString();
        this.isFavorite = in.readByte() != 0;
        this.isDownload = in.readByte() != 0;
        this.courseTypeId = in.readLong();
        // Attachment must be Parcelable with a CREATOR for this read to rebuild the list.
        this.attachments = in.createTypedArrayList(Attachment.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<CourseInfo> CREATOR = new Creator<CourseInfo>() {
        @Override
        public CourseInfo createFromParcel(Parcel source) {
            return new CourseInfo(source);
        }

        @Override
        public CourseInfo[] newArray(int size) {
            return new CourseInfo[size];
        }
    };
}
