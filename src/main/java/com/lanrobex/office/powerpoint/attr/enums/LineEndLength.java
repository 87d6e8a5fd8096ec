/*
 * Three lengths a line-end decoration can take: short, medium or long.
 */
package com.lanrobex.office.powerpoint.attr.enums;

public enum LineEndLength {
	Short, Medium, Long
}
