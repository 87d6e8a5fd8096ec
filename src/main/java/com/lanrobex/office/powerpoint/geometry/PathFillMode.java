/*
 * The fill modes a custom path can be given.
 */
package com.lanrobex.office.powerpoint.geometry;

public enum PathFillMode {
	Norm, None
}
