/*
 * Gives the text of POI's TextBytesAtom through getText, reading it from the wrapped record on
 * each call.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

/**
 * TextBytesAtom of a text.
 */
public class TextBytesAtom {
	private final org.apache.poi.hslf.record.TextBytesAtom atom;

	public TextBytesAtom(org.apache.poi.hslf.record.TextBytesAtom atom) {
		this.atom = atom;
	}

	public String getText() {
		return atom.getText();
	}
}
