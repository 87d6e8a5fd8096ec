/*
 * Gathers the atoms of one text, tagged with an id, from a list of POI records. The constructor
 * checks each record's type and wraps header, Unicode text, byte text, style, ruler, indent-level
 * and outline-reference records in this package's classes, ignoring any other type. Each field
 * stays null until a matching record is seen, and a later record of the same type replaces an
 * earlier one.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

import org.apache.poi.hslf.record.MasterTextPropAtom;
import org.apache.poi.hslf.record.OutlineTextRefAtom;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.TextRulerAtom;

/**
 * The text atoms of one text: a client textbox's contents.
 */
public class TextBlock {
	private final int id;
	/**
	 * This field and masterStyleRef are protected so that subclasses overriding the create methods
	 * can reach them.
	 */
	protected TextHeaderAtom textHeader;
	private TextCharsAtom textChars;
	private TextBytesAtom textBytes;
	private StyleTextPropAtom styleTextProps;
	private TextRuler textRuler;
	private IndentLevelList indentLevels;
	protected MasterTextRef masterStyleRef;

	public TextBlock(int id, Record[] records) {
		this.id = id;
		for (Record record : records) {
			if (record instanceof org.apache.poi.hslf.record.TextHeaderAtom) {
				textHeader = createHeader((org.apache.poi.hslf.record.TextHeaderAtom) record);
			} else if (record instanceof org.apache.poi.hslf.record.TextCharsAtom) {
				textChars = new TextCharsAtom((org.apache.poi.hslf.record.TextCharsAtom) record);
			} else if (record instanceof org.apache.poi.hslf.record.TextBytesAtom) {
				textBytes = new TextBytesAtom((org.apache.poi.hslf.record.TextBytesAtom) record);
			} else if (record instanceof org.apache.poi.hslf.record.StyleTextPropAtom) {
				styleTextProps = new StyleTextPropAtom((org.apache.poi.hslf.record.StyleTextPropAtom) record);
			} else if (record instanceof TextRulerAtom) {
				textRuler = new TextRuler((TextRulerAtom) record);
			} else if (record instanceof MasterTextPropAtom) {
				indentLevels = new IndentLevelList((MasterTextPropAtom) record);
			} else if (record instanceof OutlineTextRefAtom) {
				// Only the outline reference's text index is kept.
				masterStyleRef = createReference(((OutlineTextRefAtom) record).getTextIndex());
			}
		}
	}

	/**
	 * Both create methods run inside the constructor, before a subclass's own fields are set.
	 */
	protected TextHeaderAtom createHeader(org.apache.poi.hslf.record.TextHeaderAtom atom) {
		return new TextHeaderAtom(atom);
	}

	protected MasterTextRef createReference(int index) {
		return new MasterTextRef(index);
	}

	public int getId() {
		return id;
	}

	public MasterTextRef getMasterStyleRef() {
		return masterStyleRef;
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

	public TextRuler getTextRuler() {
		return textRuler;
	}

	public IndentLevelList getIndentLevels() {
		return indentLevels;
	}
}
