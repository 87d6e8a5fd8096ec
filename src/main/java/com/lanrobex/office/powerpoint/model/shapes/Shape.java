/*
 * Base of every model shape: its constructor copies link, name, transform, line, fill and geometry
 * from a ShapeBuilder, and the getters return them.
 */
package com.lanrobex.office.powerpoint.model.shapes;

import com.lanrobex.office.powerpoint.attr.Fill;
import com.lanrobex.office.powerpoint.attr.LineProperties;
import com.lanrobex.office.powerpoint.attr.TransformProperties;
import com.lanrobex.office.powerpoint.geometry.ShapeGeometry;
import com.lanrobex.office.powerpoint.link.Link;

/**
 * A shape of a slide.
 */
public abstract class Shape {
	private final Link link;
	private final String name;
	private final TransformProperties transform;
	private final LineProperties lineProperties;
	private final Fill fill;
	private final ShapeGeometry geometry;

	protected Shape(ShapeBuilder builder) {
		// Copied once, so setters called on the builder afterwards do not reach this shape, though
		// the objects themselves are shared.
		this.link = builder.link;
		this.name = builder.name;
		this.transform = builder.transform;
		this.lineProperties = builder.lineProperties;
		this.fill = builder.fill;
		// Any of these may be null when the builder never set them.
		this.geometry = builder.geometry;
	}

	public Link getLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public TransformProperties getTransform() {
		return transform;
	}

	public LineProperties getLineProperties() {
		return lineProperties;
	}

	public Fill getFill() {
		return fill;
	}

	public ShapeGeometry getGeometry() {
		return geometry;
	}
}
