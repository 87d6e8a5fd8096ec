/*
 * How text aligns at a tab stop: left, center, right or on a decimal point.
 */
package com.lanrobex.office.powerpoint.attributes;

public enum TabStopType {
	Left, Center, Right, Decimal
}
