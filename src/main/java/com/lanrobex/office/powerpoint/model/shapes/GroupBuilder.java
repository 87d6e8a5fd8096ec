/*
 * Collects child shapes in the order they are added and passes them into a new GroupShape.
 */
package com.lanrobex.office.powerpoint.model.shapes;

import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.link.Link;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a GroupShape.
 */
public class GroupBuilder extends ShapeBuilder {
	final List<Shape> children = new ArrayList<Shape>();

	public GroupBuilder(Link link, String name) {
		super(link, name);
	}

	public void addShape(Shape shape) {
		children.add(shape);
	}

	public Shape build(PPTContext context) {
		// The list is handed over without copying, so shapes added after build also show up in
		// that group.
		return new GroupShape(this, children);
	}
}
