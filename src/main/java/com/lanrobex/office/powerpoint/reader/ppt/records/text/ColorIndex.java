package com.lanrobex.office.powerpoint.reader.ppt.records.text;

/**
 * A ColorIndexStruct as stored: COLORREF with the scheme index (or 0xFE) in the top byte.
 */
public class ColorIndex {
	private final int value;

	public ColorIndex(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
