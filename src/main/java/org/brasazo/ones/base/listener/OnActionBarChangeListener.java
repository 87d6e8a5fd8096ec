/*
 * Callback contract for ActionBarView events: showing, hiding, back navigation from an activity,
 * and taps on its right button.
 */
package org.brasazo.ones.base.listener;

import android.app.Activity;
import android.view.View;

import org.brasazo.ones.base.widgets.ActionBarView;

public interface OnActionBarChangeListener {

    void onShow(ActionBarView actionBar);

    void onHide(ActionBarView actionBar);

    void onBack(Activity activity);

    void onRightBtnClick(View rightBtn);
}
