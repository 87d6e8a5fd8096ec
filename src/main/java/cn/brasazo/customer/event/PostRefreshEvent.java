/*
 * Empty event with no fields; its class alone identifies it.
 */
package cn.brasazo.customer.event;

public class PostRefreshEvent {

    public PostRefreshEvent() {
    }
}
