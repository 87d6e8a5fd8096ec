/*
 * Wraps the atoms of one text from a list of POI records. The constructor sorts each record by
 * type into the header, Unicode-text, byte-text and style fields and ignores records of any other
 * type. A field stays null when no matching record is present, and a later record of the same type
 * replaces an earlier one.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.slides.master;

import com.lanrobex.office.powerpoint.reader.ppt.records.text.StyleTextPropAtom;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.TextBytesAtom;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.TextCharsAtom;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.TextHeaderAtom;

import org.apache.poi.hslf.record.Record;

/**
 * One text of a SlideListWithText entry: its header and the atoms that follow it.
 */
public class MasterTextEntry {
	protected TextHeaderAtom textHeader;
	private TextCharsAtom textChars;
	private TextBytesAtom textBytes;
	private StyleTextPropAtom styleTextProps;

	public MasterTextEntry(Record[] records) {
		for (Record record : records) {
			if (record instanceof org.apache.poi.hslf.record.TextHeaderAtom) {
				textHeader = createHeader((org.apache.poi.hslf.record.TextHeaderAtom) record);
			} else if (record instanceof org.apache.poi.hslf.record.TextCharsAtom) {
				textChars = new TextCharsAtom((org.apache.poi.hslf.record.TextCharsAtom) record);
			} else if (record instanceof org.apache.poi.hslf.record.TextBytesAtom) {
				textBytes = new TextBytesAtom((org.apache.poi.hslf.record.TextBytesAtom) record);
			} else if (record instanceof org.apache.poi.hslf.record.StyleTextPropAtom) {
				styleTextProps = new StyleTextPropAtom((org.apache.poi.hslf.record.StyleTextPropAtom) record);
			}
		}
	}

	/**
	 * This runs from the constructor, so an override runs before the subclass's own constructor
	 * body and cannot rely on that subclass's fields.
	 */
	protected TextHeaderAtom createHeader(org.apache.poi.hslf.record.TextHeaderAtom atom) {
		return new TextHeaderAtom(atom);
	}

	public TextHeaderAtom getTextHeader() {
		return textHeader;
	}

	public TextCharsAtom getTextChars() {
		return textChars;
	}

	public TextBytesAtom getTextBytes() {
		return textBytes;
	}

	public StyleTextPropAtom getStyleTextProps() {
		return styleTextProps;
	}
}
