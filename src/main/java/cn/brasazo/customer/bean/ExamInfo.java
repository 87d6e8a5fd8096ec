/*
 * Holds one exam's settings, scores, submit time and question list as plain fields with getters
 * and setters. Scores are doubles, so fractional marks such as 2.5 keep their fraction. Comparing
 * score with passMark is left to callers. Unset numbers stay 0 and queArray stays null until set.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

import java.util.List;

/**
 * 考试（试卷）信息：列表、试卷内容与考试记录共用
 */
public class ExamInfo extends BaseObject {

    private long idStr;
    private String name;
    /**
     * Kept as whole minutes in an int; a countdown in milliseconds needs times * 60000, e.g. 90
     * gives 5400000.
     */
    private int times;// 考试时长（分钟）
    private int numberOfTimes;// 剩余考试次数
    private double totalScore;// 总分
    private double passMark;// 及格分
    private double score;// 得分
    /**
     * Kept as text and not parsed here.
     */
    private String createTime;// 交卷时间
    /**
     * Null until set; callers must check before iterating the questions.
     */
    private List<Question> queArray;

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

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getNumberOfTimes() {
        return numberOfTimes;
    }

    public void setNumberOfTimes(int numberOfTimes) {
        this.numberOfTimes = numberOfTimes;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public double getPassMark() {
        return passMark;
    }

    public void setPassMark(double passMark) {
        this.passMark = passMark;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<Question> getQueArray() {
        return queArray;
    }

    public void setQueArray(List<Question> queArray) {
        this.queArray = queArray;
    }
}
