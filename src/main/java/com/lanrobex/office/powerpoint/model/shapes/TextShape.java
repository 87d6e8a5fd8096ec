/*
 * Holds an auto shape or text box made from a TextShapeBuilder. The constructor copies the
 * builder's style, body properties, client data and background-fill flag into final fields. The
 * text body starts empty and is filled later through getTextBody.
 */
package com.lanrobex.office.powerpoint.model.shapes;

import com.lanrobex.office.powerpoint.attr.ClientDataProperties;
import com.lanrobex.office.powerpoint.attr.ShapeStyle;
import com.lanrobex.office.powerpoint.attr.TextBodyProperties;
import com.lanrobex.office.powerpoint.link.Link;

/**
 * An auto shape or text box, with its text body.
 */
public class TextShape extends Shape {
	/**
	 * getTextBody returns this object itself, so callers fill in its text and ranges in place.
	 */
	private final TextBody textBody = new TextBody();
	private final ShapeStyle listStyle;
	private final TextBodyProperties bodyProperties;
	private final ClientDataProperties clientData;
	private final boolean useBackgroundFill;

	TextShape(TextShapeBuilder builder) {
		super(builder);
		this.listStyle = builder.style;
		this.bodyProperties = builder.bodyProperties;
		this.clientData = builder.clientData;
		this.useBackgroundFill = builder.useBackgroundFill;
	}

	public TextBody getTextBody() {
		return textBody;
	}

	public ShapeStyle getListStyle() {
		return listStyle;
	}

	/**
	 * The shape id is the same Link that the Shape base class holds.
	 */
	public Link getShapeId() {
		return getLink();
	}

	public TextBodyProperties getBodyProperties() {
		return bodyProperties;
	}

	public ClientDataProperties getClientData() {
		return clientData;
	}

	public boolean isUseBackgroundFill() {
		return useBackgroundFill;
	}
}
