/*
 * One bean serves two shapes of sign-in data: an entry for a single day uses dayName and isSign,
 * while the summary uses the three counters. In any one instance the fields of the other shape
 * keep their defaults (null, false or 0).
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * 签到信息：datas 里是一周每天（dayName、isSign），data 里是汇总（签到天数、今日积分、总积分）
 */
public class SignInfo extends BaseObject {

    private String dayName;
    private boolean isSign;
    private int signInDays;
    private int todayPoint;
    private int totalPoint;

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    /**
     * Named isIsSign because the field itself begins with "is"; setIsSign is its matching setter.
     */
    public boolean isIsSign() {
        return isSign;
    }

    public void setIsSign(boolean isSign) {
        this.isSign = isSign;
    }

    public int getSignInDays() {
        return signInDays;
    }

    public void setSignInDays(int signInDays) {
        this.signInDays = signInDays;
    }

    public int getTodayPoint() {
        return todayPoint;
    }

    public void setTodayPoint(int todayPoint) {
        this.todayPoint = todayPoint;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }
}
