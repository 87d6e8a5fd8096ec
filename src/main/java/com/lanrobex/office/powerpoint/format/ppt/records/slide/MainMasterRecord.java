/*
 * Wraps POI's MainMaster and exposes its text styles, color scheme and drawing as this package's
 * types. Styles and scheme are wrapped anew on each call; the drawing is built once and kept.
 */
package com.lanrobex.office.powerpoint.format.ppt.records.slide;

import com.lanrobex.office.powerpoint.format.ppt.records.base.Record;
import com.lanrobex.office.powerpoint.format.ppt.records.text.MasterTextStyle;

import org.apache.poi.hslf.record.MainMaster;
import org.apache.poi.hslf.record.TxMasterStyleAtom;

/**
 * MainMasterContainer (0x03F8).
 */
public class MainMasterRecord extends Record {
	private final MainMaster master;
	private SlideDrawing drawing;

	public MainMasterRecord(MainMaster master) {
		this.master = master;
	}

	public MasterTextStyle[] getTextStyles() {
		TxMasterStyleAtom[] atoms = master.getTxMasterStyleAtoms();
		// A master with no style atoms gives null, not an empty array, so callers must check.
		if (atoms == null) {
			return null;
		}
		MasterTextStyle[] styles = new MasterTextStyle[atoms.length];
		// Wraps the atoms one to one, keeping their order.
		for (int i = 0; i < atoms.length; i++) {
			styles[i] = new MasterTextStyle(atoms[i]);
		}
		return styles;
	}

	public ColorScheme getColorScheme() {
		return master.getColorScheme() == null ? null : new ColorScheme(master.getColorScheme());
	}

	public SlideDrawing getDrawing() {
		// The drawing is built once and reused; while the master has none this returns null and
		// checks again next call.
		if (drawing == null && master.getPPDrawing() != null) {
			drawing = new SlideDrawing(master.getPPDrawing());
		}
		return drawing;
	}
}
