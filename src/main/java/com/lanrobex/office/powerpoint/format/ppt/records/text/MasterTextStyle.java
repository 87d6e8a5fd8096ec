package com.lanrobex.office.powerpoint.format.ppt.records.text;

import org.apache.poi.hslf.record.TxMasterStyleAtom;

/**
 * TextMasterStyleAtom (0x0FA3) as the slide converter sees it.
 */
public class MasterTextStyle extends com.lanrobex.office.powerpoint.reader.ppt.records.text.MasterTextStyle {
	public MasterTextStyle(TxMasterStyleAtom atom) {
		super(atom);
	}
}
