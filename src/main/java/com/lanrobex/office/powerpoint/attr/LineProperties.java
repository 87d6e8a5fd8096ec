package com.lanrobex.office.powerpoint.attr;

/**
 * Line attributes: 1801 width, 1802 compound, 1803 dash, 1804 fill, 1805-1810 head/tail ends, 1811 join, 1812 miter, 1813 cap.
 */
public class LineProperties extends PropertyMap {
	public LineProperties() {
		super();
	}
}
