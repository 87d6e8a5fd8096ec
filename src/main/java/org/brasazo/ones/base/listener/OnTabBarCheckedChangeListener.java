/*
 * Callback that receives the ActionTabBar whose checked tab has just changed.
 */
package org.brasazo.ones.base.listener;

import org.brasazo.ones.base.widgets.ActionTabBar;

public interface OnTabBarCheckedChangeListener {

    void onCheckedChanged(ActionTabBar actionTabBar);
}
