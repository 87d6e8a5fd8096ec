/*
 * The two underline choices; CharacterAttributesConverter always sets one of them.
 */
package com.lanrobex.office.powerpoint.attributes.types;

public enum UnderlineType {
	NONE, SINGLE
}
