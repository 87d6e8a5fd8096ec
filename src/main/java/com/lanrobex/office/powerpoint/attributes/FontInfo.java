package com.lanrobex.office.powerpoint.attributes;

/**
 * A font of the document's font table.
 */
public class FontInfo {
	private final int index;
	private final String typeface;

	public FontInfo(int index, String typeface) {
		this.index = index;
		this.typeface = typeface;
	}

	public int getIndex() {
		return index;
	}

	public String getTypeface() {
		return typeface;
	}
}
