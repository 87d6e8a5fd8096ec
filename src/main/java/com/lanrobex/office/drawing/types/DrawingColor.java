/*
 * Holds a colour as four 0-255 channels. They are read from a COLORREF-ordered int or from
 * 0xAARRGGBB, or given channel by channel with each value masked to its low byte. toArgb packs
 * them back as 0xAARRGGBB.
 */
package com.lanrobex.office.drawing.types;

/**
 * A colour of a drawing. (value, true) reads an OfficeArtCOLORREF: red in the low byte.
 */
public class DrawingColor {
	private final int red;
	private final int green;
	private final int blue;
	private final int alpha;

	public DrawingColor(int value, boolean colorRef) {
		if (colorRef) {
			red = value & 0xff;
			// For example, 0x00336699 gives red 0x99, green 0x66 and blue 0x33. The high byte is
			// dropped and alpha is fully opaque.
			green = (value >> 8) & 0xff;
			blue = (value >> 16) & 0xff;
			alpha = 255;
		} else {
			alpha = (value >>> 24) & 0xff;
			red = (value >> 16) & 0xff;
			green = (value >> 8) & 0xff;
			blue = value & 0xff;
		}
	}

	public DrawingColor(int red, int green, int blue, int alpha) {
		this.red = red & 0xff;
		this.green = green & 0xff;
		this.blue = blue & 0xff;
		this.alpha = alpha & 0xff;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	public int toArgb() {
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}
}
