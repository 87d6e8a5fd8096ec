/*
 * Represents a lesson-prep folder with an id, a name and the CourseInfo entries in it, and carries
 * them across Parcels. writeToParcel and the Parcel constructor both start with the BaseObject
 * state, then handle the id, the name and the list in that order.
 */
package cn.brasazo.customer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * @描述 备课文件夹信息
 */
public class CoursefavInfo extends BaseObject implements Parcelable {

    private long idStr;
    private String name;
    private List<CourseInfo> courses; //备课文件夹下的内容课程[属于案例的课程]

    public CoursefavInfo() {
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

    public List<CourseInfo> getCourses() {
        return courses;
    }

    public void setCourses(List<CourseInfo> courses) {
        this.courses = courses;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.idStr);
        dest.writeString(this.name);
        dest.writeTypedList(this.courses);
    }

    protected CoursefavInfo(Parcel in) {
        super(in);
        this.idStr = in.readLong();
        this.name = in.readString();
        // Needs CourseInfo.CREATOR because writeTypedList stores no class names. A null list was
        // written as a -1 count and comes back as null, not as an empty list.
        this.courses = in.createTypedArrayList(CourseInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CoursefavInfo> CREATOR = new Creator<CoursefavInfo>() {
        @Override
        public CoursefavInfo createFromParcel(Parcel source) {
            return new CoursefavInfo(source);
        }

        @Override
        public CoursefavInfo[] newArray(int size) {
            return new CoursefavInfo[size];
        }
    };
}
