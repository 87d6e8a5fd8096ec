/*
 * Pairs a character run's POI property collection with a CharacterProperties view that falls back
 * to the given master collection. The length comes only from the run's own collection.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

import org.apache.poi.hslf.model.textproperties.TextPropCollection;

/**
 * TextCFRun: a character run of a StyleTextPropAtom.
 */
public class CharacterRun {
	private final TextPropCollection props;
	private final CharacterProperties properties;

	public CharacterRun(TextPropCollection props, TextPropCollection fallback) {
		this.props = props;
		this.properties = new CharacterProperties(props, fallback);
	}

	public int getLength() {
		return props.getCharactersCovered();
	}

	public CharacterProperties getProperties() {
		return properties;
	}
}
