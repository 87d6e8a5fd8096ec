/*
 * Three widths a line-end decoration can take: narrow, medium or wide.
 */
package com.lanrobex.office.powerpoint.attr.enums;

public enum LineEndWidth {
	Narrow, Medium, Wide
}
