package com.lanrobex.office.powerpoint.attr;

/**
 * The dash style of a line.
 */
public enum LineDash {
	SOLID, DASH, DOT, DASH_DOT, LONG_DASH, LONG_DASH_DOT, LONG_DASH_DOT_DOT
}
