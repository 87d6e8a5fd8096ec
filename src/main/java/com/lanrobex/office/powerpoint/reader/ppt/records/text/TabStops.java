/*
 * Holds a paragraph's tab stops. getCount narrows the array length to a short.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

/**
 * The tab stops of a paragraph.
 */
public class TabStops {
	private final TabStop[] stops;

	public TabStops(TabStop[] stops) {
		this.stops = stops;
	}

	public short getCount() {
		return (short) stops.length;
	}

	public TabStop[] getStops() {
		return stops;
	}
}
