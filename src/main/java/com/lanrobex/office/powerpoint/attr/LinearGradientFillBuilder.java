/*
 * Collects stops and an angle, then builds a LinearGradientFill from them.
 */
package com.lanrobex.office.powerpoint.attr;

/**
 * Builds a LinearGradientFill.
 */
public class LinearGradientFillBuilder extends GradientStops {
	/**
	 * Angle zero is used when setAngle is never called.
	 */
	private Angle angle = new Angle(0);

	public LinearGradientFillBuilder() {
		super();
	}

	public void setAngle(Angle angle) {
		this.angle = angle;
	}

	public void setScaled(BooleanValue scaled) {
	}

	public void setTileMode(EnumValue tileMode) {
	}

	/**
	 * Stops are cut to the shorter list. Each call returns a new fill built from the current
	 * stops.
	 */
	public LinearGradientFill build() {
		return new LinearGradientFill(positionArray(), colorArray(), angle);
	}
}
