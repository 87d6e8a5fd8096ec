package com.lanrobex.office.powerpoint.attributes;

/**
 * A tab stop: position in master units and type.
 */
public class TabStopValue {
	private final short position;
	private final TabStopType type;

	public TabStopValue(short position, TabStopType type) {
		this.position = position;
		this.type = type;
	}

	public short getPosition() {
		return position;
	}

	public TabStopType getType() {
		return type;
	}
}
