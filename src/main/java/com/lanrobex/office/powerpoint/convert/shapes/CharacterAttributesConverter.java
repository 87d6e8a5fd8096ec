/*
 * Turns a level's parsed character properties into a CharacterAttributes keyed by numeric ids,
 * resolving the font index through a font map. ListStyleConverter creates one of these for each
 * master style and passes each level's character properties through convert, before the paragraph
 * converter links the result in.
 */
package com.lanrobex.office.powerpoint.convert.shapes;

import com.lanrobex.office.powerpoint.attributes.BooleanProperty;
import com.lanrobex.office.powerpoint.attributes.CharacterAttributes;
import com.lanrobex.office.powerpoint.attributes.ColorProperty;
import com.lanrobex.office.powerpoint.attributes.ColorValue;
import com.lanrobex.office.powerpoint.attributes.DimensionValue;
import com.lanrobex.office.powerpoint.attributes.EnumProperty;
import com.lanrobex.office.powerpoint.attributes.FontInfo;
import com.lanrobex.office.powerpoint.attributes.ReferenceValue;
import com.lanrobex.office.powerpoint.attributes.types.UnderlineType;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.CharacterProperties;

import java.util.Map;

/**
 * TextCFException → CharacterAttributes, with the ids ParagraphConverter writes.
 */
class CharacterAttributesConverter {
	/**
	 * Maps Integer font indexes to FontInfo, as built by FontTableReader; this is a raw map and is
	 * not copied.
	 */
	private final Map fonts;

	CharacterAttributesConverter(Map fonts) {
		this.fonts = fonts;
	}

	CharacterAttributes convert(CharacterProperties properties) {
		CharacterAttributes result = new CharacterAttributes();
		int size = properties.getFontSize();
		result.set(101, BooleanProperty.valueOf(properties.isShadow()));
		// A size of 0 is treated as unset and becomes 1800 hundredths of a point (18 pt); a size
		// of 24 becomes 2400.
		result.set(104, DimensionValue.create(3, size == 0 ? 1800 : size * 100));
		result.set(105, BooleanProperty.valueOf(properties.isBold()));
		result.set(106, BooleanProperty.valueOf(properties.isItalic()));
		// only literal colours (0xFE in the top byte); scheme colours need the slide's scheme
		if (properties.getColor() != null && (properties.getColor().getValue() >>> 24) == 0xFE) {
			int c = properties.getColor().getValue();
			// The stored colour keeps red in the lowest byte and blue in the third. This swaps the
			// two and forces full alpha, so 0xFE0000FF becomes 0xFFFF0000.
			int rgb = 0xFF000000 | ((c & 0xff) << 16) | (c & 0xff00) | ((c >> 16) & 0xff);
			result.set(107, new ColorProperty(ColorValue.fromRgb(rgb)));
		}
		result.set(110, EnumProperty.create(properties.isUnderline() ? UnderlineType.SINGLE : UnderlineType.NONE));
		// Multiplying by 1000 turns a whole percentage into unit 1, so a position of 30 becomes
		// 30000 and -25 becomes -25000.
		result.set(119, DimensionValue.create(1, 1000 * properties.getPosition()));
		// A font index missing from the table gives a reference to null rather than a failure.
		result.set(126, new ReferenceValue((FontInfo) fonts.get(new Integer(properties.getFontIndex()))));
		return result;
	}
}
