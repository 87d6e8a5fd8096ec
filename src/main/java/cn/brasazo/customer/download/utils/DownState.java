/*
 * Download lifecycle states, from WAIT through FINISH, in declaration order.
 */
package cn.brasazo.customer.download.utils;

public enum DownState {
    WAIT,START,DOWN,PAUSE,STOP,ERROR,FINISH;

    DownState(){}
}
