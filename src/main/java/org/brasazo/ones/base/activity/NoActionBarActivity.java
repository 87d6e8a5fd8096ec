package org.brasazo.ones.base.activity;

import android.os.Bundle;

public class NoActionBarActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs super.onCreate first; the bar does not exist before it.
		getBaseActionBar().hide();
	}

	
}
