/*
 * Horizontal alignment of a paragraph's lines, including justified and distributed.
 */
package com.lanrobex.office.powerpoint.attributes.types;

public enum TextAlignment {
	Left, Center, Right, Justify, Distributed
}
