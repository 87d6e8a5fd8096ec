/*
 * Patterns a PatternFill can draw in its two colours.
 */
package com.lanrobex.office.powerpoint.attr.enums;

public enum PatternType {
	pct50, horz, vert, cross, dnDiag, upDiag
}
