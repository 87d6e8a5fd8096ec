/*
 * Enumerated text attribute that wraps any enum constant.
 */
package com.lanrobex.office.powerpoint.attributes;

/**
 * An enumerated text attribute.
 */
public class EnumProperty {
	private final Enum value;

	private EnumProperty(Enum value) {
		this.value = value;
	}

	/**
	 * Makes a new wrapper on every call, for example for an alignment or an underline type.
	 */
	public static EnumProperty create(Enum value) {
		return new EnumProperty(value);
	}

	public Enum getValue() {
		return value;
	}
}
