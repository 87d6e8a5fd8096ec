/*
 * Holds the fill of a slide background, which stays null until setFill is called.
 */
package com.lanrobex.office.powerpoint.model.shapes;

import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.attr.Fill;

/**
 * The background of a slide.
 */
public class Background {
	private Fill fill;

	public Background(PPTContext context, boolean shadeToTitle) {
	}

	public void setFill(Fill fill) {
		this.fill = fill;
	}

	public Fill getFill() {
		return fill;
	}
}
