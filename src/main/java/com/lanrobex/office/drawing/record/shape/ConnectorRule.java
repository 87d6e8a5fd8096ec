/*
 * Reads six 32-bit little-endian fields of a connector rule from the serialized record and exposes
 * them by position.
 */
package com.lanrobex.office.drawing.record.shape;

import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.util.LittleEndian;

/**
 * OfficeArtFConnectorRule (0xF012): ruid, spidA, spidB, spidC, cptiA, cptiB.
 */
public class ConnectorRule extends DrawingRecord {
	public static final short RECORD_ID = (short) 0xF012;
	private final int[] fields = new int[6];

	public ConnectorRule(EscherRecord record) {
		super(record);
		byte[] raw = record.serialize();
		// The serialized bytes begin with the 8-byte record header, so field i sits at offset 8 +
		// 4i and all six need 32 bytes. Fields past the end of a short record stay 0.
		for (int i = 0; i < 6 && 8 + i * 4 + 4 <= raw.length; i++) {
			fields[i] = LittleEndian.getInt(raw, 8 + i * 4);
		}
	}

	public int getConnectorId() {
		return fields[3];
	}

	public int getStartShapeId() {
		return fields[1];
	}

	public int getEndShapeId() {
		return fields[2];
	}

	public int getStartSite() {
		return fields[4];
	}

	public int getEndSite() {
		return fields[5];
	}
}
