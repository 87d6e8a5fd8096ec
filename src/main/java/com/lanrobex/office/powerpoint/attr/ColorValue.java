/*
 * ARGB colour value, with defaults for background, line and fill.
 */
package com.lanrobex.office.powerpoint.attr;

/**
 * A colour attribute value, as ARGB.
 */
public class ColorValue {
	/**
	 * Opaque white. DEFAULT_FILL has the same value but is a separate object, so compare with
	 * getArgb, not ==.
	 */
	public static final ColorValue DEFAULT_BACK = new ColorValue(0xFFFFFFFF);
	public static final ColorValue DEFAULT_LINE = new ColorValue(0xFF000000);
	public static final ColorValue DEFAULT_FILL = new ColorValue(0xFFFFFFFF);
	private final int argb;

	private ColorValue(int argb) {
		this.argb = argb;
	}

	public static ColorValue fromArgb(int argb) {
		return new ColorValue(argb);
	}

	public int getArgb() {
		return argb;
	}

	@Override
	public String toString() {
		// Prints eight uppercase hex digits with alpha first, so opaque black gives #FF000000.
		return String.format("#%08X", argb);
	}
}
