/*
 * Boolean text attribute limited to two shared instances.
 */
package com.lanrobex.office.powerpoint.attributes;

/**
 * A boolean text attribute.
 */
public class BooleanProperty {
	public static final BooleanProperty TRUE = new BooleanProperty(true);
	public static final BooleanProperty FALSE = new BooleanProperty(false);
	private final boolean value;

	private BooleanProperty(boolean value) {
		this.value = value;
	}

	/**
	 * Always returns TRUE or FALSE and never a new object, so equal values are the same instance
	 * and == works.
	 */
	public static BooleanProperty valueOf(boolean value) {
		return value ? TRUE : FALSE;
	}

	public boolean booleanValue() {
		return value;
	}
}
