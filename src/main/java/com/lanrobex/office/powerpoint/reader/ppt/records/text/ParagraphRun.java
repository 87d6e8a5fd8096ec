/*
 * Pairs a paragraph run's POI collection with a ParagraphProperties view that falls back to the
 * master level chosen for it. The length and indent level come from the run's own collection.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

import org.apache.poi.hslf.model.textproperties.TextPropCollection;

/**
 * TextPFRun: a paragraph run of a StyleTextPropAtom.
 */
public class ParagraphRun {
	private final TextPropCollection props;
	private final ParagraphProperties properties;

	public ParagraphRun(TextPropCollection props, TextPropCollection fallback) {
		this.props = props;
		this.properties = new ParagraphProperties(props, fallback);
	}

	public int getLength() {
		return props.getCharactersCovered();
	}

	public short getIndentLevel() {
		return props.getIndentLevel();
	}

	public ParagraphProperties getProperties() {
		return properties;
	}
}
