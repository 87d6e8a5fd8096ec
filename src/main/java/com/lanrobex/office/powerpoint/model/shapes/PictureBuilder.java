/*
 * Builds a Picture, adding a blip fill to the common shape state. build returns Picture, not
 * Shape.
 */
package com.lanrobex.office.powerpoint.model.shapes;

import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.attr.BlipFill;
import com.lanrobex.office.powerpoint.link.Link;

/**
 * Builds a Picture.
 */
public class PictureBuilder extends ShapeBuilder {
	/**
	 * Package-private so Picture's constructor can read it directly.
	 */
	BlipFill blipFill;

	public PictureBuilder(Link link, String name) {
		super(link, name);
	}

	public void setNoCrop(boolean value) {
	}

	public void setNoHit(boolean value) {
	}

	public void setBlipFill(BlipFill blipFill) {
		this.blipFill = blipFill;
	}

	public Picture build(PPTContext context) {
		return new Picture(this);
	}
}
