/*
 * Holds the paging details of a response body: page index, page size, and whether another page
 * exists. It is Parcelable so it can travel inside a ResponseResult.
 */
package org.brasazo.ones.base.dataBean;

import android.os.Parcel;
import android.os.Parcelable;

public class PageInfo extends BaseObject implements Parcelable {

    public int index;
    public int pageSize;
    public boolean hasNextPage;

    public PageInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the superclass fields first, then index,
     * pageSize, and a byte where any non-zero value means true.
     */
    protected PageInfo(Parcel in) {
        super(in);
        index = in.readInt();
        pageSize = in.readInt();
        hasNextPage = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(index);
        dest.writeInt(pageSize);
        dest.writeByte((byte) (hasNextPage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PageInfo> CREATOR = new Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel in) {
            return new PageInfo(in);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };
}
