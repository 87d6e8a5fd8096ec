package com.lanrobex.office.powerpoint.format.ppt.records.slide;

import org.apache.poi.hslf.record.ColorSchemeAtom;

/**
 * ColorSchemeAtom (0x07F0) as the slide converter sees it.
 */
public class ColorScheme extends com.lanrobex.office.powerpoint.reader.ppt.records.scheme.ColorScheme {
	public ColorScheme(ColorSchemeAtom atom) {
		super(atom);
	}
}
