/*
 * Read-only view over POI's shape record that passes the type, id and flags through unchanged.
 */
package com.lanrobex.office.drawing.record.shape;

import org.apache.poi.ddf.EscherSpRecord;

/**
 * OfficeArtFSP (0xF00A): the shape type, id and flags.
 */
public class ShapeRecord {
	private final EscherSpRecord sp;

	public ShapeRecord(EscherSpRecord sp) {
		this.sp = sp;
	}

	public short getShapeType() {
		return sp.getShapeType();
	}

	public int getShapeId() {
		return sp.getShapeId();
	}

	/**
	 * Raw flag bits, tested by ShapeContainer against the EscherSpRecord FLAG_ constants.
	 */
	public int getFlags() {
		return sp.getFlags();
	}
}
