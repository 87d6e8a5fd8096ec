/*
 * Wraps POI's TextRulerAtom and returns its text offsets as left margins and its bullet offsets as
 * indents, in a new RulerMargins on each call.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

import org.apache.poi.hslf.record.TextRulerAtom;

/**
 * TextRulerAtom (0x0FA6).
 */
public class TextRuler {
	private final TextRulerAtom atom;

	public TextRuler(TextRulerAtom atom) {
		this.atom = atom;
	}

	public RulerMargins getMargins() {
		return new RulerMargins(atom.getTextOffsets(), atom.getBulletOffsets());
	}
}
