/*
 * Text colour value stored as one int.
 */
package com.lanrobex.office.powerpoint.attributes;

/**
 * A text colour as 0xAARRGGBB.
 */
public class ColorValue {
	/**
	 * Opaque black: alpha 0xFF, with red, green and blue all zero.
	 */
	public static final ColorValue DEFAULT = new ColorValue(0xFF000000);
	private final int rgb;

	private ColorValue(int rgb) {
		this.rgb = rgb;
	}

	public static ColorValue fromRgb(int rgb) {
		return new ColorValue(rgb);
	}

	public int getRgb() {
		return rgb;
	}
}
