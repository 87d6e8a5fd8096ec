/*
 * Adds a subject name to EvaluateModel for the user's own comment list. writeToParcel writes the
 * parent's fields first and then courseTypeName, and the Parcel constructor reads them in the same
 * order. Its own CREATOR makes the Parcelable path rebuild a MineEvaluateModel rather than a plain
 * EvaluateModel.
 */
package cn.brasazo.customer.bean;

import android.os.Parcel;

/**
 * @描述 我的评论（带科目名称）
 */
public class MineEvaluateModel extends EvaluateModel {

    private String courseTypeName; //科目名称

    public MineEvaluateModel() {
    }

    public String getCourseTypeName() {
        return courseTypeName;
    }

    public void setCourseTypeName(String courseTypeName) {
        this.courseTypeName = courseTypeName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after everything EvaluateModel writes, because the constructor reads it only
        // after super(in) finishes.
        dest.writeString(this.courseTypeName);
    }

    protected MineEvaluateModel(Parcel in) {
        super(in);
        this.courseTypeName = in.readString();
    }

    public static final Creator<MineEvaluateModel> CREATOR = new Creator<MineEvaluateModel>() {
        @Override
        public MineEvaluateModel createFromParcel(Parcel source) {
            return new MineEvaluateModel(source);
        }

        @Override
        public MineEvaluateModel[] newArray(int size) {
            return new MineEvaluateModel[size];
        }
    };
}
