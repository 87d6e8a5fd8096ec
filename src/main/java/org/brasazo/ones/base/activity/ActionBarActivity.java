/*
 * Base screen that switches the shared action bar to the white style once the base setup has
 * created the action bar view.
 */
package org.brasazo.ones.base.activity;

import android.os.Bundle;

import org.brasazo.ones.base.widgets.ActionBarView;

public class ActionBarActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarStyle(ActionBarView.ACTIONBAR_STYLE_WHITE);
	}

	
}
