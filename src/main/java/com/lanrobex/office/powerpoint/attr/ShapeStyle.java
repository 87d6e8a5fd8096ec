package com.lanrobex.office.powerpoint.attr;

import com.lanrobex.office.powerpoint.attributes.CharacterAttributes;
import com.lanrobex.office.powerpoint.attributes.ParagraphAttributes;

/**
 * The list style of a placeholder: the attributes of each level of its master text style.
 */
public class ShapeStyle {
	private final CharacterAttributes[] characterLevels;
	private final ParagraphAttributes[] paragraphLevels;

	public ShapeStyle(CharacterAttributes[] characterLevels, ParagraphAttributes[] paragraphLevels) {
		this.characterLevels = characterLevels;
		this.paragraphLevels = paragraphLevels;
	}

	public CharacterAttributes getCharacterLevel(int level) {
		return level < characterLevels.length ? characterLevels[level] : null;
	}

	public ParagraphAttributes getParagraphLevel(int level) {
		return level < paragraphLevels.length ? paragraphLevels[level] : null;
	}
}
