/*
 * Strikethrough choices for characters: none, a single line or a double line.
 */
package com.lanrobex.office.powerpoint.attributes.types;

public enum StrikeType {
	None, Single, Double
}
