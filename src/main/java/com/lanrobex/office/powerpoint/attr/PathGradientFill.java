package com.lanrobex.office.powerpoint.attr;

/**
 * A path (radial) gradient: stops (1/1000 %) and colours from the fill rectangle outwards.
 */
public class PathGradientFill extends Fill {
	private final int[] positions;
	private final ColorValue[] colors;

	PathGradientFill(int[] positions, ColorValue[] colors) {
		this.positions = positions;
		this.colors = colors;
	}

	public int[] getPositions() {
		return positions;
	}

	public ColorValue[] getColors() {
		return colors;
	}
}
