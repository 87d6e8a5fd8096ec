package com.lanrobex.office.powerpoint.model.shapes;

import java.util.List;

/**
 * A group of shapes; the slide's shape tree is one.
 */
public class GroupShape extends Shape {
	private final List<Shape> children;

	GroupShape(ShapeBuilder builder, List<Shape> children) {
		super(builder);
		this.children = children;
	}

	public List<Shape> getChildren() {
		return children;
	}
}
