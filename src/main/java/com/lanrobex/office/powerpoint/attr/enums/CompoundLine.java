/*
 * Stroke layouts a line can have, from one to three parallel strokes.
 */
package com.lanrobex.office.powerpoint.attr.enums;

public enum CompoundLine {
	SINGLE_LINE, DOUBLE_LINE, THICK_THIN, THIN_THICK, TRIPLE
}
