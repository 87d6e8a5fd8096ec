package com.lanrobex.office.powerpoint.format.ppt.records.text;

/**
 * TextHeaderAtom (0x0F9F) as the slide converter sees it.
 */
public class TextHeaderAtom extends com.lanrobex.office.powerpoint.reader.ppt.records.text.TextHeaderAtom {
	public TextHeaderAtom(org.apache.poi.hslf.record.TextHeaderAtom atom) {
		super(atom);
	}
}
