package com.lanrobex.office.powerpoint.attr;

/**
 * An angle in 60000ths of a degree.
 */
public class Angle {
	private final int value;

	public Angle(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public float getDegrees() {
		return value / 60000f;
	}
}
