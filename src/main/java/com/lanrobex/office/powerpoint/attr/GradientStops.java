/*
 * Base of the gradient builders: collects stop positions and colours in two lists and hands them
 * out as arrays of equal length.
 */
package com.lanrobex.office.powerpoint.attr;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects gradient positions and colours; both lists are paired by order.
 */
abstract class GradientStops {
	protected final List<Integer> positions = new ArrayList<Integer>();
	protected final List<ColorValue> colors = new ArrayList<ColorValue>();

	public void addPosition(int position) {
		positions.add(position);
	}

	public void addColor(ColorValue color) {
		colors.add(color);
	}

	protected int[] positionArray() {
		// Extra entries in the longer list are dropped, so three positions and two colours give
		// two stops.
		int n = Math.min(positions.size(), colors.size());
		int[] result = new int[n];
		for (int i = 0; i < n; i++) {
			result[i] = positions.get(i);
		}
		return result;
	}

	protected ColorValue[] colorArray() {
		int n = Math.min(positions.size(), colors.size());
		// Copies into a new array, so later addColor calls don't change a fill that was already
		// built.
		return colors.subList(0, n).toArray(new ColorValue[n]);
	}
}
