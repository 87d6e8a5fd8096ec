/*
 * Immutable linear gradient, made only through LinearGradientFillBuilder within this package.
 */
package com.lanrobex.office.powerpoint.attr;

/**
 * A linear gradient: stops (1/1000 %), colours, angle.
 */
public class LinearGradientFill extends Fill {
	/**
	 * Same length as colors. Entry i is the position of colour i in 1/1000 %, so 100000 is the far
	 * end.
	 */
	private final int[] positions;
	private final ColorValue[] colors;
	private final Angle angle;

	LinearGradientFill(int[] positions, ColorValue[] colors, Angle angle) {
		this.positions = positions;
		this.colors = colors;
		this.angle = angle;
	}

	public int[] getPositions() {
		return positions;
	}

	public ColorValue[] getColors() {
		return colors;
	}

	public Angle getAngle() {
		return angle;
	}
}
