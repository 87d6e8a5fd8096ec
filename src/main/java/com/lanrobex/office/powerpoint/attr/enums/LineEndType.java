/*
 * Decorations that can be drawn at a line end, with NONE meaning a plain end.
 */
package com.lanrobex.office.powerpoint.attr.enums;

public enum LineEndType {
	NONE, TRIANGLE, STEALTH, DIAMOND, OVAL, ARROW
}
