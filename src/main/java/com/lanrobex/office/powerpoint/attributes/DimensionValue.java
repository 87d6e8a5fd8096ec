package com.lanrobex.office.powerpoint.attributes;

/**
 * A dimension: unit 1 percent × 1000, 2 EMU, 3 hundredths (of a point, or percent for spacing).
 */
public class DimensionValue {
	private final int unit;
	private final int value;

	private DimensionValue(int unit, int value) {
		this.unit = unit;
		this.value = value;
	}

	public static DimensionValue create(int unit, int value) {
		return new DimensionValue(unit, value);
	}

	public int getUnit() {
		return unit;
	}

	public int getValue() {
		return value;
	}
}
