package com.lanrobex.office.powerpoint.reader.ppt.records.text;

/**
 * TextHeaderAtom (0x0F9F): 0 title, 1 body, 2 notes, 4 other, 5 center body, 6 center title,
 * 7 half body, 8 quarter body.
 */
public class TextHeaderAtom {
	private final int textType;

	public TextHeaderAtom(org.apache.poi.hslf.record.TextHeaderAtom atom) {
		this.textType = atom.getTextType();
	}

	public int getTextType() {
		return textType;
	}
}
