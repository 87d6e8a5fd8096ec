package com.lanrobex.office.powerpoint.attributes;

import java.util.List;

/**
 * The tab stops of a paragraph.
 */
public class TabStopList {
	private final List stops;

	public TabStopList(List stops) {
		this.stops = stops;
	}

	public List getStops() {
		return stops;
	}
}
