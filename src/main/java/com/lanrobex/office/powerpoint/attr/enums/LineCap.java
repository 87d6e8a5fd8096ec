/*
 * How the ends of an open line are drawn: round, square or flat.
 */
package com.lanrobex.office.powerpoint.attr.enums;

public enum LineCap {
	Round, Square, Flat
}
