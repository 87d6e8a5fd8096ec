/*
 * Parcelable holder for a content item under a lesson-prep folder: an id, a name, a display flag
 * and its CourseInfo, all as public fields. The base class state is parcelled first, then the four
 * fields in the same order on both write and read.
 */
package cn.brasazo.customer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * @描述 备课文件夹下的内容课程对象
 */
public class ContentCourse extends BaseObject implements Parcelable {
    public long idStr;
    public String name;//内容名称
    public boolean showName=false;//附件名称是否展示在item中  true展示

    public CourseInfo courseInfo;

    public ContentCourse(){}
    protected ContentCourse(Parcel in) {
        super(in);
        idStr = in.readLong();
        name = in.readString();
        // CourseInfo's class loader lets readParcelable resolve the class name that
        // writeParcelable stored; a null courseInfo reads back as null.
        courseInfo = in.readParcelable(CourseInfo.class.getClassLoader());
        showName = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.idStr);
        dest.writeString(this.name);
        dest.writeParcelable(this.courseInfo, flags);
        dest.writeByte(this.showName ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContentCourse> CREATOR = new Creator<ContentCourse>() {
        @Override
        public ContentCourse createFromParcel(Parcel source) {
            return new ContentCourse(source);
        }

        @Override
        public ContentCourse[] newArray(int size) {
            return new ContentCourse[size];
        }
    };
}
