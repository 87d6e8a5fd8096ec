/*
 * Integer text attribute, such as a paragraph's level.
 */
package com.lanrobex.office.powerpoint.attributes;

/**
 * An integer text attribute.
 */
public class IntegerProperty {
	private final int value;

	private IntegerProperty(int value) {
		this.value = value;
	}

	/**
	 * Returns a fresh object every time, so compare with getValue, not ==.
	 */
	public static IntegerProperty create(int value) {
		return new IntegerProperty(value);
	}

	public int getValue() {
		return value;
	}
}
