/*
 * A points entry pairing a text description with an integer point amount; an unset point stays 0
 * and unset content stays null.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * 积分记录
 */
public class Integral extends BaseObject {

    private String content;
    private int point;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
