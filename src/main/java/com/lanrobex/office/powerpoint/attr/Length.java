/*
 * Immutable length stored as a unit code plus a raw value.
 */
package com.lanrobex.office.powerpoint.attr;

/**
 * A length; unit 2 is EMU (914400 per inch).
 */
public class Length {
	private final int unit;
	private final int value;

	private Length(int unit, int value) {
		this.unit = unit;
		this.value = value;
	}

	/**
	 * Stores the value unconverted; for example, 914400 with unit 2 is one inch.
	 */
	public static Length of(int unit, int value) {
		return new Length(unit, value);
	}

	public int getUnit() {
		return unit;
	}

	public int getValue() {
		return value;
	}
}
