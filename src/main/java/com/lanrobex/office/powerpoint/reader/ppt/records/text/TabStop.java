package com.lanrobex.office.powerpoint.reader.ppt.records.text;

/**
 * A tab stop: position in master units, type 0 left, 1 center, 2 right, 3 decimal.
 */
public class TabStop {
	private final short position;
	private final int type;

	public TabStop(short position, int type) {
		this.position = position;
		this.type = type;
	}

	public short getPosition() {
		return position;
	}

	public int getType() {
		return type;
	}
}
