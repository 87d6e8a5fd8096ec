package com.lanrobex.office.powerpoint.model.shapes;

/**
 * A connector line between two shapes.
 */
public class Connector extends Shape {
	Connector(ConnectorBuilder builder) {
		super(builder);
	}
}
