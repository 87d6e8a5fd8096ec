package com.lanrobex.office.powerpoint.geometry.path;

/**
 * A coordinate of a custom path, in the path's own units.
 */
public class PathCoordinate {
	private final int value;

	public PathCoordinate(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
