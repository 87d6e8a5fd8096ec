/*
 * Carries the outcome of one parsed response, filled in by ParseData: code and msg from the
 * server, type as the success flag, optional paging info, and either one bean or a list of beans.
 * A new instance starts as a failure, with code REQUEST_ERROR and a default retry-later message,
 * so an unparsed or empty reply reads as an error. It is Parcelable for passing between
 * components.
 */
package org.brasazo.ones.base.dataBean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResponseResult<T> extends BaseObject implements Parcelable {

    public static final int REQUEST_ERROR = -1;
    public static final int REQUEST_OK = 0;

    public int code = REQUEST_ERROR;//响应码code
    /**
     * Set true by the parser only when code equals REQUEST_OK.
     */
    public boolean type = false;//true 服务器数据请求成功,false 请求失败
    public String msg;//返回msg 信息
    public PageInfo pageInfo;
    public BaseObject bodyObject;
    public List<BaseObject> objectList;

    public ResponseResult() {
        this.code = REQUEST_ERROR;
        this.msg = "请求失败，请稍候重试！";
    }

    /**
     * Fields are read in the same order writeToParcel writes them, after the superclass's own
     * data; objectList is not part of the parcel, so it comes back null.
     */
    protected ResponseResult(Parcel in) {
        super(in);
        code = in.readInt();
        type = in.readByte() != 0;
        msg = in.readString();
        pageInfo = in.readParcelable(PageInfo.class.getClassLoader());
        bodyObject = in.readParcelable(BaseObject.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(code);
        dest.writeByte((byte) (type ? 1 : 0));
        dest.writeString(msg);
        dest.writeParcelable(pageInfo, flags);
        dest.writeParcelable(bodyObject, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResponseResult> CREATOR = new Creator<ResponseResult>() {
        @Override
        public ResponseResult createFromParcel(Parcel in) {
            return new ResponseResult(in);
        }

        @Override
        public ResponseResult[] newArray(int size) {
            return new ResponseResult[size];
        }
    };

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Includes every field, objectList among them, for logging.
        final StringBuilder sb = new StringBuilder("ResponseResult{");
        sb.append("code=").append(code);
        sb.append(", type=").append(type);
        sb.append(", msg='").append(msg).append('\'');
        sb.append(", pageInfo=").append(pageInfo);
        sb.append(", bodyObject=").append(bodyObject);
        sb.append(", objectList=").append(objectList);
        sb.append('}');
        return sb.toString();
    }
}
