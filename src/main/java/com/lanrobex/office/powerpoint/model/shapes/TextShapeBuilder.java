/*
 * Collects text-shape settings in package-private fields, which the TextShape constructor reads
 * directly when build passes this builder to it. Fill and geometry go into fields inherited from
 * ShapeBuilder. The other setters write this class's own fields, which stay null or false if never
 * set.
 */
package com.lanrobex.office.powerpoint.model.shapes;

import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.attr.ClientDataProperties;
import com.lanrobex.office.powerpoint.attr.Fill;
import com.lanrobex.office.powerpoint.attr.ShapeStyle;
import com.lanrobex.office.powerpoint.attr.TextBodyProperties;
import com.lanrobex.office.powerpoint.geometry.ShapeGeometry;
import com.lanrobex.office.powerpoint.link.Link;

/**
 * Builds a TextShape.
 */
public class TextShapeBuilder extends ShapeBuilder {
	ShapeStyle style;
	TextBodyProperties bodyProperties;
	ClientDataProperties clientData;
	boolean useBackgroundFill;

	public TextShapeBuilder(Link link, String name) {
		super(link, name);
	}

	public void setNoTextEdit(boolean value) {
	}

	public void setFill(Fill fill) {
		this.fill = fill;
	}

	public void setUseBackgroundFill(boolean value) {
		this.useBackgroundFill = value;
	}

	public void setClientData(ClientDataProperties clientData) {
		this.clientData = clientData;
	}

	public void setBodyProperties(TextBodyProperties bodyProperties) {
		this.bodyProperties = bodyProperties;
	}

	public void setGeometry(ShapeGeometry geometry) {
		this.geometry = geometry;
	}

	public void setStyle(ShapeStyle style) {
		this.style = style;
	}

	/**
	 * Each call makes a new TextShape from the fields as they stand now, so setter calls made
	 * later do not reassign fields of shapes already built.
	 */
	public TextShape build(PPTContext context) {
		return new TextShape(this);
	}
}
