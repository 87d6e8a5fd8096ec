/*
 * Holds one selectable user type, an id and its display name, as a plain bean.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * 用户类型（注册时选择，user_type_array 接口的 datas）
 */
public class UserType extends BaseObject {

    /**
     * An int here, while the other beans in this package keep idStr as a long.
     */
    private int idStr;
    private String name;

    public int getIdStr() {
        return idStr;
    }

    public void setIdStr(int idStr) {
        this.idStr = idStr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
