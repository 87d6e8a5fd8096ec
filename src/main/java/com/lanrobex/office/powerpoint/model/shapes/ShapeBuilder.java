/*
 * Collects the state common to all shapes before a subclass's build creates the shape. Lock
 * setters add or remove a name in a set and return the builder for chaining; the other setters
 * simply store their value. Shape's constructor then reads the fields directly.
 */
package com.lanrobex.office.powerpoint.model.shapes;

import com.lanrobex.office.powerpoint.attr.Fill;
import com.lanrobex.office.powerpoint.attr.LineProperties;
import com.lanrobex.office.powerpoint.attr.TransformProperties;
import com.lanrobex.office.powerpoint.geometry.ShapeGeometry;
import com.lanrobex.office.powerpoint.link.Link;
import com.lanrobex.office.powerpoint.model.shapes.format.AutoFit;

import java.util.HashSet;
import java.util.Set;

/**
 * What every shape builder collects: id, name, locks, transform, line, fill and geometry.
 */
public abstract class ShapeBuilder {
	final Link link;
	final String name;
	/**
	 * A set, so setting a lock twice keeps one entry; setNoMove(true) then setNoMove(false) leaves
	 * no "move".
	 */
	final Set<String> locks = new HashSet<String>();
	TransformProperties transform;
	LineProperties lineProperties;
	Fill fill;
	/**
	 * No setter is here; subclasses such as ConnectorBuilder assign it directly.
	 */
	ShapeGeometry geometry;
	AutoFit autoFit;

	protected ShapeBuilder(Link link, String name) {
		this.link = link;
		this.name = name;
	}

	private void lock(String name, boolean value) {
		// false removes the name, so a lock set earlier can be undone.
		if (value) {
			locks.add(name);
		} else {
			locks.remove(name);
		}
	}

	public ShapeBuilder setNoAdjustHandles(boolean value) {
		lock("adjustHandles", value);
		return this;
	}

	public ShapeBuilder setNoChangeArrowheads(boolean value) {
		lock("changeArrowheads", value);
		return this;
	}

	public ShapeBuilder setNoChangeAspect(boolean value) {
		lock("changeAspect", value);
		return this;
	}

	public ShapeBuilder setNoChangeShapeType(boolean value) {
		lock("changeShapeType", value);
		return this;
	}

	public ShapeBuilder setNoEditPoints(boolean value) {
		lock("editPoints", value);
		return this;
	}

	public ShapeBuilder lockGroup() {
		// Unlike the other lock methods it takes no flag and can only add its lock.
		lock("group", true);
		return this;
	}

	public ShapeBuilder setNoMove(boolean value) {
		lock("move", value);
		return this;
	}

	public ShapeBuilder setNoResize(boolean value) {
		lock("resize", value);
		return this;
	}

	public ShapeBuilder setNoRotation(boolean value) {
		lock("rotation", value);
		return this;
	}

	public ShapeBuilder setNoSelect(boolean value) {
		lock("select", value);
		return this;
	}

	/**
	 * Returns void, so a chain of lock setters ends here.
	 */
	public void setAutoFit(AutoFit autoFit) {
		this.autoFit = autoFit;
	}

	public void setLineProperties(LineProperties lineProperties) {
		this.lineProperties = lineProperties;
	}

	public void setTransform(TransformProperties transform) {
		this.transform = transform;
	}
}
