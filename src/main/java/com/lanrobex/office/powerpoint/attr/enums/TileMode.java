/*
 * Whether a fill clamps at its edges or repeats as tiles.
 */
package com.lanrobex.office.powerpoint.attr.enums;

public enum TileMode {
	Clamp, Tile
}
