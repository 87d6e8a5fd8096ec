/*
 * Parcelable base bean holding a token string; writeToParcel and the Parcel constructor must
 * handle fields in the same order, so subclasses adding fields write and read them after the
 * token.
 */
package org.brasazo.ones.base.dataBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 响应数据 bean 的基类：登录应答的 token 落在这里。
 */
public class BaseObject implements Parcelable {

    private String token;

    public BaseObject() {
    }

    protected BaseObject(Parcel in) {
        token = in.readString();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
