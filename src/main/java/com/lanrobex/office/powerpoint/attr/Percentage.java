/*
 * Immutable percentage, counted in thousandths of a percent.
 */
package com.lanrobex.office.powerpoint.attr;

/**
 * A percentage in 1/1000 %.
 */
public class Percentage {
	/**
	 * 100000 stands for 100 %, and of(50000) would be 50 %.
	 */
	public static final Percentage DEFAULT = new Percentage(100000);
	private final int value;

	private Percentage(int value) {
		this.value = value;
	}

	public static Percentage of(int value) {
		return new Percentage(value);
	}

	public int getValue() {
		return value;
	}
}
