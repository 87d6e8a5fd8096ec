/*
 * How two line segments meet at a corner: bevel, miter or round.
 */
package com.lanrobex.office.powerpoint.attr.enums;

public enum LineJoin {
	Bevel, Miter, Round
}
