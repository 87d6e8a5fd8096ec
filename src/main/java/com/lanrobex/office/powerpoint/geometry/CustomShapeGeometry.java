package com.lanrobex.office.powerpoint.geometry;

import com.lanrobex.office.powerpoint.geometry.path.CustomPath;

/**
 * A custom outline; the path is null when the shape has no vertices.
 */
public class CustomShapeGeometry extends ShapeGeometry {
	private final CustomPath path;

	public CustomShapeGeometry(CustomPath path) {
		this.path = path;
	}

	public CustomPath getPath() {
		return path;
	}
}
