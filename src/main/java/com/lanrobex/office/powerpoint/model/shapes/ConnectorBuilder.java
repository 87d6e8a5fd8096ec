/*
 * Builds a Connector from the common shape state. Its geometry setter accepts only a preset
 * geometry.
 */
package com.lanrobex.office.powerpoint.model.shapes;

import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.geometry.PresetShapeGeometry;
import com.lanrobex.office.powerpoint.link.Link;

/**
 * Builds a Connector.
 */
public class ConnectorBuilder extends ShapeBuilder {
	public ConnectorBuilder(Link link, String name) {
		super(link, name);
	}

	public void setGeometry(PresetShapeGeometry geometry) {
		// Writes the inherited field, so it takes effect in Shape's constructor.
		this.geometry = geometry;
	}

	public void setStartConnection(Link shape, int site) {
	}

	public void setEndConnection(Link shape, int site) {
	}

	public Shape build(PPTContext context) {
		return new Connector(this);
	}
}
