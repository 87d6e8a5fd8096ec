/*
 * Turns a level's parsed paragraph properties into ParagraphAttributes keyed by numeric ids.
 * Margins and indents are converted to EMU, spacing to hundredths, and the same level's character
 * set is kept as the tail.
 */
package com.lanrobex.office.powerpoint.convert.shapes;

import com.lanrobex.office.powerpoint.attributes.CharacterAttributes;
import com.lanrobex.office.powerpoint.attributes.CharacterBullet;
import com.lanrobex.office.powerpoint.attributes.DimensionValue;
import com.lanrobex.office.powerpoint.attributes.EnumProperty;
import com.lanrobex.office.powerpoint.attributes.IntegerProperty;
import com.lanrobex.office.powerpoint.attributes.NoBullet;
import com.lanrobex.office.powerpoint.attributes.ParagraphAttributes;
import com.lanrobex.office.powerpoint.attributes.ReferenceValue;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.ParagraphProperties;

import java.util.Map;

/**
 * TextPFException → ParagraphAttributes, with the ids ParagraphConverter writes.
 */
class ParagraphAttributesConverter {
	private final Map fonts;

	ParagraphAttributesConverter(Map fonts) {
		this.fonts = fonts;
	}

	ParagraphAttributes convert(int level, ParagraphProperties properties, CharacterAttributes characters) {
		ParagraphAttributes result = new ParagraphAttributes();
		// Margins are in master units at 1587.5 EMU each, so 576 units make one inch (576 × 1587.5
		// = 914400). The cast truncates any fraction.
		result.set(201, DimensionValue.create(2, (int) (properties.getLeftMargin() * 1587.5f)));
		result.set(203, IntegerProperty.create(level));
		// Stores the first-line offset as indent minus margin, so indent 288 with margin 576 gives
		// -288 units, which is -457200 EMU.
		result.set(204, DimensionValue.create(2, (int) ((properties.getIndent() - properties.getLeftMargin()) * 1587.5f)));
		result.set(205, EnumProperty.create(TextConversions.toAlignment(properties.getAlignment())));
		// Multiplies by 100 and then divides by 5 using integer division, so 100 becomes 2000 and
		// 3 becomes 60.
		result.set(212, DimensionValue.create(3, properties.getLineSpacing() * 100 / 5));
		result.set(213, DimensionValue.create(3, properties.getSpaceBefore() * 100 / 5));
		result.set(214, DimensionValue.create(3, properties.getSpaceAfter() * 100 / 5));
		// A character bullet needs both flags to be set; otherwise the shared NoBullet is stored.
		result.set(218, properties.hasBullet() && properties.hasBulletChar()
				? CharacterBullet.create((char) properties.getBulletChar()) : NoBullet.getInstance());
		// Stores the character set built for the same level as this paragraph's character tail.
		result.set(221, new ReferenceValue(characters));
		return result;
	}
}
