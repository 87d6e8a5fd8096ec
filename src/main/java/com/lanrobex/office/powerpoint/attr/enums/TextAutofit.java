/*
 * Autofit choices stored for the text in a shape's text body.
 */
package com.lanrobex.office.powerpoint.attr.enums;

public enum TextAutofit {
	NoFix, ShapeFix
}
