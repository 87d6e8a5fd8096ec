/*
 * Holds one answer choice of a question as a plain bean. Whether the user picked it and whether it
 * is correct are kept as two separate flags, so a screen can show the user's pick and the correct
 * answer side by side.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * 试题选项：checked 为用户所选，right 为正确答案
 */
public class Option extends BaseObject {

    private long idStr;
    private String content;
    /**
     * Starts false and is only changed through setChecked; it has no link to right.
     */
    private boolean checked;
    private boolean right;

    public long getIdStr() {
        return idStr;
    }

    public void setIdStr(long idStr) {
        this.idStr = idStr;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }
}
