/*
 * Event carrying an int type, meant to be FIRST_EVA (1) or TWO_EVA (2); the constructor stores any
 * value unchecked.
 */
package cn.brasazo.customer.event;

public class RefreshEvaluateEvent {

    /**
     * 第一次
     */
    public static final int FIRST_EVA = 0X1;

    /**
     * 第二次
     */
    public static final int TWO_EVA = 0X2;

    public int type;

    public RefreshEvaluateEvent(int type) {
        this.type = type;
    }
}
