/*
 * Directions text can flow in: horizontal or one of two vertical directions.
 */
package com.lanrobex.office.powerpoint.attr.enums;

public enum TextDirection {
	Horizontal, Vertical, Vertical270
}
