/*
 * Text colour attribute wrapping this package's ColorValue, not the attr one.
 */
package com.lanrobex.office.powerpoint.attributes;

/**
 * A colour text attribute.
 */
public class ColorProperty {
	private final ColorValue color;

	public ColorProperty(ColorValue color) {
		this.color = color;
	}

	public ColorValue getColor() {
		return color;
	}
}
