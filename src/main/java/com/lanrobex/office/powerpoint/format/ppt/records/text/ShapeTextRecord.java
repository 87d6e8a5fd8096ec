/*
 * Wraps one text box of a drawing: the base TextBlock receives the owning shape's id and the box's
 * child records, while this class keeps the id itself. Its factory overrides decide which header
 * and master-reference types the base creates, which the casting getters rely on.
 */
package com.lanrobex.office.powerpoint.format.ppt.records.text;

import com.lanrobex.office.powerpoint.reader.ppt.records.text.MasterTextRef;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.TextBlock;

import org.apache.poi.hslf.record.EscherTextboxWrapper;

/**
 * The contents of an OfficeArtClientTextbox (0xF00D) with the id of the shape that owns it.
 */
public class ShapeTextRecord extends TextBlock {
	private final int shapeId;

	public ShapeTextRecord(EscherTextboxWrapper wrapper) {
		super(wrapper.getShapeId(), wrapper.getChildRecords());
		// The id is kept here as well as passed to the base, so getShapeId does not depend on the
		// base class.
		this.shapeId = wrapper.getShapeId();
	}

	@Override
	protected com.lanrobex.office.powerpoint.reader.ppt.records.text.TextHeaderAtom createHeader(
			org.apache.poi.hslf.record.TextHeaderAtom atom) {
		return new TextHeaderAtom(atom);
	}

	@Override
	protected MasterTextRef createReference(int index) {
		return new TextReference(index);
	}

	public int getShapeId() {
		return shapeId;
	}

	public TextReference getTextReference() {
		// Valid only when the base class stored what createReference returned in masterStyleRef.
		return (TextReference) masterStyleRef;
	}

	@Override
	public TextHeaderAtom getTextHeader() {
		return (TextHeaderAtom) textHeader;
	}
}
