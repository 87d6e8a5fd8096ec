package com.lanrobex.office.drawing.record.property;

/**
 * A simple (32-bit) entry of an OfficeArtFOPT.
 */
public class SimpleProperty {
	private final int id;
	private final int value;

	public SimpleProperty(int id, int value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public int getValue() {
		return value;
	}
}
