/*
 * Groups a text header and the records after it, as cut out by SlideList. Overriding createHeader
 * makes the header this package's TextHeaderAtom.
 */
package com.lanrobex.office.powerpoint.format.ppt.records.document.list;

import com.lanrobex.office.powerpoint.format.ppt.records.text.TextHeaderAtom;
import com.lanrobex.office.powerpoint.reader.ppt.records.slides.master.MasterTextEntry;

import org.apache.poi.hslf.record.Record;

/**
 * One text of a SlideListWithText entry: a TextHeaderAtom and the atoms after it.
 */
public class TextListEntry extends MasterTextEntry {
	public TextListEntry(Record[] records) {
		super(records);
	}

	@Override
	protected com.lanrobex.office.powerpoint.reader.ppt.records.text.TextHeaderAtom createHeader(
			org.apache.poi.hslf.record.TextHeaderAtom atom) {
		// getTextHeader casts the base field to this type, which holds only when the base class
		// stores what this method returns.
		return new TextHeaderAtom(atom);
	}

	@Override
	public TextHeaderAtom getTextHeader() {
		return (TextHeaderAtom) textHeader;
	}
}
