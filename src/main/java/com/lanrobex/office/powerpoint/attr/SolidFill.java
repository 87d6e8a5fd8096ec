/*
 * Single-colour fill with an optional opacity.
 */
package com.lanrobex.office.powerpoint.attr;

/**
 * A solid colour fill with an optional opacity.
 */
public class SolidFill extends Fill {
	private final ColorValue color;
	private final Percentage alpha;

	/**
	 * Leaves alpha null, which marks that no opacity was given.
	 */
	public SolidFill(ColorValue color) {
		this(color, null);
	}

	public SolidFill(ColorValue color, Percentage alpha) {
		this.color = color;
		this.alpha = alpha;
	}

	public ColorValue getColor() {
		return color;
	}

	public Percentage getAlpha() {
		return alpha;
	}

	@Override
	public String toString() {
		// Appends the colour's hex form, so opaque white gives Solid#FFFFFFFF.
		return "Solid" + color;
	}
}
