package com.lanrobex.office.powerpoint.android;

import android.graphics.Color;

/**
 * Colours of the system: the window (slide paper) and window text colours.
 */
public class AndroidSystemColorProvider {
	public AndroidSystemColorProvider() {
	}

	public int getWindowColor() {
		return Color.WHITE;
	}

	public int getWindowTextColor() {
		return Color.BLACK;
	}
}
