/*
 * Boolean attribute value limited to two shared instances.
 */
package com.lanrobex.office.powerpoint.attr;

/**
 * A boolean attribute value.
 */
public class BooleanValue {
	public static final BooleanValue TRUE = new BooleanValue(true);
	public static final BooleanValue FALSE = new BooleanValue(false);
	private final boolean value;

	private BooleanValue(boolean value) {
		this.value = value;
	}

	/**
	 * Always returns one of the two constants, and the constructor is private, so == compares
	 * values correctly.
	 */
	public static BooleanValue of(boolean value) {
		return value ? TRUE : FALSE;
	}

	public boolean booleanValue() {
		return value;
	}
}
