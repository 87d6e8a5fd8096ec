/*
 * A shape that also carries a blip fill taken from its builder.
 */
package com.lanrobex.office.powerpoint.model.shapes;

import com.lanrobex.office.powerpoint.attr.BlipFill;

/**
 * A picture frame.
 */
public class Picture extends Shape {
	private final BlipFill blipFill;

	Picture(PictureBuilder builder) {
		super(builder);
		// Read once at construction; a later setBlipFill on the builder does not change this
		// picture.
		this.blipFill = builder.blipFill;
	}

	public BlipFill getBlipFill() {
		return blipFill;
	}
}
