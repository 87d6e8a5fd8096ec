/*
 * Wraps any enum constant as an attribute value.
 */
package com.lanrobex.office.powerpoint.attr;

/**
 * An enumerated attribute value.
 */
public class EnumValue {
	private final Enum value;

	private EnumValue(Enum value) {
		this.value = value;
	}

	/**
	 * Makes a new wrapper on every call and stores a null constant as given.
	 */
	public static EnumValue of(Enum value) {
		return new EnumValue(value);
	}

	public Enum getValue() {
		return value;
	}
}
