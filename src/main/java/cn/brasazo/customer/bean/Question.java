/*
 * Holds one exam question as a plain bean: its kind code, score, text and the list of Option
 * objects it offers. goodAnswer is filled only when the question comes from an exam record, where
 * it marks whether the user's answer was right.
 */
package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

import java.util.List;

/**
 * 试题：type 为 "0" 单选、"1" 多选、"2" 判断
 */
public class Question extends BaseObject {

    private long idStr;
    /**
     * Kept as a string code, so it must be compared with equals, not as a number.
     */
    private String type;
    /**
     * A double, so fractional scores such as 2.5 are kept exactly as received.
     */
    private double score;
    private String question;
    private boolean goodAnswer;// 是否答对（考试记录）
    private List<Option> options;

    public long getIdStr() {
        return idStr;
    }

    public void setIdStr(long idStr) {
        this.idStr = idStr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * The boolean getter uses the get prefix instead of is.
     */
    public boolean getGoodAnswer() {
        return goodAnswer;
    }

    public void setGoodAnswer(boolean goodAnswer) {
        this.goodAnswer = goodAnswer;
    }

    /**
     * Null until setOptions is called; the list is stored as given, not copied.
     */
    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }
}
