/*
 * Immutable integer attribute value created through of.
 */
package com.lanrobex.office.powerpoint.attr;

/**
 * An integer attribute value.
 */
public class IntegerValue {
	private final int value;

	private IntegerValue(int value) {
		this.value = value;
	}

	/**
	 * Gives a new instance on every call, so compare with getValue, not by identity.
	 */
	public static IntegerValue of(int value) {
		return new IntegerValue(value);
	}

	public int getValue() {
		return value;
	}
}
