/*
 * Converts a master text style into a ShapeStyle with one character set and one paragraph set per
 * level, both kept in level order.
 */
package com.lanrobex.office.powerpoint.convert.shapes;

import com.lanrobex.office.powerpoint.attr.ShapeStyle;
import com.lanrobex.office.powerpoint.attributes.CharacterAttributes;
import com.lanrobex.office.powerpoint.attributes.ParagraphAttributes;
import com.lanrobex.office.powerpoint.format.ppt.records.text.MasterTextStyle;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.MasterStyleLevel;

import java.util.Map;

/**
 * The master text style of a placeholder → its list style.
 */
class ListStyleConverter {
	private final Map fonts;

	ListStyleConverter(Map fonts) {
		this.fonts = fonts;
	}

	/**
	 * The arrays match the level count, so ShapeStyle returns null for any level beyond it, and an
	 * empty style gives empty arrays.
	 */
	ShapeStyle convert(MasterTextStyle style) {
		MasterStyleLevel[] levels = style.getLevels();
		CharacterAttributes[] characters = new CharacterAttributes[levels.length];
		ParagraphAttributes[] paragraphs = new ParagraphAttributes[levels.length];
		CharacterAttributesConverter cc = new CharacterAttributesConverter(fonts);
		ParagraphAttributesConverter pc = new ParagraphAttributesConverter(fonts);
		for (int i = 0; i < levels.length; i++) {
			characters[i] = cc.convert(levels[i].getCharacterProperties());
			// The character set must be built first, because the paragraph set stores it as its
			// tail. The paragraph gets the level's own number, not the array index.
			paragraphs[i] = pc.convert(levels[i].getLevel(), levels[i].getParagraphProperties(), characters[i]);
		}
		return new ShapeStyle(characters, paragraphs);
	}
}
