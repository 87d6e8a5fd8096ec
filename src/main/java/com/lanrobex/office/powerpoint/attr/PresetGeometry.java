package com.lanrobex.office.powerpoint.attr;

/**
 * A preset geometry by name (rect, ellipse, roundRect, ...).
 */
public class PresetGeometry {
	private final String name;

	public PresetGeometry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
