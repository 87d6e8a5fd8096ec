/*
 * Declares one callback that takes an integer status type and returns an integer.
 */
package cn.brasazo.customer.video;

public interface StatusListener {

    int notifyStatus(int type);
}
