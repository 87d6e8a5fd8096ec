/*
 * Collects stops for a path gradient and builds a PathGradientFill from them.
 */
package com.lanrobex.office.powerpoint.attr;

/**
 * Builds a PathGradientFill.
 */
public class PathGradientFillBuilder extends GradientStops {
	public PathGradientFillBuilder() {
		super();
	}

	public void setFillRectLeft(Percentage value) {
	}

	public void setFillRectTop(Percentage value) {
	}

	public void setFillRectRight(Percentage value) {
	}

	public void setFillRectBottom(Percentage value) {
	}

	public void setPath(EnumValue path) {
	}

	public void setTileMode(EnumValue tileMode) {
	}

	/**
	 * The fill receives only positions and colours, cut to the shorter list; for example, two
	 * positions and four colours give two stops.
	 */
	public PathGradientFill build() {
		return new PathGradientFill(positionArray(), colorArray());
	}
}
