/*
 * Holds the paragraph and character collections of one master-style level. The public getters wrap
 * them with no fallback, while the package getters hand the raw collections to runs that use them
 * as their fallback.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

import org.apache.poi.hslf.model.textproperties.TextPropCollection;

/**
 * One indent level of a TextMasterStyleAtom.
 */
public class MasterStyleLevel {
	private final int level;
	private final TextPropCollection paragraph;
	private final TextPropCollection character;

	public MasterStyleLevel(int level, TextPropCollection paragraph, TextPropCollection character) {
		this.level = level;
		this.paragraph = paragraph;
		this.character = character;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * A new wrapper is made on each call.
	 */
	public CharacterProperties getCharacterProperties() {
		return new CharacterProperties(character, null);
	}

	public ParagraphProperties getParagraphProperties() {
		return new ParagraphProperties(paragraph, null);
	}

	TextPropCollection getParagraphCollection() {
		return paragraph;
	}

	TextPropCollection getCharacterCollection() {
		return character;
	}
}
