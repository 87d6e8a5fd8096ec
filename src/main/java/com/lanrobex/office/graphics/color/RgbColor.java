/*
 * Keeps a colour packed as one 0xAARRGGBB int, from which the getters shift out each channel.
 */
package com.lanrobex.office.graphics.color;

/**
 * An RGB colour; (value, true) reads 0xAARRGGBB.
 */
public class RgbColor {
	private final int value;

	public RgbColor(int value, boolean hasAlpha) {
		// Without alpha, the top byte is forced to 0xFF, so 0x123456 becomes opaque 0xFF123456 and
		// any alpha bits in value are overridden.
		this.value = hasAlpha ? value : (0xff000000 | value);
	}

	public RgbColor(int red, int green, int blue, int alpha) {
		this.value = ((alpha & 0xff) << 24) | ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
	}

	public int getRed() {
		return (value >> 16) & 0xff;
	}

	public int getGreen() {
		return (value >> 8) & 0xff;
	}

	public int getBlue() {
		return value & 0xff;
	}

	public int getRgb() {
		return value;
	}
}
