package com.lanrobex.office.powerpoint.reader.ppt.records.scheme;

import org.apache.poi.hslf.record.ColorSchemeAtom;

/**
 * ColorSchemeAtom (0x07F0): eight colours, each as a COLORREF (red in the low byte).
 */
public class ColorScheme {
	private final ColorSchemeAtom atom;

	public ColorScheme(ColorSchemeAtom atom) {
		this.atom = atom;
	}

	public int getColor(int index) {
		return atom.getColor(index);
	}
}
