/*
 * Gives the text of POI's TextCharsAtom through getText, reading it from the wrapped record on
 * each call.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

/**
 * TextCharsAtom of a text.
 */
public class TextCharsAtom {
	private final org.apache.poi.hslf.record.TextCharsAtom atom;

	public TextCharsAtom(org.apache.poi.hslf.record.TextCharsAtom atom) {
		this.atom = atom;
	}

	public String getText() {
		return atom.getText();
	}
}
