/*
 * Font alignment choices for the characters on a line of text.
 */
package com.lanrobex.office.powerpoint.attributes.types;

public enum FontAlignment {
	Roman, Hanging, Center, UpholdFixed
}
