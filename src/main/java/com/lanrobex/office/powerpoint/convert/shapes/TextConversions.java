package com.lanrobex.office.powerpoint.convert.shapes;

import com.lanrobex.office.powerpoint.attributes.TabStopType;
import com.lanrobex.office.powerpoint.attributes.types.FontAlignment;
import com.lanrobex.office.powerpoint.attributes.types.TextAlignment;

/**
 * Text values of [MS-PPT].
 */
final class TextConversions {
	private TextConversions() {
	}

	/**
	 * Turns vertical tabs (line breaks inside a paragraph) into '\n'. The length stays the same,
	 * since run lengths index into the text.
	 */
	static String prepareText(String text, int textType) {
		return text == null ? "" : text.replace('\u000B', '\n');
	}

	static TextAlignment toAlignment(int value) {
		switch (value) {
		case 1:
			return TextAlignment.Center;
		case 2:
			return TextAlignment.Right;
		case 3:
			return TextAlignment.Justify;
		case 4:
			return TextAlignment.Distributed;
		default:
			return TextAlignment.Left;
		}
	}

	static FontAlignment toFontAlign(int value) {
		return value >= 0 && value < FontAlignment.values().length ? FontAlignment.values()[value] : FontAlignment.Roman;
	}

	static TabStopType toTabStopType(int value) {
		return value >= 0 && value < TabStopType.values().length ? TabStopType.values()[value] : TabStopType.Left;
	}
}
